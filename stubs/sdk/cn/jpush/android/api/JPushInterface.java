/*
 * Stand-in for JPush's JPushInterface (JPush needs its native core library and push servers): the alias
 * the app sets for this device is kept in the app's SharedPreferences "jpush", key "alias".
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /**
     * Kept locally only; JPush registers it with its servers, reporting asynchronously.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).putInt("sequence", sequence).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().remove("alias").putInt("sequence", sequence).apply();
    }
}
