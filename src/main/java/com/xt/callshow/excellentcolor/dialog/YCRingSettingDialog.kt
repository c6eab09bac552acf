/*
 * Shows the title and singer of one ColumnListBean.Data item and offers two actions. Each action
 * is forwarded to a Linstener registered through setButtonListener before the dialog closes. The
 * close icon only dismisses, and a null bean leaves both text fields empty.
 */
package com.xt.callshow.excellentcolor.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import app.ui.ViewUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.ColumnListBean

class YCRingSettingDialog(val activity: Activity, var bean: ColumnListBean.Data? = null) :
    YCBaseDialog(activity) {
    override fun init() {
        findViewById<TextView>(R.id.tv_song_name).text = bean?.title
        findViewById<TextView>(R.id.tv_song_author).text = bean?.singer

        ViewUtils.setClickAction(findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        }
        // Each action calls its listener method first and then dismisses; with no listener the
        // button only closes the dialog.
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_set_cl)) {
            mLinstener?.onSetCl()
            dismiss()
        }
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_set_ring)) {
            mLinstener?.onSetRing()
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_ring_setting
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1.0f
    }

    private var mLinstener: Linstener? = null

    interface Linstener {
        fun onSetCl()
        fun onSetRing()
    }

    fun setButtonListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }
}
