/*
 * Builds the notifications for an APK update download, decides whether an APK already on disk can
 * be reused, and launches the package installer. UpdateService calls the show methods in order: a
 * start notice, progress updates, then either a done notice whose tap opens the installer or an
 * error notice whose tap restarts UpdateService. All of them use one notify id, so each post
 * replaces the last. Files are shared through a FileProvider authority made of the application id
 * plus ".fileprovider".
 */
package com.obterex.fun.funbase.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.obterex.fun.funbase.model.UpdateModel;
import com.yanzhenjie.permission.AndPermission;
import com.zhuge.WebShareFacade;

import java.io.File;

public final class UpdateHelper {
    /**
     * Channels do not exist below Android O, so the id is blanked there. Every notice built here
     * carries the current time and is neither ongoing nor auto-cancelling.
     */
    private NotificationCompat.Builder builderNotification(Context context, int appIcon, String title, String percent, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            channelId = "";
        }
        return new NotificationCompat.Builder(context,channelId).setSmallIcon(appIcon).setContentTitle(title).setWhen(System.currentTimeMillis()).setContentText(percent).setAutoCancel(false).setOngoing(false);
    }

    /**
     * The channel is registered first on O and later, because a notice posted to an unknown
     * channel is not shown. Only this notice requests the default sound.
     */
    public void showNotification(Context context, int appIcon, String title, String percent, int notifyId, String channelId, String channelName) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            afterO(notificationManager, channelId, channelName);
        }
        notificationManager.notify(notifyId, builderNotification(context, appIcon, title, percent, channelId).setDefaults(Notification.DEFAULT_SOUND).build());
    }

    /**
     * A tap sends a service intent to UpdateService, whose onStartCommand starts the download
     * again if none is running. Any exception while posting is swallowed.
     */
    public void showErrorNotification(Context context, int appIcon, String title, String percent, String channelId, String channelName, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            afterO(notificationManager, channelId, channelName);
        }
        try {
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationManager.notify(notifyId, builderNotification(context, appIcon, title, percent, channelId).setAutoCancel(false).setOngoing(false).setContentIntent(pendingIntent).build());
        } catch (Throwable ignore) {
        }
    }

    /**
     * A total of -1 makes the bar indeterminate; UpdateService passes 100. No channel is created
     * here, so showNotification must have run first on O and later.
     */
    public void showProgressNotification(Context context, int appIcon, String title, String percent, int total, int progress, int notifyId, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = builderNotification(context, appIcon, title, percent, channelId).setProgress(total, progress, total == -1);
        notificationManager.notify(notifyId, builder.build());
    }

    public void showErrorNotification(Context context, int appIcon, String title, String percent, int total, int progress, int notifyId, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = builderNotification(context, appIcon, title, percent, channelId).setProgress(total, progress, total == -1);
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * The progress notice is cancelled and replaced by one that opens the downloaded APK in the
     * installer. From N a file URI cannot be handed to another app, so the FileProvider URI with
     * read permission is used. FLAG_CANCEL_CURRENT drops any earlier pending intent that holds an
     * older URI.
     */
    public void showDoneNotification(Context context, int appIcon, String title, String percent, int notifyId, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setAction(Intent.ACTION_VIEW);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, WebShareFacade.getApplicationId() +".fileprovider", UpdateConfig.downloadFile);
            appIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(UpdateConfig.downloadFile);
        }
        appIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = builderNotification(context, appIcon, title, percent, channelId).setContentIntent(pendingIntent).build();
        // Setting the flag on the built notification makes a tap dismiss it, overriding
        // setAutoCancel(false) from the builder.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notifyId, notification);
    }

    public void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    /**
     * Reads the app-wide notification switch, not the state of a single channel.
     */
    public boolean notificationEnable(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Creating a channel with an existing id only updates its name, so repeating this on every
     * notice keeps any settings the user changed. LOW importance posts without sound.
     */
    private void afterO(NotificationManager notificationManager, String channelId, String channelName) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        //是否在桌面icon右上角展示小圆点
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Walks every entry in the directory. Each .apk is checked until one matches the offered
     * version; after that need stays false. While need is still true, every entry is deleted, apk
     * or not. Example: [x.tmp, old.apk at 1.0, new.apk at 2.0 offered, y.tmp] deletes x.tmp and
     * old.apk, keeps new.apk and y.tmp, and returns false. A missing directory returns true.
     */
    public boolean checkIsNeedDownload(Context context, UpdateModel updateModel, File downloadDir) {
        boolean need = true;
        if (downloadDir.isDirectory()) {
            String[] children = downloadDir.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].endsWith(".apk")) {
                    if (need) {
                        need = checkLocalHasThisVersionAPK(context, updateModel, downloadDir.getAbsolutePath() + "/" + children[i]);
                    }
                }
                if (need) {
                    new File(downloadDir, children[i]).delete();
                }
            }
        }
        return need;
    }

    private boolean checkLocalHasThisVersionAPK(Context context, UpdateModel mModel, String fileName) {
        // Downloads again unless the local APK is already the offered version.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(fileName, 0);
        // getPackageArchiveInfo gives null for a file that cannot be parsed, such as a partial
        // download, which counts as needing a new one. versionName must equal the offered version
        // exactly.
        return info == null || !TextUtils.equals(info.versionName, mModel.version);
    }

    /**
     * From O, installs from unknown sources need a per-app permission, so AndPermission requests
     * it and installs; earlier versions start the installer intent directly.
     */
    public void installApk(Context context, File downloadFile) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            AndPermission.with(context).install().file(downloadFile).start();
        } else {
            install(context,downloadFile);
        }
    }

    private void install(Context context, File downloadFile) {
        Uri uri = Uri.fromFile(downloadFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, WebShareFacade.getApplicationId() + ".fileprovider",
                    downloadFile);
        }
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);

        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        context.startActivity(intent);
        // The process ends right after the installer is launched, so no code after this call runs
        // on any thread.
        System.exit(0);

    }
}
