/*
 * Shows a short toast from the application context; show() needs a thread with a Looper.
 */
package app.util;

import android.widget.Toast;

import com.xt.callshow.excellentcolor.app.YCMyApplication;

@SuppressWarnings("WeakerAccess")
public final class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(YCMyApplication.Companion.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
