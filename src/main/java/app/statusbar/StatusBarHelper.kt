/*
 * Works as a builder: of wraps an activity, setLight and statusBarColor only record values, and
 * init applies both to the window. Nothing changes on screen until init is called. A colour of 0
 * leaves the window's current colour.
 */
package app.statusbar

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Status-bar colour and icon tone of an activity's window.
 */
class StatusBarHelper private constructor(private val activity: Activity) {

    private var light = false
    /**
     * A colour resource id; 0 means none has been chosen, and init then skips the colour.
     */
    private var colorRes = 0

    /** true: a light status bar, with dark icons and text */
    fun setLight(light: Boolean): StatusBarHelper {
        this.light = light
        return this
    }

    fun statusBarColor(colorRes: Int): StatusBarHelper {
        this.colorRes = colorRes
        return this
    }

    fun init() {
        val window = activity.window
        if (colorRes != 0) {
            window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        }
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
    }

    companion object {
        @JvmStatic
        fun of(activity: Activity): StatusBarHelper = StatusBarHelper(activity)
    }
}
