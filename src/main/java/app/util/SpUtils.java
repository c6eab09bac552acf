/*
 * Wraps SharedPreferences files opened from the application context, keeping one instance per file
 * name in a shared map so every caller of the same name shares one object. Blank names fall back
 * to the file "spUtils". Writes default to asynchronous apply() unless a sync variant is asked
 * for.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.xt.callshow.excellentcolor.app.YCMyApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("ApplySharedPref")
public final class SpUtils {

    /**
     * Keyed by file name only: a later request for the same name with another mode gets the
     * instance built with the first mode.
     */
    public static final Map<String, SpUtils> instances = new ConcurrentHashMap<>();

    public SharedPreferences sharedPreferences;

    public SpUtils(String sp, int mode) {
        this.sharedPreferences = YCMyApplication.Companion.getContext().getSharedPreferences(sp, mode);
    }

    public static SpUtils getDefault() {
        return getInstanceWithMode("", Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(String sp) {
        return getInstanceWithMode(sp, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstanceWithMode(String sp, int mode) {
        if (isBlank(sp)) {
            sp = "spUtils";
        }

        // Lock-free fast path; the re-check under the lock keeps two racing threads from opening
        // two wrappers for one name.
        SpUtils instance = instances.get(sp);

        if (instance == null) {
            synchronized (SpUtils.class) {
                if ((instance = instances.get(sp)) == null) {
                    instance = new SpUtils(sp, mode);
                    instances.put(sp, instance);
                }
            }
        }
        return instance;
    }

    /**
     * True for null, empty or all-whitespace text, so "  " also maps to the default file.
     */
    public static boolean isBlank(final String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public String getString(final String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(final String key, final String defValue) {
        // Throws ClassCastException if the key holds a non-string value, as SharedPreferences
        // does.
        return sharedPreferences.getString(key, defValue);
    }

    public void putString(final String key, final String value) {
        putStringSync(key, value, false);
    }

    /**
     * 保存字符串，sync 为 {@code true} 时同步提交，否则异步提交
     *
     * @param key   键
     * @param value 值
     * @param sync  是否同步提交
     */
    public void putStringSync(final String key, final String value, final boolean sync) {
        // commit() writes to disk before returning; apply() updates memory at once and writes in
        // the background, so a following read still sees the new value.
        if (sync) {
            sharedPreferences.edit().putString(key, value).commit();
        } else {
            sharedPreferences.edit()
                    .putString(key, value)
                    .apply();
        }
    }

    public void putBoolean(final String key, final boolean value) {
        putBooleanSync(key, value, false);
    }

    /**
     * 保存布尔值，sync 为 {@code true} 时同步提交，否则异步提交
     */
    public void putBooleanSync(final String key, final boolean value, final boolean sync) {
        if (sync) {
            sharedPreferences.edit().putBoolean(key, value).commit();
        } else {
            sharedPreferences.edit()
                    .putBoolean(key, value)
                    .apply();
        }
    }

}
