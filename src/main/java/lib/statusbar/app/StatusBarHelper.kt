package lib.statusbar.app

import android.app.Activity
import app.statusbar.immersion.StatusBarStyler

/**
 * Light status bar (dark icons) on or off, handed on to StatusBarStyler.
 */
class StatusBarHelper private constructor(private val styler: StatusBarStyler) {

    fun setLight(light: Boolean) = apply { styler.darkStatusBarFont(light) }

    fun init() = styler.build()

    companion object {
        @JvmStatic
        fun of(activity: Activity) = StatusBarHelper(StatusBarStyler.with(activity))
    }
}
