/*
 * Robolectric tests pin down the checks and cleanup rules behind the personal-center pages:
 * version comparison, the feedback and phone-number input limits, deleting history in edit mode,
 * and the data wipe after consent is withdrawn. setUp routes the RxJava computation scheduler to a
 * TestScheduler and starts the shared StandInServer, and tearDown resets the hooks, as in
 * MineJobsTest. The tests reuse start, click, waitUntil and seedHistory from MineJobsTest. One
 * test registers the instance on EventBus and collects posted messages in posted.
 */
package com.xt.callshow.excellentcolor.mine

import android.Manifest
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.telecom.TelecomManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadFiles
import app.ui.AgreementStore
import app.util.CacheManagerHolder
import app.util.MmkvUtils
import app.util.SearchHistoryStore
import app.util.SpUtils
import app.util.VideoHistoryManager
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCDeleteHistoryDialog
import com.xt.callshow.excellentcolor.dialog.YCPhoneInfroDialog
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.ui.mine.YCAboutUsActivity
import com.xt.callshow.excellentcolor.ui.mine.YCCallHistoryActivity
import com.xt.callshow.excellentcolor.ui.mine.YCFeedbackActivity
import com.xt.callshow.excellentcolor.ui.mine.YCMineActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import standin.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MineRulesTest {
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        RxJavaHooks.setOnComputationScheduler { clock }
        StandInServer.startShared()
    }

    @After
    fun tearDown() = RxJavaHooks.reset()

    @Test
    fun versionComparison_newerOnlyWhenASegmentIsHigher() {
        // Segments compare as numbers, not text: 1.10.0 is newer than 1.9.0 because 10 > 9. A
        // missing trailing segment counts as lower, so 1.2.1 beats 1.2 but 1.2 does not beat
        // 1.2.1.
        assertTrue(CacheManagerHolder.isNewerVersion("1.2", "1.2.1"))
        assertTrue(CacheManagerHolder.isNewerVersion("1.9.0", "1.10.0"))
        assertFalse(CacheManagerHolder.isNewerVersion("1.2.1", "1.2"))
        assertFalse(CacheManagerHolder.isNewerVersion("1.0.1", "1.0.1"))
        assertFalse(CacheManagerHolder.isNewerVersion("2.0", "1.9.9"))
        // Installed version equal to the served one (1.0.1): no dialog, the toast instead.
        val app = RuntimeEnvironment.getApplication()
        // Editing the mutable package info makes the installed versionName match the version the
        // server returns.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.1"
        val page = start(YCMineActivity::class.java)
        // Clears any dialogs shown during startup, so the null check below sees only what the
        // update tap produced.
        ShadowDialog.reset()
        page.click(R.id.rl_update)
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun feedbackChecks_phoneLengthAndContentBeforeSending() {
        val server = StandInServer.startShared()
        val before = server.feedbacks().size
        val page = start(YCFeedbackActivity::class.java)
        val idea = page.findViewById<EditText>(R.id.et_idea)
        val phone = page.findViewById<EditText>(R.id.et_phone)
        // Reaching 200 characters shows the limit toast right away, while typing, not on submit.
        idea.setText("x".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        // Ten digits fail the phone check, and no feedback is sent.
        phone.setText("1380013800")
        page.click(R.id.tv_commit)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content made only of spaces counts as empty, even with a valid 11-digit phone number.
        idea.setText("   ")
        phone.setText("13800138000")
        page.click(R.id.tv_commit)
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // The sleep and idle give any request started by mistake time to arrive before the test
        // checks that nothing was sent and the page is still open.
        Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.isFinishing)
        assertEquals(before, server.feedbacks().size)
    }

    @Test
    fun phoneInfoDialog_stripsSpacesLimitsLengthAndNeedsText() {
        val host = start(YCAboutUsActivity::class.java)
        // The int argument picks the mode: 1 takes a phone number and 0 a name, as the checks
        // below show.
        val dialog = YCPhoneInfroDialog(host, 1)
        var got: String? = null
        dialog.setSureListener(object : YCPhoneInfroDialog.Linstener { override fun onSure(name: String) { got = name } })
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.et_name)
        // An empty field keeps the dialog open and only shows a toast.
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("请输入来电号码!", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        "138 0013 8000 99".forEach { input.text.append(it) }
        // Typed one character at a time, spaces are dropped and input stops at 11 digits, so 138
        // 0013 8000 99 keeps 13800138000.
        assertEquals("13800138000", input.text.toString())
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("13800138000", got)
        assertFalse(dialog.isShowing)
        val name = YCPhoneInfroDialog(host, 0)
        name.show()
        // In mode 0 the text is cut to 8 characters: nine given, eight kept.
        name.findViewById<EditText>(R.id.et_name).setText("一二三四五六七八九")
        assertEquals("一二三四五六七八", name.findViewById<EditText>(R.id.et_name).text.toString())
    }

    /**
     * Filled by onEvent while this instance is registered on EventBus.
     */
    private var posted = mutableListOf<String>()

    @Subscribe
    fun onEvent(event: MessageWrap) {
        posted.add(event.message)
    }

    @Test
    fun editModeDeletion_removesCheckedAndClearsCurrentCallShow() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.TELECOM_SERVICE) as TelecomManager).setDefaultDialerPackage(app.packageName)
        seedHistory("a", "b", "c")
        // The current call-show video is b's download path, so b's row, second in c, b, a, carries
        // the current mark.
        MmkvUtils.put("CallPhoneVideo", DownloadFiles.getVideoPath("https://v.example/b.mp4"))
        EventBus.getDefault().register(this)
        try {
            val page = start(YCCallHistoryActivity::class.java)
            val list = page.findViewById<RecyclerView>(R.id.rcv_call_history)
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.current_mark).visibility)
            val edit = page.findViewById<TextView>(R.id.tv_edit)
            page.click(R.id.tv_edit)
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            assertEquals("删除", edit.text.toString())
            // In edit mode the button is disabled until at least one row is checked.
            assertFalse(edit.isEnabled)
            // rows are c, b, a: check b and a
            for (row in listOf(1, 2)) list.getChildAt(row).findViewById<CheckBox>(R.id.checkBox).performClick()
            assertTrue(edit.isEnabled)
            page.click(R.id.tv_edit)
            (ShadowDialog.getLatestDialog() as YCDeleteHistoryDialog).findViewById<View>(R.id.tv_sure).performClick()
            // Idling runs the deletion work posted after the confirmation.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("c"), VideoHistoryManager.getAll().map { it.id })
            // Deleting b, the current video, empties CallPhoneVideo and posts a setCallPhone
            // message.
            assertEquals("", MmkvUtils.getString("CallPhoneVideo"))
            assertTrue(posted.contains("setCallPhone"))
        } finally {
            // Unregistering in finally keeps this instance off the bus even when an assertion
            // fails.
            EventBus.getDefault().unregister(this)
        }
    }

    @Test
    fun withdrawConsentWipe_keepsOnlyCurrentVideoAndRing() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The seeded files live under callshow/video and callshow/Ring on external storage.
        val root = File(Environment.getExternalStorageDirectory(), "callshow")
        val video = File(root, "video").apply { mkdirs() }
        val ring = File(root, "Ring").apply { mkdirs() }
        seedHistory("a", "b", "c")
        val current = File(DownloadFiles.getVideoPath("https://v.example/b.mp4"))
        // Besides the current video and ring, one extra video sorts before the current one and one
        // after, plus one extra ring.
        val files = listOf(File(video, "0old.mp4"), current, File(video, "zzz.mp4"), File(ring, "cur.mp3"), File(ring, "old.mp3"))
        files.forEach { it.writeText("x") }
        MmkvUtils.put("CallPhoneVideo", current.path)
        MmkvUtils.put("CallShowRing", File(ring, "cur.mp3").path)
        SpUtils.getDefault().putBoolean("push", true)
        AgreementStore.isAgreed = true
        SearchHistoryStore().addHistory("彩铃")

        val page = start(YCMineActivity::class.java)
        page.click(R.id.rl_delete_user)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The wipe finishes after a 3 s delay, so the results are checked only after idling that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)

        // Only the files named by CallPhoneVideo and CallShowRing survive, in the list's original
        // order.
        assertEquals(listOf(current, File(ring, "cur.mp3")), files.filter { it.exists() })
        // The history afterwards holds b then c.
        assertEquals(listOf("b", "c"), VideoHistoryManager.getAll().map { it.id })
        assertFalse(AgreementStore.isAgreed)
        assertFalse(SpUtils.getDefault().getBoolean("push", true))
        assertTrue(SearchHistoryStore().getHistory().isEmpty())
        assertTrue(page.isFinishing)
    }
}
