/*
 * A two-button confirmation dialog built on YCBaseDialog, which inflates dialog_confirm. init
 * wires the cancel and confirm buttons, and a caller registers an OnConfirmListener first to hear
 * about confirmation.
 */
package app.dialog.picker

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCBaseDialog

class ConfirmDialog(activity: Activity) : YCBaseDialog(activity) {
    /**
     * Only settable through setOnConfirmListener. It stays null if no caller registers one, and
     * then confirm just closes the dialog.
     */
    var listener: OnConfirmListener? = null
        private set

    fun setOnConfirmListener(lisenter: OnConfirmListener) {
        listener = lisenter
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_confirm
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { view: View? -> dismiss() }

        // The listener runs before dismiss, so the callback fires while the dialog is still
        // showing.
        findViewById<TextView>(R.id.tv_out).setOnClickListener { view: View? ->
            if (listener != null) listener?.onConfirm()
            dismiss()
        }
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
