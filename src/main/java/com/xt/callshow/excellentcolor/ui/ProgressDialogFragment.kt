package com.xt.callshow.excellentcolor.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A waiting dialog: a spinner with the message given to show().
 */
class ProgressDialogFragment : DialogFragment() {

    private var messageResId = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                setPadding(pad, 0, 0, 0)
                if (messageResId != 0) setText(messageResId)
            })
        }
        return AlertDialog.Builder(context).setView(layout).create()
    }

    /**
     * @param resId      the message
     * @param cancelable whether back or an outside touch closes it
     */
    fun show(fragmentManager: FragmentManager, resId: Int, cancelable: Boolean) {
        messageResId = resId
        isCancelable = cancelable
        show(fragmentManager, "progress_dialog")
    }

    companion object {
        @JvmStatic
        fun newInstance(): ProgressDialogFragment = ProgressDialogFragment()
    }
}
