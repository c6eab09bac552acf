/*
 * Shows a full-screen translucent dialog that explains one of two permissions, chosen by `code`
 * ("0" or "1"). `show()` displays it only if that code has not already been dismissed on this
 * instance, and `dismiss()` records that. Text is filled in after the dialog is first shown, once
 * `onCreate` has set the layout.
 */
package com.xt.callshow.excellentcolor.ui.splash

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import com.xt.callshow.excellentcolor.R
import kotlinx.android.synthetic.main.dialog_permission.*

class YCPermissionDialog (context: Context, code: String?): Dialog(context) {
    // Set by `dismiss()` when `code` is "0", and `isDismiss1` when it is "1". Once set, `show()`
    // for that code does nothing on this instance.
    var isDismiss :Boolean = false
    var isDismiss1 :Boolean = false
    var code: String? = "0"

    init {
        this.code = code
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        // Half-transparent black behind the content, with the window stretched to fill the screen.
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(MATCH_PARENT,
                MATCH_PARENT)
    }
    private fun initView(){
        when (code) {
            "0" -> {
                tv_permission_name.setText("设备权限")
                tv_permission_content.setText("用于识别设备，进行设备安全保障等功能")
            }
            "1" -> {
                tv_permission_name.setText("存储权限")
                tv_permission_content.setText("用于缓存图片，存储相关必要信息")
            }
        }
    }
    override fun show() {
        Log.e("Permissdialog", "show:"+System.currentTimeMillis() + " code = " + code)
        // Any `code` other than "0" or "1" never shows the dialog.
        when (code) {
            "0" -> {
                if (!isDismiss) {
                    super.show()
                    // Runs after `super.show()` because the first show triggers `onCreate`, which
                    // sets the layout that holds these views.
                    initView()

                }
            }
            "1" -> {
                if (!isDismiss1) {
                    super.show()
                    initView()
                }
            }
        }
    }

    override fun dismiss() {
        Log.e("Permissdialog", "dismiss:" + System.currentTimeMillis() + " code = " + code)
        when (code) {
            "0" -> {
                isDismiss = true
            }
            "1" -> {
                isDismiss1 = true }
        }
        super.dismiss()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key finishes the owner activity if one is set, and returning true consumes
            // every key.
            ownerActivity?.finish()
        }
        return true
    }
}
