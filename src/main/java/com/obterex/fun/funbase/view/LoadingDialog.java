/*
 * Holds a loading animation view in a dialog that outside touches cannot cancel. showDialog and
 * dismissDialog show or hide the dialog they are given and start or stop this instance's
 * animation, so callers normally pass this dialog itself. A null argument does nothing.
 */
package com.obterex.fun.funbase.view;

import android.app.Dialog;
import android.content.Context;

import com.obterex.fun.funbase.R;

public class LoadingDialog extends Dialog {

    private BallLoadingView loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        // 设置点击外部是否可以取消
        setCanceledOnTouchOutside(false);
        // 设置加载的布局
        setContentView(R.layout.layout_base_loading_dialog);

        initViews();
    }

    private void initViews() {
        loadingView = findViewById(R.id.ball_loading_view);
    }

    public void showDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.show();

            // 开始加载动画
            loadingView.startLoading();
        }
    }

    public void dismissDialog(Dialog dialog) {
        // The animation is stopped only when the dialog was showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

            // 停止加载动画
            loadingView.stopLoading();
        }
    }
}
