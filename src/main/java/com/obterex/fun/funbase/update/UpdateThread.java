/*
 * Looper thread that runs update work in order: asking the server for a newer version, then
 * starting the download or the install. Public methods may be called from any thread. Off this
 * thread they post a message to UpdateHandler, which calls the same method again on this thread.
 * Callers must start the thread and call waitForReady first, because mThreadHandler is only
 * created inside run. The check keeps the UpdateModel for downloadApk and publishes the URL for
 * UpdateService.
 */
package com.obterex.fun.funbase.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obterex.fun.funbase.UserRepository;
import com.obterex.fun.funbase.model.HttpResult;
import com.obterex.fun.funbase.model.UpdateModel;
import com.zhuge.HttpResultObserver;
import com.zhuge.PrefsCache;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateThread extends Thread {

    /**
     * Message codes that UpdateHandler maps back to checkUpdateState, downloadApk and exit.
     */
    private static final int ACTION_UPDATE_STATE = 8210;
    private static final int ACTION_UPDATE_DOWNLOAD = 8208;
    private static final int ACTION_UPDATE_THREAD_QUIT = 4112;

    public static final String UPDATE_TYPE_SELECT = "S";
    public static final String UPDATE_TYPE_FORCE = "F";
    public static final String UPDATE_TYPE_NO_UPDATE = "N";
    private UpdateHandler mThreadHandler;
    private UpEventHandler mEventHandler;
    /**
     * A weak reference, so this long-lived thread does not keep a Context such as an Activity
     * alive.
     */
    private WeakReference<Context> mContext;
    private UpdateModel mModel;
    private UpdateHelper mUpdateHelper;
    /**
     * Volatile so the polling in waitForReady sees the write made in run.
     */
    private volatile boolean isReady;

    public interface UpEventHandler {
        void onDownloadChecked(UpdateModel mUpdateModel);
    }

    public UpdateThread(Context context) {
        this.mContext = new WeakReference<>(context);
        // The app-specific external "apk" folder is resolved once per process, and later threads
        // reuse it.
        if(UpdateConfig.downloadFileDirectory == null){
            UpdateConfig.downloadFileDirectory = context.getExternalFilesDir("/apk");
        }
        if (mUpdateHelper == null) {
            mUpdateHelper = new UpdateHelper();
        }
    }

    public void setHandler(UpEventHandler mEventHandler) {
        this.mEventHandler = mEventHandler;
    }

    @Override
    public void run() {
        super.run();
        // prepare must run before the Handler is built, since the Handler binds to this thread's
        // looper. isReady is set only once the handler exists, so waiting callers see it non-null.
        Looper.prepare();
        mThreadHandler = new UpdateHandler(this);
        isReady = true;
        Looper.loop();
    }

    /**
     * Polls every 10 ms; an interrupt is printed and waiting goes on. If the thread is never
     * started, this blocks forever.
     */
    public final void waitForReady() {
        while (isReady == false) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From another thread this only queues a quit, so messages already queued run first. On this
     * thread it stops the looper, and release clears the handler's link, so late messages do
     * nothing.
     */
    public final void exit() {
        if (Thread.currentThread() != this) {
            mThreadHandler.sendEmptyMessage(ACTION_UPDATE_THREAD_QUIT);
            return;
        } else {
            isReady = false;
            Looper.myLooper().quit();
            mThreadHandler.release();
        }
    }


    /**
     * Skips the request if the Context has been collected.
     */
    public final void checkUpdateState() {
        if (Thread.currentThread() != this) {
            mThreadHandler.sendEmptyMessage(ACTION_UPDATE_STATE);
            return;
        } else {
            if (mContext.get() == null) {
                return;
            }
            getUpdateState();
        }
    }

    /**
     * Nothing is requested until the stored privacy flag is true. mModel and downloadUrl change
     * only when the response carries data, so a null result keeps the previous model.
     */
    private void getUpdateState() {
        //已同意隐私策略
        boolean appPrivacy = PrefsCache.getInstance().getBoolean("SHOW_APP_PRIVACY", false);
        if (appPrivacy) {
            UserRepository.getInstance().checkUpdate(new HttpResultObserver<UpdateModel>(mContext.get(), false) {
                @Override
                protected void onSuccess(HttpResult<UpdateModel> result) {
                    if (result != null && result.getData() != null) {
                        mModel = result.getData();
                        if (mEventHandler != null) {
                            mEventHandler.onDownloadChecked(mModel);
                        }
                        UpdateConfig.downloadUrl = mModel.downloadLink;
                    }
                }
            });
        }
    }


    /**
     * These guards run on the calling thread and again after the hop to this thread. A download
     * already in progress makes it return.
     */
    public void downloadApk() {
        if (mModel == null || TextUtils.isEmpty(mModel.downloadLink)) {
            return;
        }

        if (mContext.get() == null) {
            return;
        }

        if (UpdateService.isDownloading) {
            return;
        }

        if (Thread.currentThread() != this) {
            Message msg = Message.obtain();
            msg.what = ACTION_UPDATE_DOWNLOAD;
            mThreadHandler.sendMessage(msg);
            return;
        } else {
            // The target file is set in UpdateConfig before the directory is created, so
            // UpdateService writes there. If the directory cannot be made, it stops here.
            UpdateConfig.downloadFile = new File(UpdateConfig.downloadFileDirectory.getAbsolutePath(), getApkName(mModel.downloadLink));
            if (!UpdateConfig.downloadFileDirectory.exists() && !UpdateConfig.downloadFileDirectory.mkdirs()) {
                return;
            }

            try {
                // When no download is needed the local APK is installed without network access.
                // Any Throwable from the check, the service start or the install is swallowed.
                boolean needDownload = mUpdateHelper.checkIsNeedDownload(mContext.get(), mModel, UpdateConfig.downloadFileDirectory);
                if (needDownload) {
                    mContext.get().startService(new Intent(mContext.get(), UpdateService.class));
                } else {
                    mUpdateHelper.installApk(mContext.get(), UpdateConfig.downloadFile);
                }

            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Takes the text after the last slash: "files/v2/app.apk" gives "app.apk". A link with no
     * slash is returned whole, since lastIndexOf gives -1.
     */
    private String getApkName(String downloadLink) {
        return downloadLink.substring(downloadLink.lastIndexOf("/") + 1);
    }

    /**
     * Static, so it holds no hidden reference to the thread; it reaches the thread only through a
     * field that release clears, and after that every message is dropped.
     */
    private static final class UpdateHandler extends Handler {
        private UpdateThread updateThread;

        public UpdateHandler(UpdateThread updateThread) {
            this.updateThread = updateThread;
        }

        public void release() {
            updateThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown codes fall through and are ignored.
            switch (msg.what) {
                case ACTION_UPDATE_STATE:
                    if (updateThread != null) {
                        updateThread.checkUpdateState();
                    }
                    break;
                case ACTION_UPDATE_DOWNLOAD:
                    if (updateThread != null) {
                        updateThread.downloadApk();
                    }
                    break;
                case ACTION_UPDATE_THREAD_QUIT:
                    if (updateThread != null) {
                        updateThread.exit();
                    }
                    break;
                default:
            }

        }
    }
}
