// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): the same view of the
// served io.github.scwang90:refresh-layout-kernel 3.0.0-alpha under the 1.x name. Layouts use this name.
// The 1.x library brought a default header and footer; the kernel brings none, so this sets the served
// classics ones (without a footer a load more never ends).
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs) {

    companion object {
        init {
            setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
            setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        }
    }
}
