/*
 * Shows an update prompt that cannot be cancelled by the back key or by outside taps. It comes in
 * a forced form with a single button or an optional form with confirm and cancel buttons. The
 * views are built in onCreate, which runs on the first show, so the view fields are null until
 * then, and onStart then sets the window width. Taps go to an UpdateClickListener that is read at
 * tap time, so the listener can be set at any point before a tap.
 */
package com.obterex.fun.funbase.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obterex.fun.funbase.R;
import com.zhuge.CommonUtils;
import com.zhuge.ToastUtils;

import java.lang.ref.WeakReference;

public class VersionUpdateDialog extends Dialog {

    private boolean forceUpdate;

    /**
     * Held weakly so the dialog does not keep the context alive. onCreate and onStart read it
     * back.
     */
    private WeakReference<Context> contextRef;

    private FrameLayout forceUpdateButton;
    private TextView descText;
    private ConstraintLayout choiceLayout;
    private FrameLayout cancelButton;
    private FrameLayout confirmButton;

    private String description;
    private String versionDesc;

    private UpdateClickListener updateClickListener;

    public void setUpdateClickListener(UpdateClickListener updateClickListener) {
        this.updateClickListener = updateClickListener;
    }

    public VersionUpdateDialog(Context context, boolean forceUpdate, String description,
                               String versionDesc) {
        super(context, R.style.DialogStyleFullScreen);
        this.contextRef = new WeakReference<>(context);
        this.forceUpdate = forceUpdate;
        this.description = description;
        this.versionDesc = versionDesc;
    }

    @Override protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // If the context has already been collected, no content view or listeners are set up and
        // the dialog stays empty.
        if (contextRef.get() == null) {
            return;
        }
        View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.layout_version_update, null);
        setContentView(view);

        setCancelable(false);

        descText = view.findViewById(R.id.tv_update_des);

        versionDescText = view.findViewById(R.id.tv_update_version_des);

        choiceLayout = view.findViewById(R.id.cl_update_chose_update);
        cancelButton = view.findViewById(R.id.fl_update_chose_update_cancel);
        confirmButton = view.findViewById(R.id.fl_update_chose_update_confirm);
        forceUpdateButton = view.findViewById(R.id.fl_update_force_update);
        // Exactly one of the two button areas is visible, chosen by forceUpdate.
        if (forceUpdate) {
            choiceLayout.setVisibility(View.GONE);
            forceUpdateButton.setVisibility(View.VISIBLE);
        } else {
            choiceLayout.setVisibility(View.VISIBLE);
            forceUpdateButton.setVisibility(View.GONE);
        }
        // Null or empty text keeps whatever the layout defines.
        if (!TextUtils.isEmpty(description)) {
            descText.setText(description);
        }
        if (!TextUtils.isEmpty(versionDesc)) {
            versionDescText.setText(versionDesc);
        }
        forceUpdateButton.setOnClickListener(this::onForceUpdateClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private TextView versionDescText;

    /**
     * The forced dialog is never dismissed here. The button is disabled after a tap only when a
     * listener exists, so without one, repeated taps just repeat the toast.
     */
    private void onForceUpdateClick(View view) {
        ToastUtils.showToast("\u6b63\u5728\u4e0b\u8f7d...");
        if (updateClickListener != null) {
            updateClickListener.onForceUpdate();
            forceUpdateButton.setEnabled(false);
        }
    }

    private void onConfirmClick(View view) {
        ToastUtils.showToast("\u6b63\u5728\u4e0b\u8f7d...");
        if (updateClickListener != null) {
            updateClickListener.onConfirmUpdate();
        }
        this.dismiss();
    }

    private void onCancelClick(View view) {
        if (updateClickListener != null) {
            updateClickListener.onCancelUpdate();
        }
        this.dismiss();
    }

    @Override protected void onStart() {
        super.onStart();
        if (getWindow() == null) {
            return;
        }
        // The width is 265 dp converted to pixels for the current density, and the height wraps
        // the content.
        getWindow().setLayout(CommonUtils.dpToPx(contextRef.get(), 265.0), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface UpdateClickListener {
        void onForceUpdate();

        void onConfirmUpdate();

        void onCancelUpdate();
    }
}
