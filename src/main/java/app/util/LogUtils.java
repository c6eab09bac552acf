/*
 * Funnels logging into android.util.Log.println. logDebug and logError use the fixed tag
 * "LogUtils" at DEBUG and ERROR priority, while println accepts any priority and tag from the
 * caller.
 */
package app.util;

import android.util.Log;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class LogUtils {

    public static void logDebug(String msg) {
        println(Log.DEBUG,  "LogUtils", msg);
    }

    public static void logError(String msg) {
        println(Log.ERROR,  "LogUtils", msg);
    }

    /**
     * 把 android.util.Log#println 方法替代
     *
     * @param priority  日志等级
     * @param tag       日志 TAG
     * @param msg       日志内容
     */
    public static void println(int priority, String tag, String msg) {
        // Both helpers route here, so changing the sink in this one place covers logDebug and
        // logError.
        android.util.Log.println(priority, tag, msg);
    }
}
