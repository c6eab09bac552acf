/*
 * Produces a device id that is cached in a static field and stored under KEY_UDID in the "Utils"
 * preferences file, so later calls return the same value until app data is cleared. A new id is
 * the type prefix plus "2" and a name-based UUID of ANDROID_ID when that id is available.
 * Otherwise it is the prefix plus "9" and a random UUID, with hyphens stripped in both cases.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.xt.callshow.excellentcolor.app.YCMyApplication;

import java.util.UUID;

public final class DeviceUtils {

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(
                YCMyApplication.Companion.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // This one value is treated the same as having no id.
        if ("9774d56d682e549c".equals(androidId)) {
            return "";
        }
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String buildUdid(final String udidType, final String androidId) {
        if (androidId.equals("")) {
            // Random branch: each call yields a different value, so only the stored copy keeps the
            // id stable.
            return udidType + UUID.randomUUID().toString().replace("-", "");
        } else {
            // The same ANDROID_ID always yields the same UUID; with the default empty type,
            // getUdid returns "2" plus 32 hex digits, 33 characters in all.
            return udidType + UUID.nameUUIDFromBytes(androidId.getBytes()).toString().replace("-", "");
        }
    }

    /**
     * 使用 UDID 存储设备id，由于用户可能中途卸载重装，或者在应用数据管理手动清除数据，UDID会发生变化
     */
    public static volatile String udid;

    /**
     * 获取设备udid，udid会在第一次获取后保存，后续会读取该保存值返回
     * 最佳实践：手动清除应用数据或卸载重装时，udid会变化
     *
     * @return 返回设备id，非 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("unused")
    public static String getUdid() {
        return getOrCreateUdid("", true);
    }

    /**
     * 带参数 UDID 获取 ID，要求不能为 null。
     *
     * @param udidType 自定义 UDID 类型，不能为 null，默认为空字符串
     * @param useCache 是否使用缓存机制，默认是
     * @return 返回 ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("WeakerAccess")
    public static String getOrCreateUdid(final String udidType, final boolean useCache) {
        // Bypasses both caches but still overwrites the static field and the stored value through
        // saveUdid.
        if (!useCache) {
            return createUdidFromAndroidId(udidType);
        }

        if (udid == null) {
            synchronized (DeviceUtils.class) {
                if (udid == null) {
                    final SpUtils utils = SpUtils.getInstance("Utils");

                    // A null default tells a missing entry apart from a stored empty string;
                    // udidType only matters when a new id is created.
                    final String memoryUdid = utils.getStringOrDefault("KEY_UDID", null);

                    if (memoryUdid != null) {
                        udid = memoryUdid;
                    } else {
                        udid = createUdidFromAndroidId(udidType);
                    }
                }
            }
        }
        return udid;
    }

    public static String createUdidFromAndroidId(String udidType) {
        try {
            final String androidId = getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                return saveUdid(udidType + 2, androidId);
            }
        } catch (Exception ignore) {

        }
        return saveUdid(udidType + 9, "");
    }

    public static String saveUdid(String uuidType, String uuidValue) {
        udid = buildUdid(uuidType, uuidValue);
        SpUtils.getInstance("Utils").putString("KEY_UDID", udid);
        return udid;
    }
}
