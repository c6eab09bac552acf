/*
 * Starts an activity by class with an explicit Intent built from the calling activity, with no
 * extras or flags.
 */
package ui.widgets

import android.app.Activity
import android.content.Intent

object ActivityUtils {
    /** Starts [cls] from [activity]. */
    @JvmStatic
    fun startActivity(activity: Activity, cls: Class<out Activity>) {
        activity.startActivity(Intent(activity, cls))
    }
}
