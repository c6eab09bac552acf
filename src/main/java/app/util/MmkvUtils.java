/*
 * Stores and reads values in MMKV's default instance, choosing the typed encode call from the
 * value's runtime class.
 */
package app.util;

import com.tencent.mmkv.MMKV;

public class MmkvUtils {

    public static void put(String k, Object v) {
        MMKV kv = MMKV.defaultMMKV();
        // Values of any other type, or null, match no branch and are not stored.
        if (v instanceof Integer) {
            kv.encode(k, (int) v);
        } else if (v instanceof Long) {
            kv.encode(k, (long) v);
        } else if (v instanceof Float) {
            kv.encode(k, (float) v);
        } else if (v instanceof Double) {
            kv.encode(k, (double) v);
        } else if (v instanceof Boolean) {
            kv.encode(k, (boolean) v);
        } else if (v instanceof String) {
            kv.encode(k, (String) v);
        } else if (v instanceof byte[]) {
            kv.encode(k, (byte[]) v);
        }
    }

    /**
     * Missing keys give MMKV's own default values rather than an error.
     */
    public static int getInt(String k) {
        return MMKV.defaultMMKV().decodeInt(k);
    }

    public static boolean getBoolean(String k) {
        return MMKV.defaultMMKV().decodeBool(k);
    }

    public static String getString(String k) {
        return MMKV.defaultMMKV().decodeString(k);
    }

}
