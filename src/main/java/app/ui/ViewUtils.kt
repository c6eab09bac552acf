/*
 * Java-callable static helpers for click listeners, color and theme-attribute lookup, and the
 * diary id kept through MmkvUtils under "diary_id".
 */
package app.ui

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import app.util.MmkvUtils

object ViewUtils {

    @JvmStatic
    fun <T : View> setClickAction(
        v: T, block: (T) -> Unit
    ) {
        @Suppress("UNCHECKED_CAST")
        v.setOnClickListener { view: View? -> block.invoke(view as T) }
    }

    @JvmStatic
    fun resolveColor(context: Context, colorResId: Int): Int {
        return ContextCompat.getColor(context, colorResId)
    }

    @JvmStatic
    fun resolveViewColor(view: View, colorResId: Int): Int {
        return resolveColor(view.context, colorResId)
    }

    @JvmStatic
    fun getDiaryId(): Int = MmkvUtils.getInt("diary_id")

    @JvmStatic
    fun resolveResourceId(typedValue: TypedValue, resId: Int, theme: Resources.Theme): Int {
        // Writes into the caller's TypedValue, overwriting it; resourceId is 0 when the attribute
        // resolves to no resource.
        theme.resolveAttribute(resId, typedValue, true)
        return typedValue.resourceId
    }

    @JvmStatic
    fun setDiaryId(diaryId: Int) {
        MmkvUtils.put("diary_id", diaryId)
    }
}
