/*
 * Robolectric tests walk through the personal-center pages, the web pages, call history, settings
 * and several dialogs against the shared StandInServer. They check which intents each row starts,
 * what ends up in MmkvUtils and SpUtils, and which toasts and dialogs appear. The top-level
 * helpers build activities, click and then idle the main looper, and poll for answers that arrive
 * from network threads; MineRulesTest uses them too, along with seedHistory. setUp points the
 * RxJava computation scheduler at a TestScheduler and tearDown resets it, so clicks separated by
 * later() get past a throttle that would otherwise drop them.
 */
package com.xt.callshow.excellentcolor.mine

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TextAdapter
import app.util.MmkvUtils
import app.util.SpUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCDeleteCacheDialog
import com.xt.callshow.excellentcolor.dialog.YCFxVersionDialog
import com.xt.callshow.excellentcolor.dialog.YCToShowDialog
import com.xt.callshow.excellentcolor.phonecall.LocalVideoListActivity
import com.xt.callshow.excellentcolor.ui.mine.*
import com.xt.callshow.excellentcolor.ui.splash.YCPermissionDialog
import com.xt.callshow.excellentcolor.ui.web.YCH5Activity
import com.xt.callshow.excellentcolor.ui.web.YCUserActivity
import com.xt.callshow.excellentcolor.view.roundview.RoundConstraintLayout
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import standin.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit

/** Idles the main looper until [done] holds (network answers arrive from other threads). */
internal fun waitUntil(done: () -> Boolean) {
    // Gives up after 10 s. Each round drains queued main-looper work, checks the condition, then
    // sleeps 20 ms so background threads can post their results before the next round.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    // Reached only when the deadline passes, so a condition that never holds fails the test
    // instead of hanging it.
    fail("condition not reached")
}

/**
 * setup() runs create, start, post-create, resume and visible, so the returned activity is laid
 * out and ready for clicks.
 */
internal fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/**
 * Idling after the click runs any work the click handler posted to the main looper before the
 * caller inspects the results.
 */
internal fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Each call pops the next started activity, so repeated calls read intents in launch order and an
 * intent is never seen twice.
 */
internal fun Activity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

/**
 * Reads the first item of the primary clip; the !! fails the test when nothing was copied.
 */
internal fun clip(ctx: Context) =
    (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    // Time on this scheduler moves only when later() advances it, which makes throttled clicks
    // deterministic.
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        // The 2 s click throttle (RxBinding throttleFirst) runs on this clock.
        RxJavaHooks.setOnComputationScheduler { clock }
        StandInServer.startShared()
    }

    @After
    fun tearDown() = RxJavaHooks.reset()

    // Three seconds is more than the 2 s throttle window, so the next click on the same view is
    // accepted.
    private fun later() = clock.advanceTimeBy(3, TimeUnit.SECONDS)

    @Test
    fun j26_settingsMenuOpensEachPage() {
        val menu = start(YCMineSettingActivity::class.java)
        // Each settings row must start exactly this activity; the map's entry order fixes the
        // order of clicks and of popped intents.
        val pages = mapOf(
            R.id.rl_call_show to YCCallHistoryActivity::class.java, R.id.rl_setting to YCMineActivity::class.java,
            R.id.rl_gywm to YCAboutUsActivity::class.java, R.id.rl_lxkf_mine to YCContactActivity::class.java,
            R.id.rl_yjfk_mine to YCFeedbackActivity::class.java
        )
        for ((row, page) in pages) {
            menu.click(row)
            assertEquals(page.name, menu.nextStarted().component!!.className)
        }
        // Every agreement row opens YCUserActivity, passing its storage key rather than a URL in
        // the "url" extra, along with type 1.
        val keys = mapOf(
            R.id.rl_xy to "user_agreement", R.id.rl_ys to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement"
        )
        for ((row, key) in keys) {
            menu.click(row)
            val web = menu.nextStarted()
            assertEquals(YCUserActivity::class.java.name, web.component!!.className)
            assertEquals(key, web.getStringExtra("url"))
            assertEquals(1, web.getIntExtra("type", 0))
        }
        // With both storage permissions granted, the local-video row goes straight to its page,
        // which is started asynchronously, hence the waitUntil.
        shadowOf(menu.application).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        menu.click(R.id.rl_set_local)
        waitUntil { shadowOf(menu).peekNextStartedActivity() != null }
        assertEquals(LocalVideoListActivity::class.java.name, menu.nextStarted().component!!.className)
        // Back finishes the menu itself instead of starting anything.
        menu.click(R.id.iv_back)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun j27_agreementPageFetchesStoresAndLoads_h5PageBridge() {
        // An empty stored value forces the page to fetch the agreement URLs from the server before
        // it loads anything.
        MmkvUtils.put("privacy_agreement", "")
        val intent = Intent().putExtra("url", "privacy_agreement").putExtra("title", "隐私协议").putExtra("type", 1)
        val page = start(YCUserActivity::class.java, intent)
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        waitUntil { web.lastLoadedUrl != null }
        assertTrue(web.lastLoadedUrl.endsWith("page/privacy.html"))
        // The fetched URL is written back under the same key, and the same fetch also fills the
        // user and detailed-list keys.
        assertEquals(web.lastLoadedUrl, MmkvUtils.getString("privacy_agreement"))
        assertTrue(MmkvUtils.getString("user_agreement").endsWith("page/user.html"))
        assertTrue(MmkvUtils.getString("detailed_list_agreement").endsWith("page/detailed.html"))
        // Firing the chrome client's title callback by hand shows that the page title replaces the
        // title from the intent extra.
        web.webChromeClient.onReceivedTitle(page.findViewById(R.id.webView), "隐私政策")
        assertEquals("隐私政策", page.text(R.id.tv_title))
        // A stored URL is loaded at once, without a fetch.
        MmkvUtils.put("user_agreement", "https://stored.example/user.html")
        intent.putExtra("url", "user_agreement")
        val stored = start(YCUserActivity::class.java, intent)
        assertEquals("https://stored.example/user.html", shadowOf(stored.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // The page injects the token saved here into the web page's storage after the load
        // finishes.
        SpUtils.getDefault().putString("token", "tk42")
        val h5 = Robolectric.buildActivity(YCH5Activity::class.java, Intent().putExtra("url", "https://h5.example/a")).setup()
        val webView = h5.get().findViewById<WebView>(R.id.webView)
        val h5web = shadowOf(webView)
        assertEquals("https://h5.example/a", h5web.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        // Two finish callbacks but only one reload: the token injection reloads the page only on
        // its first completion.
        h5web.webViewClient.onPageFinished(webView, "https://h5.example/a")
        h5web.webViewClient.onPageFinished(webView, "https://h5.example/a")
        assertTrue(h5web.lastEvaluatedJavascript.contains("setItem('token','tk42')"))
        assertEquals(1, h5web.reloadInvocations)
        // The client takes over a payment URL, loads it with an app Referer header, and loads the
        // decoded redirect_url once the activity resumes.
        val pay = "https://wx.tenpay.com/cgi-bin/pay?redirect_url=https%3A%2F%2Fh5.example%2Fdone"
        assertTrue(h5web.webViewClient.shouldOverrideUrlLoading(webView, pay))
        assertEquals(pay, h5web.lastLoadedUrl)
        assertEquals("https://app.example/", h5web.lastAdditionalHttpHeaders["Referer"])
        h5.pause().resume()
        assertEquals("https://h5.example/done", h5web.lastLoadedUrl)
        // A URL with a non-http scheme goes to the system as an intent whose data is that URL.
        h5web.webViewClient.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1")
        assertEquals("weixin://wap/pay?prepay=1", h5.get().nextStarted().dataString)
        (h5web.getJavascriptInterface("android") as YCH5Activity).goMain()
        // goMain, exposed to JavaScript under the name android, finishes the page with RESULT_OK.
        assertTrue(h5.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(h5.get()).resultCode)
    }

    @Test
    fun j28_historyNewestFirstOpensPager() {
        // The entries are seeded oldest first, so the newest-first list shows c, b, a.
        seedHistory("a", "b", "c")
        val page = start(YCCallHistoryActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rcv_call_history)
        // A 4000 px tall layout binds all three rows, so childCount covers the whole list.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
        assertEquals(listOf("c", "b", "a"), titles)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_edit).visibility)
        // Tapping the middle row opens VideoListActivity from the phonecall package.
        list.getChildAt(1).performClick()
        val pager = page.nextStarted()
        assertEquals("com.xt.callshow.excellentcolor.phonecall.VideoListActivity", pager.component!!.className)

        // With the history emptied, the empty view shows and the edit action hides.
        MmkvUtils.put("history_manager", "")
        val empty = start(YCCallHistoryActivity::class.java)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.ll_no_video).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.tv_edit).visibility)
    }

    @Test
    fun j29_settingsCacheVersionPushAndCancelAccount() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // 2048 bytes of cache display as 2.00KB (2048 / 1024 = 2, two decimals); after clearing,
        // zero displays as 0.00B.
        File(app.cacheDir, "junk.bin").writeBytes(ByteArray(2048))
        SpUtils.getDefault().putBoolean("push", false)
        val page = start(YCMineActivity::class.java)
        assertEquals("2.00KB", page.text(R.id.iv_sz_qchc))
        assertEquals("V 1.0.0", page.text(R.id.iv_update_right))
        page.click(R.id.rl_sz_qchc)
        val clear = ShadowDialog.getLatestDialog() as YCDeleteCacheDialog
        clear.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("0.00B", page.text(R.id.iv_sz_qchc))
        // The second tap on the cache row comes after later(), so the throttle lets it through;
        // with nothing left to clear, a toast replaces the dialog.
        later(); page.click(R.id.rl_sz_qchc)
        assertEquals("您的应用已经很干净了！", ShadowToast.getTextOfLatestToast())

        // The server's version answer arrives off the main thread, so the test polls until the
        // update dialog appears.
        page.click(R.id.rl_update)
        waitUntil { ShadowDialog.getLatestDialog() is YCFxVersionDialog }
        val update = ShadowDialog.getLatestDialog()
        assertEquals("V1.0.1", (update.findViewById<TextView>(R.id.tv_version)).text.toString())
        assertTrue(update.findViewById<TextView>(R.id.tv_content).text.contains("修复已知问题"))
        // Tapping update starts an intent whose data ends in page/download.html.
        update.findViewById<View>(R.id.tv_update).performClick()
        assertTrue(page.nextStarted().dataString!!.endsWith("page/download.html"))

        // push starts false, so one toggle of the check box stores true.
        page.findViewById<CheckBox>(R.id.cb_push).performClick()
        assertTrue(SpUtils.getDefault().getBoolean("push", false))

        // Cancelling the account takes two confirmations, and the second dialog carries its own
        // title.
        page.click(R.id.rl_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        val second = ShadowDialog.getLatestDialog()
        assertEquals("再次确认", second.findViewById<TextView>(R.id.tv_title).text.toString())
        second.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The exit is delayed; idling 3 s of looper time runs it, which resets push to false and
        // finishes the page.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertFalse(SpUtils.getDefault().getBoolean("push", true))
        assertTrue(page.isFinishing)
    }

    @Test
    fun j30_feedbackSubmitsTypeContentPhone() {
        // startShared hands back the shared server, so feedbacks() may hold posts from earlier
        // tests; before marks where this test's post lands.
        val server = StandInServer.startShared()
        val page = start(YCFeedbackActivity::class.java)
        // Selecting a type colours its label with the accent colour and turns the other label
        // grey.
        page.click(R.id.rb_ts)
        assertEquals(ContextCompat.getColor(page, R.color.colorAccent), page.findViewById<TextView>(R.id.rb_ts).currentTextColor)
        assertEquals(ContextCompat.getColor(page, R.color.xt_c333436), page.findViewById<TextView>(R.id.rb_jy).currentTextColor)
        // Six characters times 40 gives 240, but the server receives only the first 200, so the
        // input is capped at 200.
        val idea = "来电秀很好用".repeat(40)
        page.findViewById<EditText>(R.id.et_idea).setText(idea)
        page.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        val before = server.feedbacks().size
        page.click(R.id.tv_commit)
        waitUntil { page.isFinishing }
        assertEquals("反馈成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast())
        val sent = server.feedbacks()[before]
        // The rb_ts option is sent as feedbackType 2.
        assertEquals(2, sent.get("feedbackType").asInt)
        assertEquals("13800138000", sent.get("contactInformation").asString)
        assertEquals(idea.take(200), sent.get("content").asString)

        // The contact row opens a dialog whose copy button puts the service number on the
        // clipboard.
        val again = start(YCFeedbackActivity::class.java)
        again.click(R.id.tv_lxkf)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        assertEquals("100200300", clip(again))
    }

    @Test
    fun j31_aboutShowsVersion_contactCopies() {
        // The about page shows the version without the space the settings page uses.
        assertEquals("V1.0.0", start(YCAboutUsActivity::class.java).text(R.id.tv_version))
        val contact = start(YCContactActivity::class.java)
        contact.click(R.id.qqfz)
        assertEquals("123456789", clip(contact))
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j32_dialogsAndViewsWorkWhenCalled() {
        val host = start(YCAboutUsActivity::class.java)
        // Type "1" fills the dialog with the storage-permission text.
        val perm = YCPermissionDialog(host, "1")
        perm.show()
        assertEquals("存储权限", perm.findViewById<TextView>(R.id.tv_permission_name).text.toString())
        // After a dismiss, a second show leaves the dialog hidden.
        perm.dismiss(); perm.show()
        assertFalse(perm.isShowing)

        var sure = false
        val toShow = YCToShowDialog(host)
        // The sure button both runs the listener and dismisses the dialog.
        toShow.setSureListener(object : YCToShowDialog.Linstener { override fun onClick() { sure = true } })
        toShow.show()
        toShow.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(sure && !toShow.isShowing)

        val usage = Robolectric.buildActivity(YCUsageDialogActivity::class.java).setup()
        // The two-frame animation is running once the activity is set up and stops when the
        // activity is destroyed.
        val anim = usage.get().drawable!!
        assertTrue(anim.isRunning && anim.numberOfFrames == 2)
        usage.destroy()
        assertFalse(anim.isRunning)

        val rv = RecyclerView(host)
        rv.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(host)
        // TextAdapter binds each string into tv_name, one row per entry.
        rv.adapter = TextAdapter().apply { setList(listOf("白羊座", "金牛座")) }
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1000)
        assertEquals("金牛座", rv.getChildAt(1).findViewById<TextView>(R.id.tv_name).text.toString())

        // With rv_isCircle on a 120 x 80 view, the outline radius is half the shorter side: 80 / 2
        // = 40.
        val circle = RoundConstraintLayout(host, Robolectric.buildAttributeSet().addAttribute(R.attr.rv_isCircle, "true").build())
        circle.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
        circle.layout(0, 0, 120, 80)
        val outline = android.graphics.Outline()
        circle.outlineProvider.getOutline(circle, outline)
        assertEquals(40f, outline.radius, 0.01f)
        // With rv_isSquare, the measured height follows the width: a 120-wide AT_MOST spec gives
        // height 120, even though only 80 was offered.
        val square = RoundConstraintLayout(host, Robolectric.buildAttributeSet().addAttribute(R.attr.rv_isSquare, "true").build())
        square.layout(0, 0, 120, 80)
        square.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.AT_MOST))
        assertEquals(120, square.measuredHeight)
    }
}

/** Stores history entries in the order given (oldest first), as VideoHistoryManager.add does. */
internal fun seedHistory(vararg ids: String) {
    // Clearing the key first makes the seeded history exactly the ids given, whatever earlier
    // tests stored.
    MmkvUtils.put("history_manager", "")
    for (id in ids) {
        app.util.VideoHistoryManager.add(com.xt.callshow.excellentcolor.model.VideoListBean.DataDTO().apply {
            // The URL is built from the id, so other tests can get the matching download path from
            // DownloadFiles.getVideoPath.
            this.id = id; nm = id; url = "https://v.example/$id.mp4"
        })
    }
}
