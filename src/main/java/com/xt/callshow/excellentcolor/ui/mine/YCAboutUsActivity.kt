/*
 * About screen that sets a fixed title, shows the app version under a leading V and closes when
 * the back icon is tapped.
 */
package com.xt.callshow.excellentcolor.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView

import app.util.AppUtils
import app.util.StatusBar

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

/**
 * 关于我们
 */
class YCAboutUsActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_yc_about_us
    }

    override fun initData() {
        StatusBar.setTopPadding(this, findViewById(R.id.rl_top))
        StatusBar.setLightStatusBar(this, true)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version label is "V" followed by the version name, so a version name of 1.2.0 is
        // shown as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + AppUtils.getVersionName()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }
}
