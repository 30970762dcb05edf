package com.obterex.fun.funbase.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obterex.fun.funbase.R;
import com.obterex.fun.funbase.UserRepository;
import com.obterex.fun.funbase.http.ApiException;
import com.obterex.fun.funbase.model.BaseWebItemsModel;
import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funbase.model.ResponseModel;
import com.obterex.fun.funbase.model.WebCallJsModel;
import com.obterex.fun.funbase.model.WebData;
import com.obterex.fun.funbase.model.WebLoginModel;
import com.obterex.fun.funbase.model.WebMapModel;
import com.obterex.fun.funbase.model.WebNavigationBarModel;
import com.obterex.fun.funbase.model.WebNewPageModel;
import com.obterex.fun.funbase.model.WebOrderModel;
import com.obterex.fun.funbase.model.WebScaleImageModel;
import com.obterex.fun.funbase.model.WebSelectImageModel;
import com.obterex.fun.funbase.model.WebSelectRoomModel;
import com.obterex.fun.funbase.model.WebShareModel;
import com.obterex.fun.funbase.model.WebTabModel;
import com.obterex.fun.funbase.model.WebWorkDeatil;
import com.obterex.fun.funbase.view.BallLoadingView;
import com.obterex.fun.funbase.view.ChooseImageDialog;
import com.obterex.fun.funbase.view.FunWebVew;
import com.obterex.fun.funbase.view.IconFontView;
import com.obterex.fun.funbase.view.MapShareDialog;
import com.obterex.fun.funbase.view.ShareDialog;
import com.obterex.fun.funbase.view.WebViewCallback;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhuge.HttpResultObserver;
import com.zhuge.JsonUtils;
import com.zhuge.LogUtils;
import com.zhuge.CommonUtils;
import com.zhuge.ImageUtils;
import com.zhuge.NetworkUtils;
import com.zhuge.PrefsCache;
import com.zhuge.RouteConfig;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zhuge.Router;
import com.zhuge.StatusBarUtils;
import com.zhuge.WebShareFacade;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getLayoutId, initIntent, initViews, setListeners and onPermissionGranted are hooks of
 * BasePermissionActivity. The WebViewCallback methods below receive the page events, because this
 * activity is passed to FunWebVew.init as its callback argument.
 */
public class WebActivity extends BasePermissionActivity
        implements View.OnClickListener, WebViewCallback {
  /**
   * Message what codes dispatched by MessageHandler.handleMessage. Their values only need to
   * differ from one another inside that switch: 7, 8, 9 and 16 to 19 are all distinct.
   */
  private static final int CB_LOGIN_READY   = 16;
  private static final int CB_SHOW_LOADING  = 17;
  private static final int CB_HIDE_LOADING = 18; 
  private static final int MSG_SHOW_NAVIGATION_BAR = 19; 
  private static final int WHAT_SEND_EVENT = 9; 
  /**
   * Request codes for startActivityForResult, matched in onActivityResult. The values 1, 2 and 6
   * only need to be distinct from one another.
   */
  private static final int REQUEST_LOGIN = 6;
  private static final int REQ_PICK_ALBUM   = 1;
  private static final int REQ_TAKE_PHOTO   = 2;
  private static final int MSG_RESULT_TO_JS = 7;
  private static final int MSG_HIDE_TITLE_BAR = 8; 
  /**
   * Intent extra keys read by initIntent. callJava's newPage action uses the same constants to
   * open a nested WebActivity. SHOW_NAVIGATIOR_BAR's value is spelled differently from its name,
   * so callers must pass the constant and not a retyped literal.
   */
  protected static final String LOAD_URL = "LOAD_URL";
  protected static final String FIT_SYSTEM = "FIT_SYSTEM";
  protected static final String SHOW_NAVIGATIOR_BAR = "SHOW_NAVIGATOR_BAR";
  protected static final String WEB_VIEW_TITLE = "WEB_VIEW_TITLE";
  protected static final String WEB_SHARE_MODEL = "WEB_SHARE_MODEL";
  protected static final String SHOW_TITLE_INDICATOR_VIEW = "SHOW_TITLE_INDICATOR_VIEW";
  /**
   * Set when a load counts as failed: offline at start or at page start, one of the listed network
   * or url error codes, or an error-looking url before Android M. onPageStateChanged reads it,
   * shows the error hint in place of the WebView, and resets it.
   */
  private boolean loadFailed;

  private boolean showNavigationBar = false;
  private boolean showTitleIndicator;
  private FunWebVew webView;
  private View emptyHintView;
  private ProgressBar progressBar;
  /**
   * Checked by onKeyDown and by the title back button. When true, both close the screen without
   * walking web history. It is reset to false in onPageStarted when offline and after every page
   * state change.
   */
  private boolean backDisabled;
  protected ConstraintLayout webParent;
  private ChooseImageDialog imageSourceDialog;
  /**
   * Records that the storage grant has arrived. The later CAMERA grant in onPermissionGranted
   * launches the capture only when this is true.
   */
  private boolean storagePermissionGranted = false;
  /**
   * Images returned to the page for a chooseImage request. Each successful activity result clears
   * it, and loadCachedImages replaces it with the list read from the internal file.
   */
  private List<String> imageBase64List = new ArrayList<>();
  private WebSelectRoomModel selectRoomModel;
  /**
   * The latest showNavigationBar model. onNavButtonClick indexes its button list with the tapped
   * view's tag, so it must still be the model the buttons were built from.
   */
  private WebNavigationBarModel navigationBarModel;
  private String loadUrl;
  /**
   * Url of the page that started loading most recently, set in onPageStarted. isAppPage checks it
   * before the stored token is handed to the page.
   */
  private String pageUrl;
  /**
   * Fallback text for the title bar. onPageFinished uses it when the url is empty, about:blank, a
   * data:text/html url or one fixed placeholder string. It comes from the intent title when the
   * navigation bar is shown, or from a showNavigationBar model.
   */
  private String title;
  private String webTitle;
  /**
   * Callback id of the latest chooseImage request. It is echoed in the image reply whether the
   * picture came from the album or from the camera.
   */
  private String callbackId;
  /**
   * MediaStore row created just before the camera is launched. The capture is written to it, and
   * onActivityResult reads it back by path.
   */
  private Uri cameraImageUri;
  private boolean fitSystem;
  private boolean richText = false;
  private boolean useDirectUrl = false;
  /**
   * Raw query of the latest chooseImage command, still carrying its params= prefix. chooseImage
   * parses it.
   */
  private String chooseImageQuery;
  private RelativeLayout titleBar;
  private LinearLayout leftButtonContainer;
  private LinearLayout rightButtonContainer;
  private FrameLayout webContainer;
  private View statusBarView;
  private IconFontView backIcon;
  private TextView titleText;
  private BallLoadingView loadingView;
  private WebShareModel shareModel;
  /**
   * Main-looper MessageHandler created at the end of initViews. sendHandlerMessage and the
   * sendEmptyMessage calls depend on it, and onDestroy clears and drops it.
   */
  private Handler handler;
  /**
   * Runs bridge replies and UI changes on the main thread. Because the activity is held through a
   * WeakReference, a queued message does not keep it reachable. Once the reference is cleared or
   * collected, every message is ignored.
   */
  private static class MessageHandler extends Handler {
    private WeakReference<WebActivity> activityRef;

    MessageHandler(WebActivity activity, Looper looper) {
      super(looper);
      activityRef = new WeakReference<>(activity);
    }
    /**
     * Called from onDestroy so that messages still queued at that point find no activity and do
     * nothing.
     */
    public void clearActivity() {
      if (this.activityRef != null) {
        this.activityRef.clear();
      }
    }

    @Override
    public void handleMessage(Message msg) {
      // Reads the reference once to check it and again to use it. Both reads happen on the main
      // thread that onDestroy also runs on.
      if (activityRef != null && activityRef.get() != null) {
        WebActivity activity = activityRef.get();
        switch (msg.what) {
          // obj is any object JsonUtils can serialize, such as a WebData or WebCallJsModel.
          // sendResultToJs encodes it and calls window.onCallbackDone.
          case MSG_RESULT_TO_JS:
            activity.sendResultToJs(msg.obj);
            break;
          // obj is an event name such as webViewAppear. It reaches the page as a WebCallJsModel
          // whose type is that name.
          case WHAT_SEND_EVENT:
            activity.notifyJsEvent(String.valueOf(msg.obj));
            break; 
          // Only hides the bar. It becomes visible again from onPageStarted when offline or from
          // onReceivedError.
          case MSG_HIDE_TITLE_BAR:
            activity.titleBar.setVisibility(View.GONE);
            break;
          // obj is the WebNavigationBarModel that callJava also stored in navigationBarModel.
          case MSG_SHOW_NAVIGATION_BAR:
            activity.renderNavigationBar((WebNavigationBarModel) msg.obj);
            break;
          case CB_SHOW_LOADING:
            if(activity.loadingView != null) {
              activity.loadingView.setVisibility(View.VISIBLE);
              activity.loadingView.startLoading();
            }
            break; 
          case CB_HIDE_LOADING:
            if(activity.loadingView != null) {
              activity.loadingView.stopLoading();
              activity.loadingView.setVisibility(View.GONE);
            }
            break;
          // Posted after a login started by orderSettlement returns RESULT_OK. The page learns the
          // outcome from the token stored at that point.
          case CB_LOGIN_READY:
            activity.sendLoginStatusToJs();
             break;
        }
      }
    }
  }

  /**
   * Starts the ball animation as soon as the activity is created. onPageStateChanged hides it one
   * second after a page state change.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadingView.setVisibility(View.VISIBLE);
    loadingView.startLoading();
  }

  /**
   * Resumes the WebView and its JavaScript timers, then posts webViewAppear to the page. This
   * pairs with the webViewDisappear sent in onPause. resumeTimers and pauseTimers act on all
   * WebViews in the process, not just this one.
   */
  @Override protected void onResume() {
    super.onResume();
    if (webView != null) {
      webView.onResume();
      webView.resumeTimers();
      sendHandlerMessage(WHAT_SEND_EVENT, "webViewAppear");
    }
  } 

  @Override
  protected int getLayoutId() {
    return R.layout.activity_web;
  }

  /**
   * Reads the launch options. FIT_SYSTEM and SHOW_TITLE_INDICATOR_VIEW default to true; the
   * navigation bar, rich text and direct url flags default to false. IS_RICH_TEXT and
   * IS_USE_DIRECT_URL are read from literal keys, not constants.
   */
  @Override protected void initIntent() {
    loadUrl = getIntent().getStringExtra(LOAD_URL);
    fitSystem = getIntent().getBooleanExtra(FIT_SYSTEM, true);
    showNavigationBar = getIntent().getBooleanExtra(SHOW_NAVIGATIOR_BAR, false);
    webTitle = getIntent().getStringExtra(WEB_VIEW_TITLE);
    showTitleIndicator = getIntent().getBooleanExtra(SHOW_TITLE_INDICATOR_VIEW, true);
    shareModel = (WebShareModel) getIntent().getSerializableExtra(WEB_SHARE_MODEL);
    richText = getIntent().getBooleanExtra("IS_RICH_TEXT", false);
    useDirectUrl = getIntent().getBooleanExtra("IS_USE_DIRECT_URL", false);
    // A value beginning with gh_ is not a web url. It is handed to CommonUtils.openMiniProgram and
    // this screen is finished.
    if (!TextUtils.isEmpty(loadUrl) && loadUrl.startsWith("gh_")) {
      CommonUtils.openMiniProgram(this, loadUrl);
      finish();
    } 
    // In the UAT environment, resolveDebugUrl may swap the host for one set in the debug settings.
    // IS_USE_DIRECT_URL skips this and loads the url exactly as given.
    if (CommonUtils.isUatEnv() && !useDirectUrl) {
      loadUrl = resolveDebugUrl(loadUrl);  
    }
    // With a title bar or fitted layout, the status bar gets a white colour. Otherwise it is made
    // transparent and styled, so the page draws beneath it.
    if (showNavigationBar || fitSystem) {
      setStatusBar(getResources().getColor(R.color.white), true);
    } else {
      StatusBarUtils.applyTransparentStatusBar(this);
      StatusBarUtils.applyStatusBarStyle(this);    
    }
  }

  @Override protected void initViews() {
    // The error view is inflated once here with its retry button hidden, then reused.
    // onPageStateChanged puts it in the container in place of the WebView whenever loadFailed is
    // set.
    emptyHintView = LayoutInflater.from(this).inflate(R.layout.layout_base_empty_hint, null);
    TextView hint = emptyHintView.findViewById(R.id.tv_base_empty_hint_text);
    hint.setText(R.string.str_loading_failed);
    emptyHintView.findViewById(R.id.btn_base_empty_hint).setVisibility(View.GONE);
    ImageView errorImg = emptyHintView.findViewById(R.id.iv_base_empty_hint_image);
    errorImg.setImageResource(R.drawable.empty_error);
    emptyHintView.setLayoutParams(
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    webParent = findViewById(R.id.ll_web_parent);
    // Hands webParent to the base class through setAnchorView.
    setAnchorView(webParent);
    statusBarView = findViewById(R.id.view_web_status_bar);  
    loadingView = findViewById(R.id.blv_web_loading_pb);
    titleBar = findViewById(R.id.rl_title);
    View titleIndicate = findViewById(R.id.view_title_indicate);
    leftButtonContainer = findViewById(R.id.ll_base_title_left);
    rightButtonContainer = findViewById(R.id.ll_base_title_right);
    webContainer = findViewById(R.id.ll_web);
    backIcon = findViewById(R.id.ico_title_back);
    titleText = findViewById(R.id.tv_title);
    progressBar = findViewById(R.id.pb_web_line);
    backIcon.setTextColor(getResources().getColor(R.color.gray_949aa7));
    // Built with the application context, so the WebView itself does not reference this activity.
    // It is added to webContainer after the load is started.
    if (webView == null) {
      webView = new FunWebVew(getApplicationContext());
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      webView.setLayoutParams(params);
    }
    // The activity is passed as both arguments: as a context and as the WebViewCallback it
    // implements.
    webView.init(this,this);
    // Remote inspection of page contents is switched on only in dev builds. The setting applies to
    // every WebView in the process.
    if (CommonUtils.isDevBuild()) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    // Exposes JsBridge to page scripts as window.native. Only methods annotated
    // @JavascriptInterface on that object are reachable from the page, so callJava is entered
    // through jsCallNative.
    webView.addJavascriptInterface(new JsBridge(), "native");
    // In rich text mode the extra is an HTML fragment, not a url. It is wrapped in a page with a
    // device-width, non-scalable viewport and images capped at 100% width, then loaded with a null
    // base url. For example, the fragment <p>hi</p> becomes the whole body of that page.
    if (richText) {
      loadUrl = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>" +
          loadUrl +
          "</body></html>";
      webView.loadDataWithBaseURL(null, loadUrl, "text/html", "utf-8", null);
    } else {
      webView.loadUrl(loadUrl);
    }
    webContainer.addView(webView);
    webParent.setFitsSystemWindows(fitSystem);
    titleBar.setVisibility(showNavigationBar ? View.VISIBLE : View.GONE);
    // A spacer the height of the status bar. It stays hidden except while the error state is shown
    // on a page drawn under a transparent status bar.
    statusBarView.setLayoutParams(new ConstraintLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,StatusBarUtils.getStatusBarHeight(this)));
    statusBarView.setVisibility(View.GONE);

    // The intent title is used as the fallback only when the navigation bar is shown.
    if (showNavigationBar && !TextUtils.isEmpty(webTitle)) {
      title = webTitle;
    }
    titleIndicate.setVisibility(showTitleIndicator ? View.VISIBLE : View.GONE);
    // Offline at start: loadFailed makes the first onPageStateChanged show the error hint. The
    // spacer is shown only when the page would otherwise draw under the transparent status bar.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      if (showNavigationBar  || fitSystem) {
        statusBarView.setVisibility(View.GONE);
      } else {
        statusBarView.setVisibility(View.VISIBLE);
      }
      loadFailed = true;
    }
    // The handler is created after the load has started. Bridge commands and lifecycle events
    // reach it through sendHandlerMessage.
    initHandler();
    showSettingsPrompt();
  }

  /**
   * Hook for subclasses, called last in initViews. The default does nothing.
   */
  protected void showSettingsPrompt(){}

  @Override protected void setListeners() {
    backIcon.setOnClickListener(this);
  }

  private void initHandler() {
    handler = new MessageHandler(this,Looper.getMainLooper());
  }

  /**
   * Object registered as window.native. Its methods run on the WebView's JavaBridge thread, not on
   * the UI thread.
   */
  public class JsBridge {
    @JavascriptInterface
    public void jsCallNative(String data) {
      // Bridge calls arrive on the JavaBridge thread; the commands open dialogs and screens, so they run on the UI thread
      runOnUiThread(() -> {
        try {
          callJava(data);
        } catch (Exception e) {
          // An exception from a malformed command is printed and swallowed here, so later commands
          // are still handled.
          e.printStackTrace();
        }
      });
    }

    /**
     * Lets the page load another url in this same WebView. Empty urls are ignored. The null check
     * covers a call that lands after onDestroy has cleared webView.
     */
    @JavascriptInterface
    public void reloadUrl(String url) {
      if (!TextUtils.isEmpty(url)) {
        runOnUiThread(() -> {
          if (webView != null) {
            webView.loadUrl(url);
            webView.invalidate();
          }
        });
      }
    }
  }

  /**
   * Back walks web history only while the WebView is in the container. When the error hint is the
   * first child, history is empty or backDisabled is set, the key goes to the default handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (!backDisabled && keyCode == KeyEvent.KEYCODE_BACK) {
      if (webView != null && webView.canGoBack()) {
        if (emptyHintView != webContainer.getChildAt(0)) {
          webView.goBack();
          return true;
        }
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Sends webViewDisappear, then pauses the WebView and its timers. The event is posted through
   * the handler, so the page receives it on a later main-looper pass.
   */
  @Override protected void onPause() {
    if (webView != null) {
      sendHandlerMessage(WHAT_SEND_EVENT, "webViewDisappear");
      webView.onPause();
      webView.pauseTimers();
    }
    super.onPause();
  }

  /**
   * Handles a bridge call of the form {@code sce://host/action?params=...};
   * the action is taken from the path, some calls are keyed by the host instead.
   */
  @JavascriptInterface
  public void callJava(String callBackUrl) {
    // Null and empty input is ignored.
    if (TextUtils.isEmpty(callBackUrl)) {
      return;
    }
    Uri uri = Uri.parse(callBackUrl);
    // Only urls starting with sce carry bridge commands. A gh_ url opens a mini program, and
    // anything else is ignored.
    if (callBackUrl.startsWith("sce")) {
      String host = uri.getHost();
      String actionName = "";
      String params = uri.getQuery();
      String path = uri.getPath();
      if (path != null && !TextUtils.isEmpty(path)) {
        actionName = path.replace("/", "");
      }

      // Every command needs a query; with none, nothing happens. Each handler strips the literal
      // params= and parses the remainder as JSON. Actions are tested in this fixed order, and some
      // branches match the host rather than the action.
      if (params != null && !TextUtils.isEmpty(params)) {
        // The stored client_jwt is released only to pages of the app's own hosts. Otherwise the
        // token is empty and the message is fail, still with code 200. The reply is built from the
        // request's callbackId.
        if ("getToken".equalsIgnoreCase(actionName)) {
          WebData loginInfoModel =
              JsonUtils.fromJson(params.replace("params=", ""), WebData.class);
          String token = isAppPage() ? PrefsCache.getInstance().getDecodedString("client_jwt") : "";
          sendHandlerMessage(MSG_RESULT_TO_JS, buildResponse(loginInfoModel.getCallbackId(),
              200, TextUtils.isEmpty(token) ? "fail" : "success", getTokenJson(token)));
        } else if ("newPage".equalsIgnoreCase(actionName)) {
          // Opens another WebActivity for the given url and title. FIT_SYSTEM is set when the page
          // asks for a navigation bar or when the title equals one fixed string. A historyState of
          // replace also finishes this screen, so back skips it.
          WebNewPageModel modelNewPage =
              JsonUtils.fromJson(params.replace("params=", ""), WebNewPageModel.class);
          Intent intent = new Intent(this, WebActivity.class);
          intent.putExtra(WebActivity.LOAD_URL, modelNewPage.getData().getUrl());
          intent.putExtra(WebActivity.WEB_VIEW_TITLE, modelNewPage.getData().getTitle());
          intent.putExtra(WebActivity.FIT_SYSTEM,
              "评价".equals(modelNewPage.getData().getTitle()) || modelNewPage.getData().isShowNavigationBar());
          intent.putExtra(WebActivity.SHOW_NAVIGATIOR_BAR, modelNewPage.getData().isShowNavigationBar());
          intent.putExtra(WebActivity.SHOW_TITLE_INDICATOR_VIEW, modelNewPage.getData().isShowHeadBottomLine());
          startActivity(intent);
          if ("replace".equalsIgnoreCase(modelNewPage.getData().getHistoryState())) {
            finish();
          }
        } else if ("backPage".equalsIgnoreCase(actionName)) {
          // Closes this screen whatever the page's history holds.
          finish();
        } else if ("share".equalsIgnoreCase(actionName)) {
          // The share model comes from the command, not from the WEB_SHARE_MODEL intent extra. The
          // channel chosen in the dialog is passed to WebShareFacade.
          WebShareModel shareModel =
              JsonUtils.fromJson(params.replace("params=", ""), WebShareModel.class);
          ShareDialog shareDialog = new ShareDialog(this);
          shareDialog.setShareListener(channel -> {
            shareWebContent(shareModel, channel);
          });
          shareDialog.show();
        } else if ("imgViewer".equalsIgnoreCase(actionName)) {
          List<String> base64CodeList = new ArrayList<>();
          WebScaleImageModel model =
              JsonUtils.fromJson(params.replace("params=", ""), WebScaleImageModel.class);
          // Inline base64 images are cached separately and replaced by a bare prefix
          for (int i = 0; i < model.getData().size(); i++) {
            for (int j = 0; j < model.getData().get(i).getImgList().size(); j++) {
              if (!model.getData().get(i).getImgList().get(j).getLower().startsWith("http")) {
                base64CodeList.add(model.getData().get(i).getImgList().get(j).getLower());
                model.getData().get(i).getImgList().get(j).setLower("data:image/jpeg;base64,");
              }
            }
          }
          CommonUtils.writeInternalFile("base64Image", JsonUtils.toJsonOrNull(base64CodeList));
          ARouter.getInstance().build("/funLive/scaleImage")
              .withParcelableArrayList("IMAGE_URL", model.getData())
              .navigation();
        } else if ("hideNavigationBar".equalsIgnoreCase(actionName)) {
          // Ignored while offline, so the title bar stays visible over the error hint.
          if (NetworkUtils.isNetworkAvailable(this)) handler.sendEmptyMessage(MSG_HIDE_TITLE_BAR);
        } else if ("loginOtp".equalsIgnoreCase(actionName)) {
          // The reply is sent only after loginWithOtp gets a successful server response.
          WebLoginModel loginSMSModel =
              JsonUtils.fromJson(params.replace("params=", ""), WebLoginModel.class);
          String phone = loginSMSModel.getData().getMobile();
          loginWithOtp(loginSMSModel, phone, loginSMSModel.getData().getOtp());
        } else if ("getSystemInfo".equalsIgnoreCase(actionName)) {
          // Always answers with code 200 and success, along with the device values built by
          // getSystemInfoJson.
          WebData systemInfoModel =
              JsonUtils.fromJson(params.replace("params=", ""), WebData.class);
          sendHandlerMessage(MSG_RESULT_TO_JS, buildResponse(systemInfoModel.getCallbackId(),
              200, "success", getSystemInfoJson()));
        } else if ("switchTab".equalsIgnoreCase(actionName)) {
          // Opens the home screen at the tab index the page asks for. Nothing happens when the
          // model or its data is missing.
          WebTabModel modelTab =
              JsonUtils.fromJson(params.replace("params=", ""), WebTabModel.class);
          if (modelTab != null && modelTab.data != null) {
            ARouter.getInstance().build("/funhome/homepage")
                .withInt("CURRENT_INDEX", modelTab.data.index)
                .navigation();
          }
        } else if ("navigatorMap".equalsIgnoreCase(actionName)) {
          WebMapModel modelMap =
              JsonUtils.fromJson(params.replace("params=", ""), WebMapModel.class);
          MapShareDialog mapShareDialog = new MapShareDialog(this, modelMap);
          mapShareDialog.show();
        } else if ("chooseImage".equalsIgnoreCase(actionName)) {
          // Only the raw query is stored here. chooseImage parses it and records its callbackId.
          chooseImageQuery = params;
          chooseImage();
        } else if ("selectedRoom".equalsIgnoreCase(host)) {
          selectRoomModel =
              JsonUtils.fromJson(params.replace("params=", ""), WebSelectRoomModel.class);
          // The source type is stored in RouteConfig before navigating to the login-guarded room
          // selection route, with the apartment and room type ids.
          RouteConfig.setLiveBookRoute(selectRoomModel.getData().getSourceType());
          Bundle bundle = new Bundle();
          bundle.putString("APARTMENT_ID",
              selectRoomModel.getData().getApartmentId());
          bundle.putString("ROOM_TYPE_ID",
              selectRoomModel.getData().getRoomTypeId());
          Router.navigateFromActivityWithBundle(this,
              "/funLive/selectRoom/needLogin", bundle, true);
        } else if ("orderSettlement".equalsIgnoreCase(host)) {
          // When logged in, opens order input with the order id. Otherwise it opens login for a
          // result. A returning REQUEST_LOGIN then only reports login status to the page; it does
          // not reopen the order.
          WebOrderModel webOrderModel =
              JsonUtils.fromJson(params.replace("params=", ""), WebOrderModel.class);
          if (CommonUtils.isLoggedIn()) {
            ARouter.getInstance().build("/funorder/orderinput")
                .withString("ORDER_NUMBER", webOrderModel.data.orderId)
                .navigation();
          } else {
            Router.openLoginForResult(this, REQUEST_LOGIN);
          }
        } else if ("login".equalsIgnoreCase(actionName)) {
          // Opens login without waiting for a result and records CRM_LOGIN_OPEN in preferences.
          Router.openLogin(this);
          PrefsCache.getInstance().putBoolean("CRM_LOGIN_OPEN", true);
        } else if ("workDeatil".equalsIgnoreCase(host)) {
          // Passes the project id, name, address and labels to the detail route. The photo extra
          // is always an empty string.
          WebWorkDeatil webWorkDeatil =
              JsonUtils.fromJson(params.replace("params=", ""), WebWorkDeatil.class);
          ARouter.getInstance().build("/funwork/home/detail")
              .withLong("PROJECT_ID", webWorkDeatil.data.projectId)
              .withString("PROJECT_NAME", webWorkDeatil.data.projectName)
              .withString("PROJECT_ADDRESS", webWorkDeatil.data.projectAddress)
              .withStringArrayList("PROJECT_TAGS",
                  (ArrayList<String>) webWorkDeatil.data.labels)
              .withString("PROJECT_PHOTO", "")
              .navigation();
        } else if ("workBookList".equalsIgnoreCase(host)) {
          // Opens the booking list with the seat type extra fixed at 0.
          ARouter.getInstance().build("/funwork/booking/list")
              .withInt("DEFAULT_DETAIL_MEETING_SEAT_TYPE", 0)
              .navigation();
        } else if ("showNavigationBar".equalsIgnoreCase(actionName)) {
          // Kept in a field because button taps later look up button ids in this model.
          navigationBarModel =
              JsonUtils.fromJson(params.replace("params=", ""), WebNavigationBarModel.class);
          sendHandlerMessage(MSG_SHOW_NAVIGATION_BAR, navigationBarModel);
        } else if ("showLoading".equalsIgnoreCase(actionName)) {
          handler.sendEmptyMessage(CB_SHOW_LOADING);
        } else if ("hideLoading".equalsIgnoreCase(actionName)) {
          handler.sendEmptyMessage(CB_HIDE_LOADING);
        } else if ("myCheckInDetail".equalsIgnoreCase(host)) {
          // Both the model and its data must be present. Otherwise a toast is shown and nothing
          // opens.
          BaseWebItemsModel baseItemsInfoModel =
              JsonUtils.fromJson(params.replace("params=", ""), BaseWebItemsModel.class);
          if (baseItemsInfoModel != null && baseItemsInfoModel.data != null) {
            Intent intent =
                new Intent(this, Router.getRouteDestination("/funLive/liveItemsList"));
            intent.putExtra("LEASE_ORDER_ID", baseItemsInfoModel.data.leaseOrderId);
            intent.putExtra("APARTMENT_NAME", baseItemsInfoModel.data.apartmentName);
            intent.putExtra("BUILDING_NAME", baseItemsInfoModel.data.buildingName);
            intent.putExtra("ROOM_NO", baseItemsInfoModel.data.roomNo);
            intent.putExtra("CHECK_IN_TIME", baseItemsInfoModel.data.checkInTime);
            intent.putExtra("CHECK_OUT_TIME", baseItemsInfoModel.data.checkOutTime);
            startActivity(intent);
          } else {
            showToast("部分参数缺省");
          }
        } else if ("pdfViewer".equalsIgnoreCase(actionName)) {
          // pdfViewer is accepted but needs no native action
        } else if ("paySelectCoupon".equalsIgnoreCase(actionName)) {
          // Returns the params JSON unparsed to the calling activity under COUPON_STR, then
          // closes.
          Intent intent = new Intent();
          intent.putExtra("COUPON_STR",
              params.replace("params=", ""));
          setResult(RESULT_OK, intent);
          finish();
        } else if ("rentForm".equalsIgnoreCase(host)) {
          // parseParams returns an empty object on bad input, so the first getString then throws
          // JSONException, which is caught here and only printed.
          try {
            JSONObject jsonNumber = parseParams(params.replace("params=", ""));
            ARouter.getInstance().build("/funLive/continueRent")
                .withString("ORDER_NUMBER", jsonNumber.getString("orderNo"))
                .withString("ROOM_DES", jsonNumber.getString("apartmentInfo"))
                .withString("EXPIRE_DATE", jsonNumber.getString("checkoutDate"))
                .navigation();
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else if ("playVideo".equalsIgnoreCase(actionName)) {
          // Expects data.videoUrl and data.poster. A missing field throws, and the exception is
          // printed without opening the player.
          try {
            JSONObject jsonNumber = parseParams(params.replace("params=", ""));
            Intent intent = new Intent(this, BaseVideoPlayActivity.class);
            intent.putExtra("videoUrl", jsonNumber.getString("videoUrl"));
            intent.putExtra("imageUrl", jsonNumber.getString("poster"));
            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if ("LiveBill".equalsIgnoreCase(host)) {
          Router.navigateFromActivity(this, "/funLive/livePmsBillList/needLogin");
        } else if ("wechatOnceSubscription".equalsIgnoreCase(actionName)) {
          try {
            JSONObject jsonNumber = parseParams(params.replace("params=", ""));
            CommonUtils.openMiniProgramWithPhone(this, jsonNumber.getString("url"));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } else if (callBackUrl.startsWith("gh_")) {
      // A mini program id can also arrive in place of a command url.
      CommonUtils.openMiniProgram(this, callBackUrl);
    }
  }

  /**
   * Shares a model sent by the page. shareFromTitleBar does the same with the intent's model.
   */
  private void shareWebContent(WebShareModel shareModel, String targetPlatform) {
    WebShareFacade.share(this, shareModel, targetPlatform);
  }

  /** The login token is handed only to a page of the app's own hosts, not to one navigated to elsewhere. */
  private boolean isAppPage() {
    for (String base : new String[]{CommonUtils.getFunliveBaseUrl(), CommonUtils.getUserBaseUrl(), CommonUtils.getFunworkBaseUrl(),
        CommonUtils.getFunsuperBaseUrl(), CommonUtils.getPayBaseUrl(), CommonUtils.getAcBaseUrl()}) {
      // Plain prefix match against each configured base url. While pageUrl is null, before any
      // onPageStarted, every check fails and no token is given.
      if (pageUrl != null && pageUrl.startsWith(base)) {
        return true;
      }
    }
    return false;
  }

  private JsonObject getTokenJson(String token) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("token", token);
    return jsonObject;
  }

  /**
   * Expects {"data":{...}} and returns the inner object. On any JSON error it prints the error and
   * returns an empty object, so callers' getString calls throw instead. Stripping params= again
   * does nothing to input already stripped by the caller.
   */
  private JSONObject parseParams(String params) {
    JSONObject jsonObject = new JSONObject();
    try {
      JSONObject objectParams = new JSONObject(params.replace("params=", ""));
      jsonObject = new JSONObject(objectParams.get("data").toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Rebuilds both button containers from scratch, so repeated calls do not stack buttons. A
   * non-null title only updates the fallback field; it reaches the title bar at the next
   * onPageFinished.
   */
  private void renderNavigationBar(WebNavigationBarModel model) {
    leftButtonContainer.removeAllViews();
    rightButtonContainer.removeAllViews();
    if (model != null && model.data != null && model.data.title != null) {
      title = model.data.title;
    }
    if (model != null && model.data != null && model.data.navigationBarButtons != null) {
      LayoutInflater inflater = LayoutInflater.from(this);
      if (inflater != null) {
        int size = model.data.navigationBarButtons.size();
        WebNavigationBarModel.DataBean.NavigationBarButtonsBean item;
        // buttonStyle: 0/1 right side, 2/3 left side; even styles use the left icon, odd the right one
        for (int i = 0; i < size; i++) {
          item = model.data.navigationBarButtons.get(i);
          if (item != null) {
            if ("0".equals(item.buttonStyle)) {
              addNavigationButton(inflater, i, false, true, false, item);
            } else if ("1".equals(item.buttonStyle)) {
              addNavigationButton(inflater, i, false, false, true, item);
            } else if ("2".equals(item.buttonStyle)) {
              addNavigationButton(inflater, i, true, true, false, item);
            } else if ("3".equals(item.buttonStyle)) {
              addNavigationButton(inflater, i, true, false, true, item);
            }
          }
        }
      }
    }
  }

  /**
   * Inflates one title button and places it in the left or right container. The tag stores the
   * button's list index for onNavButtonClick.
   */
  private void addNavigationButton(LayoutInflater inflater, int index, boolean isLeft,
      boolean showCustomLeftIcon, boolean showCustomRightIcon,
      WebNavigationBarModel.DataBean.NavigationBarButtonsBean item) {
    View view = inflater.inflate(R.layout.layout_base_title_button, null);
    IconFontView normalBackIcon = view.findViewById(R.id.ico_title_back);
    IconFontView leftCustomIcon = view.findViewById(R.id.ico_base_left);
    IconFontView rightCustomIcon = view.findViewById(R.id.ico_base_right);
    TextView buttonTextView = view.findViewById(R.id.tv_button_text);
    leftCustomIcon.setVisibility(showCustomLeftIcon ? View.VISIBLE : View.GONE);
    rightCustomIcon.setVisibility(showCustomRightIcon ? View.VISIBLE : View.GONE);
    // Only the image name new has a glyph: the add icon, placed in whichever custom icon is
    // visible.
    if ("new".equalsIgnoreCase(item.buttonImage)) {
      if (showCustomLeftIcon) {
        leftCustomIcon.setIconText(getResources().getString(R.string.icon_font_add));
      } else {
        rightCustomIcon.setIconText(getResources().getString(R.string.icon_font_add));
      }
    }
    // nav_back hides the shared title back icon and shows this button's own back glyph. Otherwise
    // the shared icon stays visible, except that a left button with neither image nor text hides
    // it. Each button sets it again, so the last button processed decides.
    if ("nav_back".equalsIgnoreCase(item.buttonImage)) {
      backIcon.setVisibility(View.GONE);
      normalBackIcon.setVisibility(View.VISIBLE);
    } else {
      if ("2".equals(item.buttonStyle) || "3".equals(item.buttonStyle)) {
        if (TextUtils.isEmpty(item.buttonImage) && TextUtils.isEmpty(item.buttonText)) {
          backIcon.setVisibility(View.GONE);
        } else {
          backIcon.setVisibility(View.VISIBLE);
        }
      } else {
        backIcon.setVisibility(View.VISIBLE);
      }
      normalBackIcon.setVisibility(View.GONE);
    }
    buttonTextView.setText(item.buttonText);
    view.setTag(index);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    view.setLayoutParams(params);
    if (isLeft) {
      leftButtonContainer.addView(view);
    } else {
      rightButtonContainer.addView(view);
    }
    view.setOnClickListener(v -> onNavButtonClick(isLeft, v));
  }

  private void onNavButtonClick(boolean isLeft, View v) {
    // The tag is the button's index in navigationBarButtons
    sendNativeAction("nativeAction", navigationBarModel.data.navigationBarButtons.get((int) v.getTag()).id);
  }

  /**
   * sourceType album opens the picker, camera asks for permissions, and all shows a chooser. Any
   * other value does nothing, but the callbackId is still recorded. In the chooser, the camera
   * path dismisses the dialog only when capture is launched in onPermissionGranted.
   */
  private void chooseImage() {
    WebSelectImageModel selectImageModel =
        JsonUtils.fromJson(chooseImageQuery.replace("params=", ""),
            WebSelectImageModel.class);
    if (selectImageModel != null) {
      callbackId = selectImageModel.getCallbackId();
    }
    if (selectImageModel != null && selectImageModel.getData() != null) {
      if ("album".equalsIgnoreCase(selectImageModel.getData().getSourceType())) {
        openAlbum(selectImageModel);
      } else if ("all".equalsIgnoreCase(selectImageModel.getData().getSourceType())) {
        imageSourceDialog = new ChooseImageDialog(this);
        imageSourceDialog.setOnItemClickListener(source -> {
          if ("CAMERA".equals(source)) {
            requestCameraPermissions();
          } else if ("ALBUM".equals(source)) {
            openAlbum(selectImageModel);
            imageSourceDialog.dismiss();
          }
        });
        imageSourceDialog.show();
      } else if ("camera".equalsIgnoreCase(selectImageModel.getData().getSourceType())) {
        requestCameraPermissions();
      }
    }
  }

  /**
   * Posts to the main looper, so callers on any thread, such as the album loader thread, reach the
   * WebView on the main thread in posting order.
   */
  private void sendHandlerMessage(int what, Object obj) {
    Message msg = handler.obtainMessage();
    msg.what = what;
    msg.obj = obj;
    handler.sendMessage(msg);
  }

  /**
   * Sends a named event with an empty object as data. The JSON is Uri.encode'd and passed as a
   * single-quoted string argument, so the page's onCallbackDone receives the encoded text.
   */
  private void notifyJsEvent(String type) {
    WebCallJsModel webCallJsModel = new WebCallJsModel<>();
    webCallJsModel.setType(type);
    webCallJsModel.setData(new Object());
    if (webView != null) {
      webView.loadUrl("javascript:window.onCallbackDone('"
          + Uri.encode(JsonUtils.toJsonOrNull(webCallJsModel))
          + "')");
    }
  }

  /**
   * Sent as a result message with data {"id": id}. For example, tapping a button whose id is save
   * delivers type nativeAction and id save.
   */
  private void sendNativeAction(String type, String id) {
    WebCallJsModel webCallJsModel = new WebCallJsModel<>();
    HashMap<String, String> data = new HashMap<>();
    data.put("id", id);
    webCallJsModel.setData(data);
    webCallJsModel.setType(type);
    sendHandlerMessage(MSG_RESULT_TO_JS, webCallJsModel);
  }

  /**
   * Permissions are chained: the storage grant triggers the CAMERA request, and the camera is
   * launched only after both have been granted.
   */
  @Override protected void onPermissionGranted(String permission) {
    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      storagePermissionGranted = true;
      requestPermission(Manifest.permission.CAMERA);
    } else if (Manifest.permission.CAMERA.equals(permission)) {
      if (storagePermissionGranted) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // An empty row in external images. Its uri is given as EXTRA_OUTPUT, so the camera writes
        // the full photo there instead of returning a thumbnail.
        ContentValues values = new ContentValues();
        cameraImageUri =
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, REQ_TAKE_PHOTO);
        if (imageSourceDialog != null) {
          imageSourceDialog.dismiss();
        }
      }
    }
  }

  private void requestCameraPermissions() {
    // CAMERA is asked for once storage is granted: a second request made while the first is pending is dropped
    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * The selection limit is the requested count, or 0 when the request has no data.
   */
  private void openAlbum(WebSelectImageModel selectImageModel) {
    Intent mIntent = new Intent(this, AlbumSelectActivity.class);
    mIntent.putExtra("limit", selectImageModel.getData() == null ? 0 : selectImageModel.getData().getCount());
    startActivityForResult(mIntent, REQ_PICK_ALBUM);
  }

  /**
   * Null objects are dropped. Otherwise the object is serialized, Uri.encode'd and passed to
   * window.onCallbackDone.
   */
  private void sendResultToJs(Object object) {
    if (object == null) return;
    if (webView != null) {
      String result = Uri.encode(JsonUtils.toJsonOrNull(object));
      webView.loadUrl("javascript:window.onCallbackDone('" + result + "')");
    }
  }

  /**
   * Only the success callback is overridden here. On success the number is stored Base64-encoded
   * under PHONE_NUMBER. The reply carries the server code, with an empty message for 200 and the
   * ApiException text for any other code.
   */
  private void loginWithOtp(WebLoginModel loginModel, String mobile, String otp) {
    UserRepository.getInstance().verifyOtp(mobile, otp, lifecycleSubject,
        new HttpResultObserver<ResponseModel>(this) {
          @Override protected void onSuccess(HttpResult<ResponseModel> response) {
            if (!TextUtils.isEmpty(mobile)) {
              PrefsCache.getInstance().putString("PHONE_NUMBER",
                  Base64.encodeToString(mobile.getBytes(), Base64.DEFAULT));
            }
            WebData webData = new WebData();
            webData.setCallbackId(loginModel.getCallbackId());
            webData.setCode(response != null ? response.getCode() : 0);
            webData.setMessage(response != null && response.getCode() != 200 ?
                ApiException.getApiExceptionMessage(response.getCode()) : "");
            sendHandlerMessage(MSG_RESULT_TO_JS, webData);
          }
        });
  }

  /**
   * Every bridge reply has the same shape: the page's callbackId, a code, a message and the data.
   */
  private WebData buildResponse(String callbackId, int code, String message, Object data) {
    WebData webData = new WebData();
    webData.setCallbackId(callbackId);
    webData.setCode(code);
    webData.setMessage(message);
    webData.setData(data);
    return webData;
  }

  /**
   * StatusBarHeight is 0 when fitSystem is set, because the page then starts below the status bar.
   * Otherwise it is the status bar height passed through CommonUtils.pxToDp; for example, 72 px at
   * density 3 gives 24. The screen size values are taken as CommonUtils returns them.
   */
  private JsonObject getSystemInfoJson() {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("UDID", CommonUtils.getDeviceUuid(this));
    jsonObject.addProperty("StatusBarHeight",
        fitSystem ? 0 : CommonUtils.pxToDp(this, StatusBarUtils.getStatusBarHeight(this)));
    jsonObject.addProperty("ScreenWidth", CommonUtils.getScreenWidth(this));
    jsonObject.addProperty("ScreenHeight", CommonUtils.getScreenHeight(this));
    jsonObject.addProperty("PhoneModel", Build.MODEL);
    jsonObject.addProperty("PhoneVersion", Build.VERSION.RELEASE);
    jsonObject.addProperty("AppName", getResources().getString(R.string.app_name));
    jsonObject.addProperty("AppVersion", CommonUtils.getVersionName(this));
    jsonObject.addProperty("NetworkType", NetworkUtils.getNetworkType(this));
    return jsonObject;
  }

  /**
   * Sends type loginSuccess with the token, or fail with an empty token. As in getToken, the token
   * is given only when the current page belongs to the app.
   */
  private void sendLoginStatusToJs() {
    WebCallJsModel webCallJsModel = new WebCallJsModel<>();
    String token = isAppPage() ? PrefsCache.getInstance().getDecodedString("client_jwt") : "";
    webCallJsModel.setType(TextUtils.isEmpty(token) ? "fail" : "loginSuccess");
    HashMap<String, String> data = new HashMap<>();
    data.put("token", token);
    webCallJsModel.setData(data);
    if (webView != null) {
      webView.loadUrl("javascript:window.onCallbackDone('"
          + Uri.encode(JsonUtils.toJsonOrNull(webCallJsModel))
          + "')");
    }
  }
  /**
   * Only RESULT_OK is handled, so a cancelled pick, capture or login sends nothing to the page.
   * The album result is read on a new thread, while the camera result is processed here on the
   * main thread.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      imageBase64List.clear();
      if (requestCode == REQ_PICK_ALBUM) {
        new Thread(() -> {
          loadCachedImages();
        }).start();
      } else if (requestCode == REQ_TAKE_PHOTO) {
        // The captured photo is compressed with screen width and height as bounds and prefixed as
        // a JPEG data uri before being sent.
        String realCapturePath = ImageUtils.getFilePath(this, cameraImageUri);
        String base64 = "data:image/jpeg;base64,"
            + ImageUtils.compressToBase64(realCapturePath, CommonUtils.getScreenWidth(this),
            CommonUtils.getScreenHeight(this));
        imageBase64List.add(base64);
        int code = imageBase64List.size() == 0 ? 0 : 200;
        String message = imageBase64List.size() == 0 ? "fail" : "success";
        sendHandlerMessage(MSG_RESULT_TO_JS, buildResponse(callbackId, code, message, imageBase64List));
      } else if (requestCode == REQUEST_LOGIN) {
        handler.sendEmptyMessage(CB_LOGIN_READY);
      }
    }
  }

  /**
   * Runs on the background thread started in onActivityResult. Code 200 with success is sent for a
   * non-empty list and 0 with fail for an empty one, posted through the main-looper handler.
   */
  private void loadCachedImages() {
    Type type = new TypeToken<List<String>>(){}.getType();
    imageBase64List = JsonUtils.fromJson(CommonUtils.readInternalFile("base64Image"), type);
    int code = imageBase64List.size() == 0 ? 0 : 200;
    String message = imageBase64List.size() == 0 ? "fail" : "success";
    sendHandlerMessage(MSG_RESULT_TO_JS, buildResponse(callbackId, code, message, imageBase64List));
  }

  /**
   * The title back button leaves web history the same way onKeyDown does, but it finishes the
   * activity directly when there is nothing to go back to.
   */
  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.ico_title_back) {
      if (backDisabled || webView == null || !webView.canGoBack()) {
        finish();
      } else {
        webView.goBack();
      }
    } else if (id == R.id.ico_title_right && shareModel != null) {
      ShareDialog shareDialog = new ShareDialog(this);
      shareDialog.setShareListener(this::shareFromTitleBar);
      shareDialog.show();
    }
  }

  private void shareFromTitleBar(String targetPlatform) {
    WebShareFacade.share(this, shareModel, targetPlatform);
  }

  /**
   * The page title is only logged. The title bar text is set in onPageFinished instead.
   */
  @Override public void onReceivedTitle(String title) {
    LogUtils.logMessage(title);
  }

  /**
   * Cancels every load that hits a certificate error instead of proceeding.
   */
  @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    handler.cancel();
  }

  /**
   * Records the url that isAppPage checks. When offline, it shows the title bar, sets loadFailed
   * and re-enables back, so the next state change shows the error hint.
   */
  @Override
  public void onPageStarted(WebView v, String url, Bitmap favicon) {
    pageUrl = url;
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
    if (!NetworkUtils.isNetworkAvailable(this)) {
      if (showNavigationBar || fitSystem) {
        statusBarView.setVisibility(View.GONE);
      } else {
        statusBarView.setVisibility(View.VISIBLE);
      }
      titleBar.setVisibility(View.VISIBLE);
      loadFailed = true;
      backDisabled = false;
    }
  }

  /**
   * The title bar is shown for any error. Only host lookup, connect, timeout, proxy
   * authentication, unsupported scheme and bad url errors mark the load as failed.
   */
  @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    if (titleBar != null) {
      titleBar.setVisibility(View.VISIBLE);
    }
    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
        || errorCode == WebViewClient.ERROR_CONNECT
        || errorCode == WebViewClient.ERROR_TIMEOUT
        || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION
        || errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME
        || errorCode == WebViewClient.ERROR_BAD_URL) {
      loadFailed = true;
    }
  }

  @Override public void onDoUpdateVisitedHistory(WebView v, String url, boolean isReload) {
  }

  /**
   * Rebuilds the container on every call: the error hint if loadFailed was set, otherwise the
   * WebView. loadFailed is cleared once the hint is shown. The hint's click reloads the WebView
   * that reported the change.
   */
  @Override
  public void onPageStateChanged(final WebView v, String url, final boolean canGoBack, boolean canGoForward) {
    if (webView != null) {
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
    if (progressBar != null && progressBar.isShown()) {
      progressBar.setVisibility(View.GONE);
    }
    if (loadingView != null){
      // The loading animation is hidden one second after the state change, not immediately.
      loadingView.postDelayed(this::hideLoading,1000);
    }
    webContainer.removeAllViews();
    if (loadFailed) {
      if (webContainer != null) {
        if (showNavigationBar || fitSystem) {
          statusBarView.setVisibility(View.GONE);
        } else {
          statusBarView.setVisibility(View.VISIBLE);
        }
        webContainer.addView(emptyHintView);
        loadFailed = false;
      }
    } else {
      if (webContainer != null && webView != null) {
        statusBarView.setVisibility(View.GONE);
        webContainer.addView(webView);
      }
    }
    emptyHintView.setOnClickListener(v1 -> reloadWebView(v, v1));
    backDisabled = false;
  }

  private void hideLoading(){
    if(loadingView != null) {
      loadingView.setVisibility(View.GONE);
      loadingView.stopLoading();
    }
  }
  private static void reloadWebView(WebView v, View v1) {
    v.reload();
  }

  /**
   * Returning false lets the WebView load every url itself. Bridge commands arrive through
   * JsBridge, not through navigation.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }

  @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    return false;
  }

  @Override public void onProgressChanged(WebView v, int progress) {
    if (progressBar != null && webView != null) {
      progressBar.setProgress(progress);
    }
  }

  @Override
  public void onPageFinished(WebView v, String url) {
    // Before Android M there is no separate HTTP error callback, so an error is guessed from the
    // url. For example, a url containing 404 marks the load as failed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (url.contains("404") || url.contains("500") || url.contains("Error"))) {
      loadFailed = true;
    }
    // Shows the loaded url itself, except for blank, about:blank, data:text/html or one fixed
    // placeholder value, where the title field is shown instead.
    titleText.setText(TextUtils.isEmpty(url) || "about:blank".equals(url) || url.startsWith("data:text/html") || "示例寓所".equals(url) ? title : url);
  }

  /**
   * HTTP error statuses are printed only. They do not set loadFailed.
   */
  @Override public void onReceivedHttpError(WebView v, WebResourceRequest request, WebResourceResponse errorResponse) {
    int errorCode = errorResponse.getStatusCode();
    System.out.println("onReceivedHttpError code = " + errorCode);
  }

  /** Swaps the host of an H5 url for the one configured in the debug settings, if any. */
  private String resolveDebugUrl(String url) {
    String realUrl = "";
    String authority = Uri.parse(url).getAuthority();
    boolean needReplace = false;
    if (!TextUtils.isEmpty(PrefsCache.getInstance().getString("debug_base_h5_live_url"))
        && CommonUtils.isHostMatchesEnv(authority, "funlive")) {
      needReplace = true;
      realUrl = PrefsCache.getInstance().getString("debug_base_h5_live_url");
    } else if (!TextUtils.isEmpty(PrefsCache.getInstance().getString("debug_base_h5_user_url"))
        && CommonUtils.isHostMatchesEnv(authority, "user")) {
      needReplace = true;
      realUrl = PrefsCache.getInstance().getString("debug_base_h5_user_url");
    } else if (!TextUtils.isEmpty(PrefsCache.getInstance().getString("debug_base_h5_work_url"))
        && CommonUtils.isHostMatchesEnv(authority, "funwork")) {
      needReplace = true;
      realUrl = PrefsCache.getInstance().getString("debug_base_h5_work_url");
    } else if (!TextUtils.isEmpty(PrefsCache.getInstance().getString("debug_base_h5_super_url"))
        && CommonUtils.isHostMatchesEnv(authority, "funsuper")) {
      needReplace = true;
      realUrl = PrefsCache.getInstance().getString("debug_base_h5_super_url");
    } else if (!TextUtils.isEmpty(PrefsCache.getInstance().getString("debug_base_h5_pay_url"))
        && CommonUtils.isHostMatchesEnv(authority, "pay")) {
      needReplace = true;
      realUrl = PrefsCache.getInstance().getString("debug_base_h5_pay_url");
    } else if (!TextUtils.isEmpty(PrefsCache.getInstance().getString("debug_base_h5_ac_url"))
        && CommonUtils.isHostMatchesEnv(authority, "ac")) {
      needReplace = true;
      realUrl = PrefsCache.getInstance().getString("debug_base_h5_ac_url");
    }  else {
      realUrl = url;
    }
    // Without a match, realUrl is the input url, and it is returned unchanged.
    String realUrlAuthority = Uri.parse(realUrl).getAuthority();
    if (needReplace) {
      url = replaceHost(url, realUrlAuthority);
    } else {
      url = realUrl;
    }
    return url;
  }

  /**
   * Keeps the scheme, path, query and fragment, and replaces the whole authority including any
   * port. It returns null when the url cannot be parsed as a URI, and that null becomes the url to
   * load.
   */
  private String replaceHost(String url, String targetHost) {
    try {
      URI uri = new URI(url);
      URI newUri = new URI(uri.getScheme(), targetHost, uri.getPath(), uri.getQuery(), uri.getFragment());
      return newUri.toString();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Tear-down order: blank the page, remove the native interface and history, detach the WebView
   * from its parent, then destroy it. After that the handler is cleared and emptied so queued
   * messages never reach a finished activity. An IllegalArgumentException raised along the way is
   * logged rather than thrown.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    try {
      if (webView != null) {
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.removeJavascriptInterface("native");
        webView.clearHistory();
        webView.removeAllViews();
        if (webView.getParent() != null) {
          ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        webView = null;
        if(loadingView != null){
          loadingView.stopLoading();
          loadingView = null;
        }
        if (handler != null) {
          ((MessageHandler)handler).clearActivity();
          handler.removeCallbacksAndMessages(null);
          handler = null;
        }
      }
    } catch (IllegalArgumentException e) {
      LogUtils.logException(e);
    }
  }
}
