/*
 * Reads the channel name from the app's UMENG_CHANNEL manifest meta-data, falls back to the Umeng
 * analytics channel if the lookup throws, and never returns null.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.AnalyticsConfig;

public class ChannelUtils {

    public static String getChannel(Context context) {
        String channel = readChannel(context);
        return channel;
    }

    /**
     * 读取渠道号
     * 在AndroidMainfest节点中添加包含key : UMENG_CHANNEL
     */
    public static String readChannel(Context context) {
        String channel = "";
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // A missing key leaves the channel empty rather than the text "null".
                    Object value = appInfo.metaData.get("UMENG_CHANNEL");
                    // String.valueOf also covers meta-data stored as a number or boolean.
                    channel = value != null ? String.valueOf(value) : "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached on errors such as the package not being found; this fallback may itself give
            // null, which the return line maps to an empty string.
            channel = AnalyticsConfig.getChannel(context);
        }
        return channel != null ? channel : "";
    }
}
