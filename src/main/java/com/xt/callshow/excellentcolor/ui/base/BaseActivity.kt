/*
 * Sets up every subclass screen in a fixed order: app theme, the subclass layout, portrait lock,
 * registration in ActivityStack, white light status bar, then initView followed by initData. The
 * activity leaves ActivityStack in onDestroy. One progress dialog fragment is created lazily and
 * reused.
 */
package com.xt.callshow.excellentcolor.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.statusbar.StatusBarHelper
import app.util.ActivityStack
import com.xt.callshow.excellentcolor.ui.ProgressDialogFragment
import com.xt.callshow.excellentcolor.R

/**
 * 活动根类, 封装各活动通用方法
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created on the first showProgressDialog call; both dialog methods check isInitialized before
     * using it.
     */
    private lateinit var progressDialogFragment: ProgressDialogFragment

    /**
     * 定义内容布局id
     *
     * @return 内容布局id
     */
    abstract fun setLayoutId(): Int

    /**
     * Activity获取相关数据入口
     */
    abstract fun initData()

    /**
     * Activity初始化操作入口
     *
     * @param savedInstanceState Bundle对象
     */
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * Activity创建回调
     *
     * @param savedInstanceState Bundle对象
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the window is built with it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // The layout is inflated before initActivity, so initView can look up views.
        setContentView(setLayoutId())

        // Any exception from forcing portrait is ignored, so creation still goes on.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (ex: Exception) {
        }

        // 添加Activity到堆栈
        ActivityStack.getInstance().push(this)
        initImmersionBar()
        //Activity初始化
        initActivity(savedInstanceState)
    }

    /**
     * Subclasses may override this to change the order; by default views come before data.
     */
    open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    /**
     * Activity销毁回调
     */
    override fun onDestroy() {
        super.onDestroy()

        // This matches the push in onCreate.
        ActivityStack.getInstance().removeActivity(this)
    }

    /**
     * 初始化沉浸式
     */
    open fun initImmersionBar() {
        //设置共同沉浸式样式
        StatusBarHelper.of(this).apply {
            setLight(true)
            statusBarColor(R.color.white)
            init()
        }
    }

    fun showProgressDialog(resId: Int) {
        if (!::progressDialogFragment.isInitialized) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        // The isAdded check keeps repeated calls from adding the same fragment twice.
        if (!progressDialogFragment.isAdded) {
            progressDialogFragment.show(supportFragmentManager, resId, false)
        }
    }

    fun dismissProgressDialog() {
        if (::progressDialogFragment.isInitialized) {
            if (progressDialogFragment.isVisible) {
                // dismissAllowingStateLoss still works after the activity state has been saved.
                progressDialogFragment.dismissAllowingStateLoss()
            }
        }
    }
}
