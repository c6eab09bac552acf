package app.ui.bar

import android.app.Activity
import app.statusbar.immersion.StatusBarStyler

/**
 * Status-bar colour and icon tone, handed on to StatusBarStyler.
 */
class SystemBarConfig private constructor(private val styler: StatusBarStyler) {

    fun darkFont(dark: Boolean) = apply { styler.darkStatusBarFont(dark) }

    fun statusBarColor(colorRes: Int) = apply { styler.statusBarColor(colorRes) }

    fun init() = styler.build()

    companion object {
        @JvmStatic
        fun with(activity: Activity) = SystemBarConfig(StatusBarStyler.with(activity))
    }
}
