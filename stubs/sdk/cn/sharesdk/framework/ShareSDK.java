/*
 * Stand-in for ShareSDK (MobTech's social sharing SDK, not served by Maven Central): getPlatform(NAME)
 * gives the platform of that name, bound to the client app it shares through.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        switch (name) {
            case "Wechat":
            case "WechatMoments":
                return new Platform(name, "com.tencent.mm");
            case "QQ":
            case "QZone":
                return new Platform(name, "com.tencent.mobileqq");
            case "SinaWeibo":
                return new Platform(name, "com.sina.weibo");
            // Only these five names resolve here; ShareSDK supports many more.
            default:
                return null;
        }
    }
}
