/*
 * Runs a callback on the main thread, inline when the caller is already there and otherwise by
 * posting it to a handler on the main looper.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public final class MainThreadUtils {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final Map<Integer, Runnable> sDelayedTaskRunnables = new HashMap<>();

    private static final Map<String, Timer> sTimers = new ConcurrentHashMap<>();

    private static final Timer defaultTimer = new Timer();

    /**
     * 在主线程中执行回调
     *
     * @param r 回调
     */
    public static void runOnUiThread(final Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously, so the callback has finished when this method returns; the
            // posted branch returns before the callback runs.
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

}
