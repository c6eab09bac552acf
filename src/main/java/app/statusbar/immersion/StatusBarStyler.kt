package app.statusbar.immersion

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Status-bar colour and icon tone of an activity's window (the one behaviour behind
 * app.ui.bar.SystemBarConfig and lib.statusbar.app.StatusBarHelper as well).
 */
class StatusBarStyler private constructor(private val activity: Activity) {

    private var darkFont = false
    private var colorRes = 0

    /** true: dark icons and text on a light status bar */
    fun darkStatusBarFont(dark: Boolean): StatusBarStyler {
        darkFont = dark
        return this
    }

    fun statusBarColor(colorRes: Int): StatusBarStyler {
        this.colorRes = colorRes
        return this
    }

    fun build() {
        val window = activity.window
        if (colorRes != 0) {
            window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        }
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = darkFont
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): StatusBarStyler = StatusBarStyler(activity)
    }
}
