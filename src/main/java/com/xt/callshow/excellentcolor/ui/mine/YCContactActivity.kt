/*
 * Contact screen: tapping the qqfz view copies a fixed text to the clipboard and confirms with a
 * short toast. initView adjusts the top bar with StatusBar and makes the back icon close the
 * screen.
 */
package com.xt.callshow.excellentcolor.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import app.ui.ViewUtils
import app.util.StatusBar

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

/**
 * 联系方式
 */
class YCContactActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_yc_contact
    }

    override fun initData() {
            // The copy runs only when the view is tapped, not when the screen opens.
            ViewUtils.setClickAction(findViewById<TextView>(R.id.qqfz)) {
                    val clipboard:ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager;
                    // A plain-text clip labelled Label; setPrimaryClip replaces whatever the
                    // clipboard held before.
                    val clip:ClipData = ClipData.newPlainText("Label","123456789")
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(application,"复制成功",Toast.LENGTH_SHORT).show()
            }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(
            this,
            findViewById(R.id.rl_contact_top)
        )
        StatusBar.setLightStatusBar(this, true)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }
}
