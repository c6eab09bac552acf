/*
 * Collects a feedback message and a phone entry, tags them with a category picked from a radio
 * group, and hands them to FeedbackViewModel for sending. initView wires the listeners. The radio
 * listener keeps feedbackType in step with the checked button, and the commit click reads that
 * field when it builds a FeedbackBean. startObserve subscribes to the view model's result text, so
 * a reply shows as a toast and closes the screen. A dialog built lazily in showContact lets the
 * user copy a fixed contact text.
 */
package com.xt.callshow.excellentcolor.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import app.util.AppUtils
import app.util.DeviceUtils
import app.util.EmptyCheckUtils
import app.util.StatusBar
import app.util.ToastUtils

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.FeedbackBean
import com.xt.callshow.excellentcolor.ui.base.BaseVMActivity
import com.xt.callshow.excellentcolor.vm.FeedbackViewModel

import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class YCFeedbackActivity : BaseVMActivity<FeedbackViewModel>() {
    /**
     * Created on the first call and reused after that. Each call to showContact sets its content
     * view again and rebinds the close and copy buttons on the new views.
     */
    private var mDialog: Dialog? = null
    /**
     * Opened from the tv_lxkf click. Tapping outside the dialog or on the close icon dismisses it.
     * The copy button puts the fixed plain text on the system clipboard under the label "Label"
     * and confirms with a toast.
     */
    private fun showContact() {
        if (mDialog == null) mDialog = Dialog(this, R.style.Theme_dialog)
        mDialog!!.setContentView(R.layout.dialog_contact)
        mDialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { v: View? -> mDialog!!.dismiss() }
        mDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener(View.OnClickListener { v: View? ->
            //获取剪贴板管理器：
            val cm =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", "100200300")
            cm.setPrimaryClip(mClipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        })
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    /**
     * Category code sent as FeedbackBean.feedbackType: 1 for rb_jy, 2 for rb_ts, 3 for rb_gz and
     * 99 for rb_qt. It starts at 1, so a submit made before any check change is sent as category
     * 1.
     */
    var feedbackType = 1
    override fun setLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    /**
     * Nothing is loaded ahead of the view; all setup happens in initView.
     */
    override fun initData() {}
    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBar.setLightStatusBar(this)
        val tv_back_title = findViewById<TextView>(R.id.tv_title)
        tv_back_title.text = "意见反馈"
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#333436"))
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })

        val et_idea = findViewById<EditText>(R.id.et_idea)
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Fires on every change while the text is at 200 characters, the cap that the
                // layout's maxLength sets on et_idea. It only shows a toast.
                if (et_idea.text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        val et_phone = findViewById<EditText>(R.id.et_phone)
        // This watcher does nothing; the phone entry is checked only when commit is clicked.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        findViewById<RadioGroup>(R.id.rg_feedback)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                // Each branch sets the code and then recolors all four buttons: the checked one
                // gets colorAccent and the other three get xt_c333436, so only one stands out at a
                // time. For example, checking rb_ts sets feedbackType to 2 and turns only rb_ts to
                // the accent color.
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    when (checkedId) {
                        R.id.rb_gz -> {
                            feedbackType = 3
                            var rb_jy = findViewById<RadioButton>(R.id.rb_jy)
                            rb_jy.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_ts = findViewById<RadioButton>(R.id.rb_ts)
                            rb_ts.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_gz = findViewById<RadioButton>(R.id.rb_gz)
                            rb_gz.textColor = resources.getColor(R.color.colorAccent)
                            var rb_qt = findViewById<RadioButton>(R.id.rb_qt)
                            rb_qt.textColor = resources.getColor(R.color.xt_c333436)
                        }
                        R.id.rb_ts -> {
                            feedbackType = 2
                            var rb_jy = findViewById<RadioButton>(R.id.rb_jy)
                            rb_jy.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_ts = findViewById<RadioButton>(R.id.rb_ts)
                            rb_ts.textColor = resources.getColor(R.color.colorAccent)
                            var rb_gz = findViewById<RadioButton>(R.id.rb_gz)
                            rb_gz.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_qt = findViewById<RadioButton>(R.id.rb_qt)
                            rb_qt.textColor = resources.getColor(R.color.xt_c333436)
                        }
                        R.id.rb_jy -> {
                            feedbackType = 1
                            var rb_jy = findViewById<RadioButton>(R.id.rb_jy)
                            rb_jy.textColor = resources.getColor(R.color.colorAccent)
                            var rb_ts = findViewById<RadioButton>(R.id.rb_ts)
                            rb_ts.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_gz = findViewById<RadioButton>(R.id.rb_gz)
                            rb_gz.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_qt = findViewById<RadioButton>(R.id.rb_qt)
                            rb_qt.textColor = resources.getColor(R.color.xt_c333436)
                        }
                        R.id.rb_qt -> {
                            feedbackType = 99
                            var rb_jy = findViewById<RadioButton>(R.id.rb_jy)
                            rb_jy.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_ts = findViewById<RadioButton>(R.id.rb_ts)
                            rb_ts.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_gz = findViewById<RadioButton>(R.id.rb_gz)
                            rb_gz.textColor = resources.getColor(R.color.xt_c333436)
                            var rb_qt = findViewById<RadioButton>(R.id.rb_qt)
                            rb_qt.textColor = resources.getColor(R.color.colorAccent)
                        }
                    }
                }

            })
        // Replaces the back icon with icon_cha. The listener set on the next line replaces the one
        // set earlier on the same view, and both listeners call finish.
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.icon_cha)
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val et_phone = findViewById<EditText>(R.id.et_phone)
                // Checks the length of the raw text before any trimming. An entry of eleven spaces
                // passes here but then fails the emptiness check below, because trimming leaves it
                // empty. An entry of ten digits stops here with the phone-number toast.
                if (et_phone.text.toString().length != 11) {
                    ToastUtils.show("请输入正确的手机号码")
                    return
                }
                val et_idea = findViewById<EditText>(R.id.et_idea)
                // The trim removes every character whose code is at or below the space character
                // from both ends, so leading and trailing spaces and control characters are
                // dropped. This happens before the empty checks and again when the bean is filled.
                // All three failure branches show the same message about empty content or contact.
                if (!EmptyCheckUtils.isNullOrEmpty(et_idea.text.toString().trim { it <= ' ' })) {
                    if (!EmptyCheckUtils.isNullOrEmpty(et_phone.text.toString().trim { it <= ' ' })) {
                        if (et_phone.text.toString().length == 11) {
                            // The bean carries the source tag "ycls", the app version name, the
                            // device id, the trimmed message and contact, and the category chosen
                            // at the moment of the click. The view model sends it and reports back
                            // through feedbackResult, which startObserve listens to.
                            val feedbackBean = FeedbackBean()
                            feedbackBean.appSource = "ycls"
                            feedbackBean.appVersion = AppUtils.getVersionName()
                            feedbackBean.deviceId = DeviceUtils.getUdid()
                            feedbackBean.content = et_idea.text.toString().trim { it <= ' ' }
                            feedbackBean.contactInformation = et_phone.text.toString().trim { it <= ' ' }
                            feedbackBean.feedbackType = feedbackType
                            mViewModel.getFeedback(feedbackBean)
                        } else {
                            ToastUtils.show("反馈内容或者联系人不能为空")
                        }
                    } else {
                        ToastUtils.show("反馈内容或者联系人不能为空")
                    }
                } else {
                    ToastUtils.show("反馈内容或者联系人不能为空")
                }
            }
        })
        // Opens the contact dialog. Repeated taps reuse the same Dialog instance.
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener(View.OnClickListener {
            showContact()
        })
    }

    /**
     * Resolves the view model through Koin's getViewModel, with no qualifier and no parameters.
     */
    override fun initVM(): FeedbackViewModel {
        return getViewModel(FeedbackViewModel::class, null, null)
    }

    override fun startObserve() {
        // Every emitted value, including null, is shown as a toast and then the activity finishes.
        // The text is not inspected, so any reply from the view model ends the screen.
        mViewModel.feedbackResult.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                ToastUtils.show(t)
                finish()
            }
        })
    }
}
