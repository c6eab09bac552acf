// Stand-in for com.tencent:mmkv (served, but its native library cannot load on the JVM): the members
// the app calls (through app.util.MmkvUtils), storing for real in one SharedPreferences file.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class MMKV {

    private static Context appContext;
    private static String rootDir;
    private static MMKV defaultInstance;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only the path is returned and nothing is stored under it, unlike MMKV, which keeps its
        // files there; values go to the SharedPreferences file mmkv.default.
        rootDir = appContext.getFilesDir().getAbsolutePath() + "/mmkv";
        defaultInstance = null;
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    /**
     * Long, float, double and byte[] values have no decode method in this stub, unlike MMKV.
     */
    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, double value) {
        return prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, byte[] value) {
        return prefs.edit().putString(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }

    public int decodeInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean decodeBool(String key) {
        return prefs.getBoolean(key, false);
    }

    public String decodeString(String key) {
        return prefs.getString(key, null);
    }
}
