/*
 * Collects one line of text from the user, either a caller name or a caller number depending on
 * type, and passes it to a registered Linstener. init relabels the shared et_name field for the
 * chosen type and strips spaces as they are entered. On confirm it rejects an empty value with a
 * toast; otherwise it calls onSure and dismisses the dialog.
 */
package com.xt.callshow.excellentcolor.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.ui.ViewUtils
import app.util.StringUtils
import app.util.ToastUtils
import com.xt.callshow.excellentcolor.R

class YCPhoneInfroDialog(val activity: Activity, val type: Int = 0) : YCBaseDialog(activity) {

    override fun init() {
        // Type 0 limits input to 8 characters of plain text and type 1 to 11 digits; any other
        // type keeps the layout's own label, hint and limits.
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_input).setText("来电人")
                findViewById<EditText>(R.id.et_name).setHint("请输入来电人")
                findViewById<EditText>(R.id.et_name).filters = arrayOf(InputFilter.LengthFilter(8))
                findViewById<EditText>(R.id.et_name).inputType = InputType.TYPE_CLASS_TEXT
            }
            1 -> {
                findViewById<TextView>(R.id.tv_input).setText("来电号码")
                findViewById<EditText>(R.id.et_name).setHint("请输入来电号码")
                findViewById<EditText>(R.id.et_name).filters = arrayOf(InputFilter.LengthFilter(11))
                findViewById<EditText>(R.id.et_name).inputType = InputType.TYPE_CLASS_NUMBER
            }
        }

        findViewById<EditText>(R.id.et_name)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                // Removes any spaces typed or pasted into the field
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Splitting on spaces and rejoining drops every space, so "a b c" becomes
                    // "abc". The setText call fires this watcher again, but the new text has no
                    // space, so the second pass does nothing.
                    if (s.toString().contains(" ")) {
                        val parts = s?.toString()?.split(" ")
                        val joined = StringBuffer()
                        for (i in 0..<parts?.size!!) {
                            joined.append(parts?.get(i))
                        }
                        findViewById<EditText>(R.id.et_name)?.setText(joined.toString())
                        // The cursor goes to the offset where the change began, measured in the
                        // text before the spaces were removed.
                        findViewById<EditText>(R.id.et_name)?.setSelection(start)
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_sure)) {
            // Only types 0 and 1 stop on empty input; for any other type an empty string still
            // reaches onSure.
            if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_name).text.toString())) {
                when (type) {
                    0 -> {
                        ToastUtils.show("请输入来电人!")
                        return@setClickAction
                    }

                    1 -> {
                        ToastUtils.show("请输入来电号码!")
                        return@setClickAction
                    }
                }
            }
            // With no listener registered, confirming only closes the dialog.
            mLinstener?.onSure(findViewById<EditText>(R.id.et_name).text.toString())
            dismiss()
        }
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_phone_infro
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1.00F
    }


    private var mLinstener: Linstener? = null

    interface Linstener {
        fun onSure(name: String)
    }

    fun setSureListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    /**
     * Input filter that turns a typed text exactly equal to one space into an empty string and
     * returns null otherwise, which keeps the input unchanged.
     */
    class SpaceFilter: InputFilter {

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            return if (source == " ") {
                ""
            } else null
        }
    }
}
