/*
 * Carries out web share requests by sending them to a ShareSDK platform, copying the link, or
 * opening it in a browser, chosen by the share type id. The five ShareSDK targets all go through
 * shareWith, which fills the share parameters and attaches one shared result listener. Creating a
 * ShareHelper also registers a LocalBroadCastReceiver on the app's LocalBroadcastManager for the
 * push alias actions, and unregisterReceiver removes that same instance. MainApplication installs
 * one instance as the global share handler.
 */
package com.obterex.fun;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obterex.fun.funbase.model.WebShareModel;
import com.zhuge.ShareHandler;
import com.zhuge.CommonUtils;
import com.zhuge.ToastUtils;

import java.util.HashMap;

public class ShareHelper implements ShareHandler {
    /**
     * Kept so unregisterReceiver can remove exactly the instance registered in the constructor.
     */
    private LocalBroadCastReceiver receiver;

    /**
     * Listens for the push alias actions ("setAlias", "deleteAlias" with a long "userId") sent
     * through LocalBroadcastManager; unregisterReceiver stops listening.
     */
    public ShareHelper() {
        receiver = new LocalBroadCastReceiver();
        IntentFilter filter = new IntentFilter("setAlias");
        filter.addAction("deleteAlias");
        LocalBroadcastManager.getInstance(CommonUtils.getAppContext()).registerReceiver(receiver, filter);
    }

    /**
     * 分享的回调事件
     */
    private final PlatformActionListener listener = new PlatformActionListener() {
        // Success and cancel produce no feedback; only onError shows a toast.
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        }
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtils.showToast("");
        } //取消执行的方法
        @Override
        public void onCancel(Platform platform, int i) {}
    };

    @Override
    public void share(Context context, WebShareModel shareModel, String shareTypeId) {
        WebShareModel.DataBean data = shareModel.getData();
        // Without data nothing is shared for any type id; a toast is shown and the method returns
        // early.
        if(data==null){
            ToastUtils.showToast("");
            return;
        }
        // Ids are matched ignoring case, and an id matching no branch does nothing.
        if ("Sina".equalsIgnoreCase(shareTypeId)){
            //微博分享
            Platform.ShareParams shareParams = new Platform.ShareParams();
            Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            // Every platform branch passes an empty txtAdResId, so shareWith takes its branch that
            // appends the URL to the text.
            shareWith(platform, shareParams, data, "");
        } else if ("QQ".equalsIgnoreCase(shareTypeId)){
            //QQ分享
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            shareWith(qq, new Platform.ShareParams(), data, "");
        } else if ("QZone".equalsIgnoreCase(shareTypeId)){
            //QQ空间分享
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            Platform.ShareParams qzoneParam = new Platform.ShareParams();
            // QZone is the only target given a site URL, set before shareWith fills in the common
            // fields.
            qzoneParam.setSiteUrl(data.getUrl());
            shareWith(qzone, qzoneParam, data, "");
        } else if ("WeChat".equalsIgnoreCase(shareTypeId)){
            //微信分享
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            shareWith(wechat, new Platform.ShareParams(), data, "");
        } else if ("WeChatMoments".equalsIgnoreCase(shareTypeId)){
            //微信朋友圈分享
            Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
            shareWith(moments, new Platform.ShareParams(), data, "");
        } else if ("CopyLink".equalsIgnoreCase(shareTypeId)){
            //复制链接
            ClipboardManager  clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The link is copied as plain text with no label.
            ClipData cd = ClipData.newPlainText(null, data.getUrl());
            clipboard.setPrimaryClip(cd);
            ToastUtils.showToast("");
        } else if ("OpenInBrowser".equalsIgnoreCase(shareTypeId)){
            //浏览器中打开
            CommonUtils.openUrl(context, data.getUrl());
        }
    }

    @Override
    public void unregisterReceiver(Context context) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * 执行分享方法
     */
    private void shareWith(Platform plat, Platform.ShareParams shareParams, WebShareModel.DataBean shareModel, String txtAdResId) {
        // A null platform is skipped silently, with no toast.
        if (plat != null) {
            // When isClientValid returns false, the toast shows txtAdResId, and nothing is shared.
            if(!plat.isClientValid()){
                ToastUtils.showToast(txtAdResId);
            }else {
                shareParams.setShareType(4);
                shareParams.setTitle(shareModel.getTitle());
                // A non-empty txtAdResId sends the URL as separate title and link fields; an empty
                // one merges it into the text, e.g. text "Hi" and URL "u" become "Hi u".
                if(!"".equals(txtAdResId)){
                    shareParams.setText(shareModel.getText());
                    shareParams.setTitleUrl(shareModel.getUrl());
                    shareParams.setUrl(shareModel.getUrl());
                }else{
                    shareParams.setText(shareModel.getText()+" "+shareModel.getUrl());
                }
                shareParams.setImageUrl(shareModel.getImages());
                // The listener is attached before share so that errors from this request reach its
                // onError toast.
                plat.setPlatformActionListener(listener);
                plat.share(shareParams);
            }
        }
    }

    @Override
    public String getApplicationId() {
        // The package name comes from the app-wide context, not from a context the caller passes.
        return CommonUtils.getAppContext().getPackageName();
    }
}
