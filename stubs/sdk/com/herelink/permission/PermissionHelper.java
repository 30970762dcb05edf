/*
 * Stand-in for the vendor's repackaged runtime-permission library (com.herelink.permission, the
 * AndPermission 2.x call shape; not served by any registry). It asks nothing: it answers from the
 * permissions the context has been granted, all granted -> onGranted, else onDenied with the
 * missing ones.
 */
package com.herelink.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    private final Context context;
    private String[] permissions = new String[0];
    private PermissionAction<List<String>> granted;
    private PermissionAction<List<String>> denied;

    private PermissionHelper(Context context) {
        this.context = context;
    }

    public static PermissionHelper with(Context context) {
        return new PermissionHelper(context);
    }

    public PermissionHelper runtime() {
        return this;
    }

    public PermissionHelper permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper onGranted(PermissionAction<List<String>> action) {
        this.granted = action;
        return this;
    }

    public PermissionHelper onDenied(PermissionAction<List<String>> action) {
        this.denied = action;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }
}
