/*
 * Stand-in for ShareSDK's Platform (see ShareSDK.java): a share target backed by a client app. The client
 * counts as valid when that app is installed; share() hands the content to it with an ACTION_SEND intent
 * and reports the outcome to the listener.
 */
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        try {
            context().getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * titleUrl, siteUrl and shareType are stored but ignored here, while ShareSDK uses them to
     * build the share.
     */
    public void share(ShareParams params) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage(clientPackage)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, params.title)
                    .putExtra(Intent.EXTRA_TEXT, params.text)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (params.url != null) intent.putExtra("url", params.url);
            if (params.imageUrl != null) intent.putExtra("imageUrl", params.imageUrl);
            context().startActivity(intent);
            // Reports completion with an empty map as soon as the intent starts, whereas ShareSDK
            // reports once the client app has handled the share.
            if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(this, ACTION_SHARE, e);
        }
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    public static class ShareParams {
        String title, text, titleUrl, url, siteUrl, imageUrl;
        int shareType;

        public void setTitle(String title) { this.title = title; }

        public void setText(String text) { this.text = text; }

        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

        public void setUrl(String url) { this.url = url; }

        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
