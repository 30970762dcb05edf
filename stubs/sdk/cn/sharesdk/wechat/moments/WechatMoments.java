/*
 * Stand-in for ShareSDK's WechatMoments platform (see cn/sharesdk/framework/ShareSDK.java): its NAME.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
