package com.xt.callshow.excellentcolor.ui.base

import android.os.Bundle
import com.xt.callshow.excellentcolor.vm.BaseViewModel

/**
 * Activity with a view model: mViewModel is created by initVM() and observed by startObserve()
 * before initView() runs.
 */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.initActivity(savedInstanceState)
    }
}
