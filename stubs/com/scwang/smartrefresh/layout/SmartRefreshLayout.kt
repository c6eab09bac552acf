// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): the same view of the
// served io.github.scwang90:refresh-layout-kernel 3.0.0-alpha under the 1.x name. Layouts use this name.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs)
