/*
 * Stand-in for AndPermission (com.yanzhenjie:permission), whose only served build is android.support-based:
 * the install call the app makes. start() hands the APK to the system installer through the app's
 * FileProvider (authority: package name + ".fileprovider").
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class AndPermission {

    public static Options with(Context context) {
        return new Options(context);
    }

    public static final class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public InstallRequest install() {
            return new InstallRequest(context);
        }
    }

    public static final class InstallRequest {
        private final Context context;
        private File file;

        InstallRequest(Context context) {
            this.context = context;
        }

        public InstallRequest file(File file) {
            this.file = file;
            return this;
        }

        public void start() {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }
}
