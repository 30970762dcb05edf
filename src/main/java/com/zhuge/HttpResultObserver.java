/*
 * RxJava observer for HttpResult responses that shows a loading dialog while a request runs and
 * passes a result to onSuccess. It treats HTTP 400 as an ended login. The dialog appears in
 * onSubscribe and is closed, with the subscription disposed, on the first onNext or onError;
 * onComplete only disposes. The context is held weakly, so a collected context simply skips the
 * dialog and the login handling.
 */
package com.zhuge;

import android.content.Context;

import com.obterex.fun.funbase.http.ApiException;
import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funbase.view.LoadingDialog;

import java.lang.ref.WeakReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

public abstract class HttpResultObserver<T> implements Observer<HttpResult<T>> {
  protected abstract void onSuccess(HttpResult<T> result);

  private Disposable disposable;
  /**
   * True by default, but the no-argument constructor still shows nothing because it sets no
   * context.
   */
  private boolean showProgress = true;
  private LoadingDialog loadingDialog;
  private WeakReference<Context> mContextRef;

  public HttpResultObserver() {
  }

  public HttpResultObserver(Context ct) {
    mContextRef = new WeakReference<Context>(ct);
  }

  public HttpResultObserver(Context ct, boolean showProgress) {
    mContextRef = new WeakReference<Context>(ct);
    this.showProgress = showProgress;
  }

  @Override
  public void onSubscribe(Disposable d) {
    onRequestStart();
    disposable = d;
  }

  @Override
  public void onNext(HttpResult<T> t) {
    try {
      closeProgressDialog();
      // Exceptions thrown by onSuccess are caught and printed here, so they never reach onError.
      onSuccess(t);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onError(Throwable e) {
    try {
      closeProgressDialog();
      onFailure(e);
      LogUtils.error(e);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  @Override
  public void onComplete() {
    dispose();
  }

  protected void onFailure(Throwable t) {
    // For a 400, the CRM_LOGIN_OPEN flag lets only the first one log the user out; while the flag
    // is set, later ones just show a toast with the mapped message.
    if (t != null && t instanceof HttpException) {
      HttpException httpException = (HttpException) t;
      if (httpException.code() == 400) {
        if (mContextRef != null && mContextRef.get() != null) {
          if (!PrefsCache.getInstance().getBoolean("CRM_LOGIN_OPEN", false)) {
            // The old token is saved under pre_client_jwt before the token, user info and phone
            // number are blanked.
            PrefsCache.getInstance().putEncodedString("pre_client_jwt",
                PrefsCache.getInstance().getDecodedString("client_jwt"));
            PrefsCache.getInstance().putString("client_jwt", "");
            PrefsCache.getInstance().putEncodedString("user_info_detail", "");
            PrefsCache.getInstance().putString("PHONE_NUMBER", "");
            // A failed token-refresh request still clears the session, but it opens no login
            // screen and leaves the flag unset.
            if (httpException.response() != null &&
                !httpException.response().raw().request().url().toString()
                    .contains("ac/token/refresh-token")) {
              Router.openLoginAndMain();
              PrefsCache.getInstance().putBoolean("CRM_LOGIN_OPEN", true);
            }
          } else {
            ToastUtils.showToast(ApiException.getApiExceptionMessage(httpException.code()));
          }
        }
      }
    }
  }

  private void onRequestStart() {
    showProgressDialog();
  }

  private void showProgressDialog() {
    try {
      if (showProgress && mContextRef != null && mContextRef.get() != null) {
        // The dialog is created once per observer, with no dimming behind it, and then reused.
        if (loadingDialog == null) {
          loadingDialog = new LoadingDialog(mContextRef.get());
          if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setDimAmount(0f);
          }
        }

        loadingDialog.showDialog(loadingDialog);
      }
    } catch (Exception e) {
      LogUtils.error(e);
    }
  }

  private void dispose() {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  private void closeProgressDialog() {
    dispose();
    if (loadingDialog != null) {
      loadingDialog.dismissDialog(loadingDialog);
    }
  }
}
