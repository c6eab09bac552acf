/*
 * Bottom-anchored menu with close, edit and delete icons. onCreate sets the layout and window
 * placement, then bindClicks forwards edit or delete to an optional OptionsListener and dismisses
 * in each case.
 */
package app.dialog.picker

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.xt.callshow.excellentcolor.R

class OptionsDialog(activity: Activity) : Dialog(activity, R.style.bottomDialogStyle) {
    private var listener: OptionsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_options_menu)

        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // The window's attribute object is adjusted so the menu sits at the bottom, spans the full
        // width and takes its content's height.
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Runs after setContentView, so the three icon views exist when they are looked up.
        bindClicks()
    }

    fun bindClicks() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { v: View? -> dismiss() }
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener { v: View? ->
            if (listener != null) listener?.onEdit()
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener { v: View? ->
            if (listener  != null) listener?.onDelete()
            dismiss()
        }
    }

    /**
     * Accepts null, which leaves edit and delete working as plain dismiss buttons.
     */
    fun setOptionsListener(listener: OptionsListener?) {
        this.listener = listener
    }

    interface OptionsListener {
        fun onEdit()
        fun onDelete()
    }
}
