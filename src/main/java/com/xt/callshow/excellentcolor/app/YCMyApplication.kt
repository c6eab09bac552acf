package com.xt.callshow.excellentcolor.app

import android.app.Application
import android.content.Context
import app.ui.AgreementStore
import app.util.ChannelUtils
import app.viewmodel.config.configs
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class YCMyApplication : Application() {

    /**
     * Holds the application context for code that has none at hand.
     */
    class ContextHolder {
        var context: Context? = null
    }

    companion object {
        @JvmField
        val contextHolder = ContextHolder()

        private lateinit var app: YCMyApplication

        fun getContext(): Context = app

        fun getApp(): YCMyApplication = app

        private const val UMENG_APP_KEY = "YOUR_APP_KEY"
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        contextHolder.context = this
        MMKV.initialize(this)
        // Only one Koin container per process: a new Application (as under test) replaces the old one.
        stopKoin()
        startKoin {
            androidContext(this@YCMyApplication)
            modules(configs)
        }
        // At first launch the splash screen calls initUmeng() once the user agrees.
        if (AgreementStore.isAgreed) {
            initUmeng()
        }
    }

    /**
     * Starts Umeng analytics; runs only after the user has agreed to the privacy policy.
     */
    fun initUmeng() {
        UMConfigure.init(this, UMENG_APP_KEY, ChannelUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
