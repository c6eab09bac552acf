/*
 * Forwards a color int to TextView's member setTextColor; Kotlin resolves the member before this
 * extension, so the call does not recurse.
 */
package ui.widgets

import android.widget.TextView

fun TextView.setTextColor(color: Int) = setTextColor(color)
