/*
 * Shows a dialog for picking an image source, with one text item for the camera and one for the
 * album, and reports each tap to a registered listener. The constructor sets the window
 * attributes, inflates the layout, looks up both items and makes this dialog their click handler,
 * so setMode only works after construction. setMode takes lower-case mode values, while taps
 * report the upper-case strings "CAMERA" and "ALBUM".
 */
package com.obterex.fun.funbase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obterex.fun.funbase.R;
import com.zhuge.CommonUtils;

public class ChooseImageDialog extends Dialog implements View.OnClickListener {

    private TextView cameraText;
    private TextView albumText;

    private ItemClickListener itemClickListener;
    private String mode;

    public ChooseImageDialog(Context context) {
        super(context, R.style.DialogStyle);

        Window window = this.getWindow();
        // Fresh params replace the window's attributes, with an x offset of 0 and a y offset equal
        // to the screen height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.x = 0;
        int screenHeight = CommonUtils.getScreenHeight(context);
        lp.y = screenHeight;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_base_choose_image_dialog);
        // Full width, and height of the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();
        setListeners();
    }

    private void initViews() {
        cameraText = findViewById(R.id.tv_base_choose_from_camera);
        albumText = findViewById(R.id.tv_base_choose_from_album);
    }

    private void setListeners() {
        cameraText.setOnClickListener(this);
        albumText.setOnClickListener(this);
    }

    /**
     * A tap with no listener registered is dropped, and neither this method nor onClick dismisses
     * the dialog.
     */
    private void notifyItemClick(String type) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(type);
        }
    }

    /**
     * Any value other than "all", "album" or "camera", including null, is still stored but leaves
     * the visibility of both items as it was.
     */
    public void setMode(String chooseMode) {
        mode = chooseMode;
        if ("all".equals(chooseMode)) {
            cameraText.setVisibility(View.VISIBLE);
            albumText.setVisibility(View.VISIBLE);
        } else if ("album".equals(chooseMode)) {
            cameraText.setVisibility(View.GONE);
            albumText.setVisibility(View.VISIBLE);
        } else if ("camera".equals(chooseMode)) {
            cameraText.setVisibility(View.VISIBLE);
            albumText.setVisibility(View.GONE);
        }
    }

    public String getMode() {
        return mode;
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_base_choose_from_camera) {
            notifyItemClick("CAMERA");
        } else if (id == R.id.tv_base_choose_from_album) {
            notifyItemClick("ALBUM");
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(String mode);
    }
}
