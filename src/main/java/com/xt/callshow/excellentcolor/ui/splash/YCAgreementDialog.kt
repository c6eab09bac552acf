/*
 * Consent dialog shown before first use. It shows a title with the app name and a text with two
 * underlined, clickable links, which open the privacy and user agreement pages through
 * YCWebHelper.showWeb1. Those calls pass the same names that SplashActivityZs stores the urls
 * under. The agree and cancel buttons report to an AgreementCallBack and then dismiss. Outside
 * touches do not cancel it, and any key press finishes the owner activity on back.
 * showAgreementDialog wires the callback and owner before showing.
 */
package com.xt.callshow.excellentcolor.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.ui.web.YCWebHelper
import com.xt.callshow.excellentcolor.util.SpanUtils

class YCAgreementDialog : Dialog {

    /**
     * Must be set before a button is tapped; both button handlers read it with !!.
     */
    private var mCallBack: AgreementCallBack? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    private fun initView() {
        val title = findViewById<TextView>(R.id.tv_title)
        title.text = "欢迎使用${context.getString(R.string.app_name)}"
        val agreement = findViewById<TextView>(R.id.tv_agreement) //隐私政策
        // A transparent highlight keeps a tapped link from flashing a background.
        agreement.highlightColor = Color.TRANSPARENT
        // Builds the notice from three plain segments and two link segments. Each link's
        // updateDrawState repaints its colour and underline.
        val span = SpanUtils.with(agreement)
        span.append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
                .append("《隐私政策》")
                .setForegroundColor(Color.parseColor("#48C9E6"))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Helper.showPrivacy(context)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#48C9E6")
                        ds.isUnderlineText = true
                    }
                }).append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Helper.showAgreement(context)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#48C9E6")
                        ds.isUnderlineText = true
                    }
                }).append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。").create()
        // Cancel lets the callback decide what happens next, then dismisses the dialog so a
        // finishing owner leaves no window behind. Both buttons need a non-null callback from
        // setCallBack.
        findViewById<View>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCallBack!!.onDelay()
                dismiss()
            }
        })
        findViewById<View>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCallBack!!.onAgree()
                dismiss()
            }
        })
    }

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features once content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement)
        setCanceledOnTouchOutside(false)
        // The transparent background lets the layout's own shape show, and the window spans the
        // full screen width.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    /**
     * Every key is consumed. Back also finishes the owner activity, which is set by
     * showAgreementDialog, so the dialog cannot be dismissed without a choice.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    object Helper {

        fun showAgreement(context: Context) {
            YCWebHelper.showWeb1(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            YCWebHelper.showWeb1(context, "privacy_agreement", "隐私协议", 1)
        }

    }

    /**
     * onAgree fires on the agree button and onDelay on cancel, each just before dismiss.
     */
    interface AgreementCallBack {

        fun onAgree()

        fun onDelay()
    }

    fun setCallBack(callBack: AgreementCallBack?) {
        mCallBack = callBack
    }

    companion object {
        //弹窗处理
        fun showAgreementDialog(activity: Activity?, back: AgreementCallBack?) {
            val ad = if (activity != null) YCAgreementDialog(activity) else null
            if (ad != null) {
                ad.setCallBack(back)
                ad.setOwnerActivity(activity!!)
                ad.show()
            }
        }
    }

}
