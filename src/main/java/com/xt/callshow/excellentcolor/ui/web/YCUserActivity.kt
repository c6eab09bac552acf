/*
 * Shows one agreement page in a WebView, chosen by the "url" extra, which serves as a key into
 * values stored with MmkvUtils rather than as an address. onCreate sets the layout, portrait
 * orientation and status bar, then initData reads the extras and initViewsAndEvents configures the
 * WebView. With type 0, or when the stored address for the key is empty, getAgreementList fetches
 * the agreement config and stores each address under its key; loadWebView then loads the stored
 * address or a fixed error address. With any other type and a stored address, that address loads
 * directly without a request.
 */
package com.xt.callshow.excellentcolor.ui.web

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import app.statusbar.StatusBarHelper

import app.util.ActivityStack
import app.util.MmkvUtils
import app.util.StatusBar

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.NEW_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class YCUserActivity : AppCompatActivity() {

      /**
       * Each title the page reports overwrites tv_title, so the header follows the loaded
       * document, not the title extra.
       */
      val webChomrClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.text = title
        }
    }
      /**
       * Having a WebViewClient set keeps link navigation inside this WebView instead of asking the
       * system for another app to open it.
       */
      val webClien = object : WebViewClient() {

    }

    /**
     * The coroutine belongs to lifecycleScope, so it is cancelled when the activity is destroyed.
     */
    private fun getAgreementList() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val api = YCommonRetrofitClient(NEW_URL).getService()
                val response = api.getAgreementConfig()
                // Only a 200 code with non-null data stores anything; a null item or a type other
                // than 1, 2, 7 or 8 is skipped, and when two items share a type the later one's
                // address wins.
                if (response.code == 200 && response.data != null) {
                    for (item in response.data!!) {
                        // Type 1 goes to "privacy_agreement", 2 to "user_agreement", 7 to
                        // "sdk_list_agreement", 8 to "detailed_list_agreement"; these keys match
                        // the branches of loadWebView.
                        if (item?.protocolType == 1) {
                            MmkvUtils.put(
                                "privacy_agreement", item.protocolUrl
                            )
                        }
                        if (item?.protocolType == 2) {
                            MmkvUtils.put(
                                "user_agreement", item.protocolUrl
                            )
                        }
                        if (item?.protocolType == 7) {
                            MmkvUtils.put(
                                "sdk_list_agreement", item.protocolUrl
                            )
                        }
                        if (item?.protocolType == 8) {
                            MmkvUtils.put(
                                "detailed_list_agreement", item.protocolUrl
                            )
                        }
                    }
                }
                // Runs after a non-200 or empty response too, falling back to addresses stored by
                // an earlier fetch.
                loadWebView()
            } catch (e: Exception) {
                // A failed request still falls back to URLs stored by an earlier fetch. A request
                // cancelled because the screen was destroyed loads nothing.
                if (isActive) loadWebView()
            }
        }
    }

    /**
     * For a known key, a non-empty stored address is loaded; an empty or missing value loads the
     * error address. Any other key, such as the empty default from getBundleExtras, also lands on
     * the error address.
     */
    private fun loadWebView( ) {
        when (mUrl) {
            "user_agreement" -> {
                if (MmkvUtils.getString("user_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString(
                        "user_agreement"
                    ))
                }
            }

            "privacy_agreement" -> {
                if (MmkvUtils.getString("privacy_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString(
                        "privacy_agreement"
                    ))
                }
            }

            "sdk_list_agreement" -> {
                if (MmkvUtils.getString("sdk_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString(
                        "sdk_list_agreement"
                    ))
                }
            }

            "detailed_list_agreement" -> {
                if (MmkvUtils.getString("detailed_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString(
                        "detailed_list_agreement"
                    ))
                }
            }

            else -> {
                findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
            }
        }
    }

    /**
     * Holds a storage key such as "privacy_agreement", compared against the literal keys in
     * loadWebView and initViewsAndEvents.
     */
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    /**
     * 0 forces a fresh fetch on every opening; any other value reuses a stored address when one
     * exists.
     */
    private var mType: Int = 0

    /**
     * Both clients and the settings must be in place before the first loadUrl, which is why
     * initViewsAndEvents calls this before loading.
     */
    @SuppressLint("JavascriptInterface") private fun initWebView() {
        val webSettings: WebSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true

        findViewById<WebView>(R.id.webView).webViewClient = webClien

        findViewById<WebView>(R.id.webView).webChromeClient = webChomrClient


        //设置不缓存
        // Bypasses the cache so reopening shows the current agreement text.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //设置支持缩放
        webSettings.setSupportZoom(true)
        // A wide viewport combined with single-column layout fits agreement text to the screen
        // width.
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        webSettings.displayZoomControls = true
        webSettings.defaultFontSize = 12

    }

    /**
     * Missing extras fall back to "" and 0, so initViewsAndEvents fetches and loadWebView ends on
     * the error address.
     */
    fun  getBundleExtras(extras: Bundle) {
        this.mUrl = extras.getString(YCWebHelper.ARG_URL, "")
        this.mInitTitle = extras.getString(YCWebHelper.ARG_TITLE, "")
        this.mType = extras.getInt(YCWebHelper.ARG_TYPE, 0)
    }

    /**
     * Without any extras the fields stay null and 0, giving the same fetch-then-error path as
     * empty extras.
     */
    fun initData() {
        val extras = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()
    }



    fun initImmersionBar() {
        StatusBarHelper.of(this).apply {
            setLight(true)
            statusBarColor(R.color.color_web_top)
            init()
        }
    }

    fun initLisenter() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    fun initViewsAndEvents() {
        StatusBar.setTopPadding(this,
            findViewById<RelativeLayout>(R.id.rl_top)
        )
        StatusBar.setLightStatusBar(this, true)

        initWebView()


        // For example, type 0 with "user_agreement" always requests the config, even when an
        // address is already stored.
        if (mType == 0) {

            getAgreementList()

        } else {
            // A nonzero type with an unknown key matches no branch, so nothing loads and no
            // request is made.
            when (mUrl) {
                "user_agreement" -> {
                    if (MmkvUtils.getString("user_agreement").isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString(
                            "user_agreement"
                        ))
                    }
                }

                "privacy_agreement" -> {
                    if (MmkvUtils.getString("privacy_agreement").isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString(
                            "privacy_agreement"
                        ))
                    }
                }

                "sdk_list_agreement" -> {
                    if (MmkvUtils.getString("sdk_list_agreement").isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString(
                            "sdk_list_agreement"
                        ))
                    }
                }

                "detailed_list_agreement" -> {
                    if (MmkvUtils.getString("detailed_list_agreement").isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString(
                            "detailed_list_agreement"
                        ))
                    }
                }

            }
        }



        // Registered after loading starts; the back arrow simply finishes the activity.
        initLisenter()

    }

    fun setLayoutId(): Int {
        return R.layout.activity_yc_user
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
            //设置竖屏的时候可能会crash
        }
        // Registers this screen in the shared ActivityStack.
        ActivityStack.getInstance().push(this)

        initImmersionBar()

        // Must run after setContentView, since it looks up tv_title, rl_top, webView and iv_back.
        initData()

    }
    /**
     * Child views are removed before destroy; any exception from tearing down the WebView is
     * ignored so destruction completes.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            findViewById<WebView>(R.id.webView)?.removeAllViews()
            findViewById<WebView>(R.id.webView)?.destroy()
        } catch (e: Exception) {
        }
    }

    /**
     * The back key finishes the screen instead of stepping back through the WebView's history, and
     * the event is still passed to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers acts on every WebView in the process, not only this one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
    }
}
