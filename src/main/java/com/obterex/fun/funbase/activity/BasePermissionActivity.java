/*
 * Base activity that requests one runtime permission at a time and reacts to the answer.
 * requestPermission reports an already granted permission straight to onPermissionGranted, and
 * otherwise asks the system with request code 1000; the answer arrives in
 * onRequestPermissionsResult. On denial onPermissionRefused runs, then a toast and an indefinite
 * snackbar on anchorView either offer to ask again or send the user to the app's system settings
 * page.
 */
package com.obterex.fun.funbase.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obterex.fun.funbase.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.zhuge.ToastUtils;

public abstract class BasePermissionActivity extends BaseActivity {

    protected View anchorView;

    private final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE//储存空间权限
    };

    protected void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(permission);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1000);//获取相应权限
        }
    }

    private void checkRationale(String[] permissions) {
        // The choice depends only on the first permission: a retry snackbar when the system
        // advises showing a rationale, otherwise the settings prompt, which an empty array also
        // reaches.
        ToastUtils.showToast("请开启相关权限");
        //进入APP包名页
        if (permissions.length >= 1 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            showRationale(permissions);
        } else {
            showSettingsPrompt();
        }
    }

    private void showRationale(String[] permissions) {
        // anchorView must be set through setAnchorView before any denial, since both snackbars
        // attach to it.
        Snackbar.make(anchorView, getString(R.string.permission_info), BaseTransientBottomBar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), view -> retryPermissionRequest(permissions, view))
                .show();
    }

    private void retryPermissionRequest(String[] permissions, View view) {
        ActivityCompat.requestPermissions(this, permissions, 1000);
    }

    private void showSettingsPrompt() {

        Snackbar.make(anchorView, getString(R.string.permission_force), BaseTransientBottomBar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings), view -> openAppSettings(view))
                .show();
    }

    private void openAppSettings(View view) {
        Uri packageUri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NO_HISTORY keeps the settings page out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setData(packageUri);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1000 with a first result other than denied counts as granted; any
        // other code, or an empty result array, takes the denied path. Only the first permission
        // is examined.
        if (requestCode == 1000 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            onPermissionGranted(permissions[0]);
        } else {
            onPermissionDenied(permissions);
        }
    }

    protected void onPermissionGranted(String permission) {

    }

    protected void onPermissionRefused() {

    }

    private void onPermissionDenied(String[] permissions) {
        onPermissionRefused();
        checkRationale(permissions);
    }

    protected void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

}
