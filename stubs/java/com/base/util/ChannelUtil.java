// Stand-in for the in-house base library's ChannelUtil: reads the channel from a META-INF/<prefix><channel> entry of the app's APK.
package com.base.util;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    /** The channel name the APK carries, or "" when it carries none or cannot be read. */
    public static String getChannel(Context context, String prefix) {
        String start = "META-INF/" + prefix;
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(start) && name.length() > start.length()) {
                    return name.substring(start.length());
                }
            }
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";
    }
}
