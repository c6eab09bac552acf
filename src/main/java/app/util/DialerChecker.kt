/*
 * Tells whether this app's package is the default dialer, and always returns false below Android
 * M, where TelecomManager lacks that query.
 */
package app.util

import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

object DialerChecker {
    @JvmStatic
    fun isDefaultDialer(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val tm = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            tm.defaultDialerPackage != null && tm.defaultDialerPackage == context.packageName
        } else {
            false
        }
    }
}
