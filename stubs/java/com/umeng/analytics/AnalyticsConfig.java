// Stand-in for the Umeng analytics settings (a service not rebuilt): app key and channel from the manifest's
// meta-data UMENG_APPKEY and UMENG_CHANNEL ("" when absent), the channel replaceable at run time.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {

    private static String channel;

    /** Nothing is sent anywhere, so there is nothing to encrypt. */
    public static void enableEncrypt(boolean enable) {
    }

    public static String getAppkey(Context context) {
        return metaData(context, "UMENG_APPKEY");
    }

    public static String getChannel(Context context) {
        return channel != null ? channel : metaData(context, "UMENG_CHANNEL");
    }

    public static void setChannel(String value) {
        channel = value;
    }

    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
