/*
 * Splash screen. On each launch it stores the four agreement page urls in MMKV. If the user has
 * already agreed, it waits 3 s, opens MainActivity with CLEAR_TOP and finishes. Otherwise it shows
 * YCAgreementDialog: agreeing saves the flag, initialises Umeng and continues with the same delay,
 * while cancelling finishes the splash.
 */
package com.xt.callshow.excellentcolor.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import app.ui.AgreementStore
import app.util.MmkvUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.app.YCMyApplication
import com.xt.callshow.excellentcolor.ui.MainActivity
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

class SplashActivityZs : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {

    }

    private var index: Int = 0
    private val mHandler = Handler()

    /**
     * Posted by next() after 3000 ms. index stays at its initial value, 0.
     */
    private val mGoMainTask = Runnable {

        openHome(index)
    }

    private fun saveAgreementUrls() {
        MmkvUtils.put("privacy_agreement", "https://agreement.example/privacy.html")
        MmkvUtils.put("user_agreement", "https://agreement.example/user.html")
        MmkvUtils.put("sdk_list_agreement", "https://agreement.example/sdk_list.html")
        MmkvUtils.put("detailed_list_agreement", "https://agreement.example/detailed_list.html")
    }

    /**
     * Finishing makes the splash leave the back stack once MainActivity is started.
     */
    private fun openHome(index: Int) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        saveAgreementUrls()
        if (AgreementStore.instance.isAgreed) {
            next()
        } else {
            YCAgreementDialog.showAgreementDialog(this, object : YCAgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    AgreementStore.instance.isAgreed = true
                    (YCMyApplication.contextHolder.context as YCMyApplication).initUmeng()
                    next()
                }

                override fun onDelay() {
                    finish()
                }

            })
        }
    }

    fun next() {
        mHandler.postDelayed(mGoMainTask, 3000)
    }

    /**
     * Drops the pending task, so a destroyed splash does not start MainActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * The back key is swallowed, so the splash cannot be left during the delay. event is read with
     * !!.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (event!!.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }
}
