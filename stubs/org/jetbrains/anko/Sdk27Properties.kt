// Stand-in for org.jetbrains.anko (not served): the textColor property on TextView.
package org.jetbrains.anko

import android.widget.TextView

/**
 * Reading gives currentTextColor here; Anko's getter is deprecated at error level and throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
