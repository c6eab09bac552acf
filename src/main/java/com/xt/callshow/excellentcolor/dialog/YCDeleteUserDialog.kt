/*
 * Shows a confirmation dialog for withdrawing consent to the privacy policy and user agreement,
 * and builds the warning text into tv_content when init runs. The confirm button notifies
 * whichever OnClickListen was registered through setSureListen and then closes the dialog. Cancel
 * only closes it, so the caller must register the listener before the user taps confirm in order
 * to learn of the choice.
 */
package com.xt.callshow.excellentcolor.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.ui.ViewUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.util.SpanUtils

class YCDeleteUserDialog(context: Context) : YCBaseDialog(context) {

    override fun getContentViewId(): Int {
        return R.layout.dialog_delete_user
    }


    override fun init() {
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_sure)) {
            // The listener runs before dismiss; with no listener set, confirm simply closes the
            // dialog.
            onClickListen?.onClickSure()
            dismiss()
        }
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
        // The pieces are appended in reading order, with the app name taken from resources at each
        // of its three places, and create() is called last on the builder bound to tv_content.
        val builder = SpanUtils.with(findViewById<TextView>(R.id.tv_content))
        builder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        builder.append(context.getString(R.string.app_name))
        builder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        builder.append(context.getString(R.string.app_name))
        builder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        builder.append(context.getString(R.string.app_name))
        builder.append("的服务。确定撤销?")
        builder.create()
    }

    var onClickListen:OnClickListen?=null
    interface OnClickListen{
        fun onClickSure()
    }

    fun setSureListen(onClickListen: OnClickListen){
        this.onClickListen=onClickListen;
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
