/*
 * Helpers for drawing under the status bar. setTopPadding reads the platform's status_bar_height
 * dimension and grows a top view by it, and setLightStatusBar sets the icon tone.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat

object StatusBar {

    /** Pads [topView] (a top bar drawn under the status bar) by the status-bar height. */
    fun setTopPadding(activity: Activity, topView: View) {
        val height = statusBarHeight(activity)
        val lp = topView.layoutParams
        // Only a fixed height grows, since MATCH_PARENT and WRAP_CONTENT are negative. A 56 px bar
        // under a 24 px status bar becomes 80 px.
        if (lp != null && lp.height > 0) {
            lp.height += height
            topView.layoutParams = lp
        }
        // Padding is added to the current value, so each call adds the height again.
        topView.setPadding(topView.paddingLeft, topView.paddingTop + height, topView.paddingRight, topView.paddingBottom)
    }

    /** Dark status-bar icons (for a light background) when [dark] is true, light icons otherwise. */
    fun setLightStatusBar(activity: Activity, dark: Boolean = true) {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = dark
    }

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    private fun statusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the dimension is not found, and setTopPadding then changes nothing.
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
