/*
 * Presents share targets as tappable rows plus a close icon, and turns each row tap into a fixed
 * type string passed to a ShareListener. The constructor positions the window, inflates the
 * layout, looks up the eight views and routes every tap to onClick. Every tap, including one on
 * the close icon, ends with the dialog dismissed. The close icon matches no branch, so it only
 * dismisses.
 */
package com.obterex.fun.funbase.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obterex.fun.funbase.R;
import com.zhuge.CommonUtils;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private LinearLayout wechatButton;
    private LinearLayout momentsButton;
    private LinearLayout weiboButton;
    private LinearLayout qqButton;
    private LinearLayout qqZoneButton;
    private LinearLayout copyLinkButton;
    private LinearLayout openBrowserButton;
    private IconFontView closeIcon;

    private ShareListener shareListener;

    public ShareDialog(Activity context) {
        super(context, R.style.DialogStyle);

        Window window = this.getWindow();
        // Fresh params replace the window attributes, with an x offset of 0 and a y offset equal
        // to the screen height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.x = 0;
        int screenHeight = CommonUtils.getScreenHeight(context);
        lp.y = screenHeight;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_base_share_dialog);
        // Full width, and height of the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();
        setListeners();
    }

    private void initViews() {
        closeIcon = findViewById(R.id.ico_base_share_close);
        wechatButton = findViewById(R.id.ll_base_share_wei_xin);
        momentsButton = findViewById(R.id.ll_base_share_moments);
        weiboButton = findViewById(R.id.ll_base_share_wei_bo);
        qqButton = findViewById(R.id.ll_base_share_qq);
        qqZoneButton = findViewById(R.id.ll_base_share_qq_zone);
        copyLinkButton = findViewById(R.id.ll_base_share_copy_link);
        openBrowserButton = findViewById(R.id.ll_base_share_open_in_browser);
    }

    private void setListeners() {
        closeIcon.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);
        openBrowserButton.setOnClickListener(this);
    }

    /**
     * The listener runs before dismiss, so the dialog is still showing when it is called. Each row
     * id maps to exactly one type string.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_base_share_wei_xin) {
            notifyShare("WeChat");
        } else if (id == R.id.ll_base_share_moments) {
            notifyShare("WeChatMoments");
        } else if (id == R.id.ll_base_share_wei_bo) {
            notifyShare("Sina");
        } else if (id == R.id.ll_base_share_qq) {
            notifyShare("QQ");
        } else if (id == R.id.ll_base_share_qq_zone) {
            notifyShare("QZone");
        } else if (id == R.id.ll_base_share_copy_link) {
            notifyShare("CopyLink");
        } else if (id == R.id.ll_base_share_open_in_browser) {
            notifyShare("OpenInBrowser");
        }
        // Runs after every branch, so a tap always closes the dialog, even when no listener is
        // set.
        dismiss();
    }

    /**
     * Taps are ignored when no listener is registered.
     */
    private void notifyShare(String type) {
        if (shareListener != null) {
            shareListener.share(type);
        }
    }

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    /**
     * Receives one of the type strings from onClick, such as "CopyLink" or "OpenInBrowser".
     */
    public interface ShareListener {
        void share(String shareType);
    }
}
