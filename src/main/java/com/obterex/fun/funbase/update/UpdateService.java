/*
 * Background service that downloads the APK at UpdateConfig.downloadUrl into
 * UpdateConfig.downloadFile with OkHttp. It reports progress through UpdateHelper notifications
 * and then hands the file to the installer. UpdateThread starts it once a download is needed, and
 * a tap on the error notice starts it again. The static isDownloading flag is shared with
 * UpdateThread, so a start or a request is ignored while a download runs. Network reads and writes
 * happen on an OkHttp worker thread.
 */
package com.obterex.fun.funbase.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obterex.fun.funbase.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateService extends Service {

    /**
     * Created in onStartCommand, so downloadWithOkHttp depends on onStartCommand having run first.
     */
    UpdateHelper updateHelper;
    /**
     * Volatile because the OkHttp worker writes it while the main thread and UpdateThread read it.
     */
    static volatile boolean isDownloading = false;
    /**
     * Highest percentage already posted; a progress notice is reissued only when this rises, at
     * most once per percent.
     */
    private int lastProgress;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //    service在每次调用之包括第一次被调用都要进入这个方法
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service; statics set by UpdateThread
        // do not survive a process restart, so nothing is started.
        if (intent == null) {
            return START_STICKY;
        }
        if (updateHelper == null) {
            updateHelper = new UpdateHelper();
        }
        // Starts only once UpdateThread has chosen a target file and no download is running;
        // repeated starts return without effect.
        if (UpdateConfig.downloadFile != null) {
            if (!isDownloading) {
                downloadWithOkHttp(UpdateConfig.downloadFile);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void downloadWithOkHttp(File downloadFile) {
        // Without a URL nothing happens and isDownloading stays false.
        if (UpdateConfig.downloadUrl == null) {
            return;
        }
        // Set before the async call, so a start that arrives before the response is ignored.
        isDownloading = true;

        String title = getResources().getString(R.string.str_update_prepare_title);
        String percent = getResources().getString(R.string.str_update_prepare_content);
        //下载apk提醒
        updateHelper.showNotification(this, R.drawable.ic_launcher_small, title, percent,
                UpdateConfig.notifyId, UpdateConfig.notifyChannleId, UpdateConfig.notifyChannelName);

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(UpdateConfig.downloadUrl).build();
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isDownloading = false;
                String title = getResources().getString(R.string.str_update_failed_title);
                String percent = getResources().getString(R.string.str_update_failed_content);
                updateHelper.showErrorNotification(UpdateService.this, R.drawable.ic_launcher_small, title, percent,
                        UpdateConfig.notifyChannleId, UpdateConfig.notifyChannelName, UpdateConfig.notifyId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buf = new byte[1024];
                int len = 0;
                long total = 0;
                long current = 0;
                int progress;
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length.
                    total = response.body().contentLength();
                    // A non-2xx status becomes an IOException and takes the failure path before
                    // any file is opened, so the target file is left untouched.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    fos = new FileOutputStream(downloadFile);

                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        // Float math avoids integer division; 512000 of 2048000 bytes gives 0.25
                        // times 100, which is 25.
                        progress = (int) (current * 1.0f / total * 100);
                        isDownloading = true;
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            updateHelper.showProgressNotification(UpdateService.this, R.drawable.ic_launcher_small,
                                    getResources().getString(R.string.str_update_progress_title),
                                    getResources().getString(R.string.str_update_progress_content),
                                    100, progress, UpdateConfig.notifyId, UpdateConfig.notifyChannleId);
                        }
                    }
                    fos.flush();
                    isDownloading = false;
                    // The done notice is posted before installApk, because on versions below O the
                    // install ends the process.
                    updateHelper.showDoneNotification(UpdateService.this, R.drawable.ic_launcher_small,
                            getResources().getString(R.string.str_update_success_title),
                            getResources().getString(R.string.str_update_success_content), UpdateConfig.notifyId, UpdateConfig.notifyChannleId);

                    updateHelper.installApk(UpdateService.this, downloadFile);

                } catch (Exception e) {
                    isDownloading = false;
                    String title = getResources().getString(R.string.str_update_failed_title);
                    String percent = getResources().getString(R.string.str_update_failed_content);
                    updateHelper.showErrorNotification(UpdateService.this, R.drawable.ic_launcher_small, title, percent,
                            UpdateConfig.notifyChannleId, UpdateConfig.notifyChannelName, UpdateConfig.notifyId);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }

            }
        });

    }

}
