package com.xt.callshow.excellentcolor.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.telephony.SmsManager
import android.widget.EditText
import android.widget.TextView
import app.ui.ViewUtils
import app.util.StringUtils
import app.util.ToastUtils
import com.xt.callshow.excellentcolor.R

/**
 * Lets the user write a reply and sends it as an SMS to phone; an empty text keeps the dialog open.
 */
class YCSmsDialog(val activity: Activity, val phone: String?) : YCBaseDialog(activity) {

    override fun getContentViewId(): Int {
        return R.layout.dialog_sms
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_sms_phone).text = "发送短信给：$phone"
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_sms_send)) {
            val content = findViewById<EditText>(R.id.et_sms_content).text.toString()
            if (StringUtils.isEmpty(content.trim())) {
                ToastUtils.show("请输入短信内容")
                return@setClickAction
            }
            // The layout caps the text at 70 characters, one SMS even in Chinese.
            SmsManager.getDefault().sendTextMessage(phone, null, content, null, null)
            ToastUtils.show("短信已发送")
            dismiss()
        }
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_sms_cancel)) {
            dismiss()
        }
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.85f
    }
}
