package com.xt.callshow.excellentcolor.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import app.util.SpUtils
import app.util.StatusBar
import app.util.ToastUtils

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_h5.*

class YCH5Activity : BaseActivity() {
    companion object {
        /**
         * Static, so it is shared by all instances and outlives any one activity. `finish()`
         * clears it.
         */
        private var webLoadCallBack: YCWebHelper.WebLoadCallBack?=null
        @JvmStatic
        fun setWebLoadCallBack(webLoadCallBack: YCWebHelper.WebLoadCallBack?){
            this.webLoadCallBack=webLoadCallBack
        }

    }
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    private var redirect_url :String? = null
    // Ensures the token is injected only once. The reload fires `onPageFinished` again, and
    // without this flag it would inject and reload forever.
    var isLoad :Boolean = false

    override fun setLayoutId(): Int {
        return R.layout.activity_h5
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    // Extras are read before `initViewsAndEvents` so that `mUrl` is set before loading. With no
    // extras, `mUrl` stays null and nothing loads.
    override fun initData() {
        val extras = intent.extras
        if (extras != null) {
            getBundleExtras(extras)
        }
        initViewsAndEvents()
    }

    fun getBundleExtras(extras: Bundle) {
        // A missing key gives an empty string, so `loadUrl` is skipped.
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
    }
    fun initViewsAndEvents() {
        StatusBar.setTopPadding(this, rl_top)
        StatusBar.setLightStatusBar(this, true)
        initWebView()
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl)
        }
        initLisenter()
    }
    //添加监听

    fun initLisenter(){
        iv_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * : 初始化WebView 添加监听
     */
    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Both clients are property initializers that run at construction, so they are already
        // non-null when `initData` reaches this line.
        webView.webViewClient = webClien
        webView.webChromeClient = webChomrClient
        settings.javaScriptCanOpenWindowsAutomatically = true
        // Uses a cached copy when one exists, even a stale one, and goes to the network only
        // otherwise.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.setSupportZoom(true)
        //将图片调整到适合webview的大小
        settings.useWideViewPort = true
        // 缩放至屏幕的大小
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //设置出现缩放工具
        settings.displayZoomControls = true
        settings.defaultFontSize = 12
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        }
        // Exposes this activity's `@JavascriptInterface` methods to page scripts as
        // `window.android`.
        webView.addJavascriptInterface(this, "android")
    }

    //返回js调用本地
    @JavascriptInterface
    fun goMain() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    val webChomrClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            tv_title.setText(title)
        }

    }
    val webClien = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (!isLoad) {
                    // Reads the token from default preferences and stores it under 'token' in
                    // localStorage, then reloads so the page's scripts can read it at startup. The
                    // first finish injects and reloads and sets `isLoad`; the second finish does
                    // nothing.
                    webView.evaluateJavascript("window.localStorage.setItem('token','" + SpUtils.getDefault().getString("token") + "');", null)
                    webView.reload()
                    isLoad = true
                }
            } else {
                webView.loadUrl("javascript:(function({window.localStorage.setItem('token','" + SpUtils.getDefault().getString("token") + "')})()")
                webView.reload()
            }
        }

        override fun onReceivedSslError(view: WebView?, sslErrorHandler: SslErrorHandler, error: SslError?) {
            // Any certificate error cancels the load, so the page is not shown.
            sslErrorHandler.cancel()
        }

        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            try {
                // The `redirect_url` query parameter is kept for `onResume`, and the same URL is
                // reloaded with a Referer header.
                if (url.startsWith("https://wx.tenpay.com/cgi-bin")) {
                    //微信H5支付
                    //获取支付完成后跳转地址
                    redirect_url = Uri.parse(url).getQueryParameter("redirect_url")
                    val extraHeaders = HashMap<String, String>()
                    extraHeaders["Referer"] = "https://app.example/"
                    webView.loadUrl(url, extraHeaders)
                } else if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    // If no app handles this scheme, `startActivity` throws. The catch then shows
                    // a toast and goes back.
                    startActivity(intent)
                } else {
                    webView.loadUrl(url)
                }
            } catch (e: Exception) {
                ToastUtils.show("检测到您还未安装微信")
                webView.goBack()
            }

            // Returning true means the WebView never navigates by itself; every load comes from
            // the branches above.
            return true
        } }
    //判断微信是否安装
    fun isWeixinAvilible(context: Context): Boolean {
        // Scans all installed packages and returns true on the first one whose name matches the
        // fixed string.
        val packageManager = context.packageManager
        // 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        webView.resumeTimers()
        webView.onResume()
        //H5支付完成后程序返回
        if (!TextUtils.isEmpty(redirect_url)) {
            webView.loadUrl(redirect_url)
            redirect_url = null
        }
    }
    override fun onDestroy() {
        super.onDestroy()
    try{
        // Any exception during teardown is ignored.
        webView.removeAllViews()
        webView.destroy()
    }catch (e: Exception){}
    }

    override fun finish() {
        super.finish()
        // Runs on every exit path, including the back button, the back key and `goMain`.
        webLoadCallBack=null
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the activity rather than stepping back through WebView history. The
            // event still goes on to `super`.
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
