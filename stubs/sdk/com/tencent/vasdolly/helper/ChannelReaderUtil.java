/*
 * Stand-in for VasDolly's channel reader (com.tencent.vasdolly:helper, not served): the channel an
 * installer wrote into the APK, here read from the installed APK file's ZIP comment. Without an APK
 * (as on a JVM host) there is no channel and the caller falls back to its default.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null || !new File(apk).isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // The end-of-central-directory record: signature, 16 bytes, comment length, comment.
            for (long pos = file.length() - 22; pos >= Math.max(0, file.length() - 22 - 0xFFFF); pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                    file.seek(pos + 20);
                    int length = Short.reverseBytes(file.readShort()) & 0xFFFF;
                    byte[] comment = new byte[length];
                    file.readFully(comment);
                    return length == 0 ? null : new String(comment, StandardCharsets.UTF_8).trim();
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
