/*
 * Static state shared across the update flow: UpdateThread sets the URL, the directory and the
 * target file, and UpdateService and UpdateHelper read them.
 */
package com.obterex.fun.funbase.update;

import java.io.File;

public class UpdateConfig {
    //apk的下载地址
    public static String downloadUrl;
    //notify唯一标识
    public static int notifyId = 8215;
    //通知渠道ID
    public static String notifyChannleId = "fun_update";
    //通知渠道名字
    public static String notifyChannelName = "fun_apk_update";
    //本地保存的apk
    public static File downloadFile;
    //下载目录 只取目录
    public static File downloadFileDirectory;
}
