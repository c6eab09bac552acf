/*
 * Binds a view's clicks so that only the first click in each two-second window reaches the
 * listener.
 */
package app.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ClickUtils {
    interface OnEventClickListener{
        fun onEventClick()
    }

    private lateinit var clickListener: OnEventClickListener

    fun bindThrottledClick(view: View, onEvent: OnEventClickListener) {
        RxView.clicks(view).throttleFirst(2,TimeUnit.SECONDS).subscribe {
            onEvent.onEventClick()
        }
    }
}
