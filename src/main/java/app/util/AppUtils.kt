/*
 * Reads versionName from the package info through YCMyApplication's context; a null name becomes
 * an empty string.
 */
package app.util

import com.xt.callshow.excellentcolor.app.YCMyApplication

object AppUtils {
    /** The app's versionName from its package info. */
    @JvmStatic
    fun getVersionName(): String {
        val context = YCMyApplication.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
