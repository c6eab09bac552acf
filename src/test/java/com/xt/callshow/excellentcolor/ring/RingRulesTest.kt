/*
 * Drives the ring tab of MainActivity and the category screen YCClassifyRingActivity through
 * RingTestBase, checking the play state of rows, paging with its fixed page sizes, search history,
 * network loss and a refused write-settings grant. Every test first calls startRingTab, or
 * startLoaded, which also waits for both home lists to fill, because the base class sets main,
 * ring and the scheduler hook only there. Answers come from the server's threads, so checks on
 * list contents go through waitUntil rather than one idle. The category tests build their own
 * screen with categories() once the ring tab is up.
 */
package com.xt.callshow.excellentcolor.ring

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadFiles
import app.util.MmkvUtils
import app.util.SearchHistoryStore
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCRingSettingDialog
import com.xt.callshow.excellentcolor.dialog.YCSetTingShowDialog
import com.xt.callshow.excellentcolor.home.loadMore
import com.xt.callshow.excellentcolor.home.refresh
import com.xt.callshow.excellentcolor.ui.ring.YCClassifyRingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The rules the ring jobs rest on: one playing row, paging and its end, history, empty search, refusals. */
@RunWith(RobolectricTestRunner::class)
class RingRulesTest : RingTestBase() {

    private val root get() = ring.requireView()

    /**
     * Waits for both the new and the hot list to hold rows, so clicks and page counts start from
     * the first page of each.
     */
    private fun startLoaded() {
        startRingTab()
        waitUntil { data(root, R.id.rcv_new_ring).isNotEmpty() && data(root, R.id.rcv_hot_ring).isNotEmpty() }
    }

    /**
     * Two taps on one row's play button must leave the player stopped and the row's isPlaying flag
     * off. startRingTab gives every track 600_000 ms, which is 10 minutes, so idling 11 minutes
     * lets the second track finish, and completion must clear both the player and the row.
     */
    @Test
    fun aSecondTapPausesTheRowAndCompletionClearsIt() {
        startLoaded()
        clickRow(root, R.id.rcv_new_ring, 1, R.id.ll_play)
        clickRow(root, R.id.rcv_new_ring, 1, R.id.ll_play)
        assertFalse(player().isPlaying)
        assertFalse(data(root, R.id.rcv_new_ring)[1].isPlaying)

        clickRow(root, R.id.rcv_new_ring, 2, R.id.ll_play)
        assertTrue(data(root, R.id.rcv_new_ring)[2].isPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        assertFalse(player().isPlaying)
        assertFalse(data(root, R.id.rcv_new_ring)[2].isPlaying)
    }

    /**
     * The hot list grows by 3 rows per page and the new list by 10 up to 30. After the first
     * loadMore, page is 0 and the sizes are 6 and 20; after the second they are 9 and 30; after
     * the third, 12 and 30. A fourth loadMore is refused.
     */
    @Test
    fun listsPageUntilTheirEnd() {
        startLoaded()
        repeat(3) { page ->
            assertTrue(loadMore(v(R.id.yc1)))
            waitUntil { data(root, R.id.rcv_hot_ring).size == 3 * (page + 2) && data(root, R.id.rcv_new_ring).size == minOf(30, 10 * (page + 2)) }
        }
        assertFalse(loadMore(v(R.id.yc1)))
        assertEquals(30, data(root, R.id.rcv_new_ring).size)
        // A refresh restarts paging: the new list drops back to 10 rows and loadMore is accepted
        // again, which gives 20.
        assertTrue(refresh(v(R.id.yc1)))
        waitUntil { data(root, R.id.rcv_new_ring).size == 10 }
        assertTrue(loadMore(v(R.id.yc1)))
        waitUntil { data(root, R.id.rcv_new_ring).size == 20 }

        // Search results come 20 at a time up to 40. The load asked for at 40 rows is still
        // accepted, the one asked for straight after it is refused, and the list stays at 40.
        v<View>(R.id.rr_ring).performClick()
        search("铃声版")
        waitUntil { data(root, R.id.re_ring_sslb).size == 20 }
        assertTrue(loadMore(v(R.id.refreshLayout2)))
        waitUntil { data(root, R.id.re_ring_sslb).size == 40 }
        assertTrue(loadMore(v(R.id.refreshLayout2)))
        assertFalse(loadMore(v(R.id.refreshLayout2)))
        assertEquals(40, data(root, R.id.re_ring_sslb).size)
    }

    /**
     * An empty search is refused with a toast. Searching the first term again keeps it only once
     * and leaves the order unchanged. A term with no results shows the wss view, whose text
     * includes that term.
     */
    @Test
    fun historyIsNewestFirstWithoutDuplicatesAndEmptySearchesAreRefused() {
        startLoaded()
        v<View>(R.id.rr_ring).performClick()
        search("")
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())
        search("晴空")
        search("林夏")
        search("晴空")
        assertEquals(listOf("林夏", "晴空"), SearchHistoryStore().getHistory())
        search("zzz")
        waitUntil { v<TextView>(R.id.wss).visibility == View.VISIBLE }
        assertEquals("未搜索到zzz铃声", v<TextView>(R.id.wss).text)
    }

    /**
     * Loss of network is read from ConnectivityManager. With no active network at start, the retry
     * view shows and yc1 stays gone. The saved network info is restored before tapping retry,
     * which must load the first 10 rows and hide the retry view.
     */
    @Test
    fun offlineShowsTheRetryViewAndRetryLoads() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        startRingTab()
        assertEquals(View.VISIBLE, v<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, v<View>(R.id.yc1).visibility)
        shadowOf(cm).setActiveNetworkInfo(online)
        v<View>(R.id.tv_try_again).performClick()
        waitUntil { data(root, R.id.rcv_new_ring).size == 10 }
        assertEquals(View.GONE, v<View>(R.id.ll_no_network).visibility)
    }

    /**
     * Storage permissions are granted, so write-settings is the only grant missing. With that op
     * at MODE_ERRORED, the set action in the ring dialog must open ACTION_MANAGE_WRITE_SETTINGS
     * for a result.
     */
    @Test
    fun refusedWriteSettingsShowsTheFailureDialog() {
        startLoaded()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val bean = data(root, R.id.rcv_new_ring)[0]
        // Puts a file at the path DownloadFiles.getRingPath gives for row 0's audio URL, so a ring
        // file is already on disk when the set action runs.
        File(DownloadFiles.getRingPath(bean.audiourl)).apply { parentFile!!.mkdirs(); writeText("ring") }

        clickRow(root, R.id.rcv_new_ring, 0, R.id.tv_set)
        (ShadowDialog.getLatestDialog() as YCRingSettingDialog).findViewById<View>(R.id.tv_set_ring).performClick()
        idle()
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.action)
        // Cancelling the settings screen must bring up the failure dialog, and confirming that
        // dialog must leave CallShowRing null or empty.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        idle()
        val failed = ShadowDialog.getLatestDialog() as YCSetTingShowDialog
        assertEquals("未开通相应权限，设置失败", failed.findViewById<TextView>(R.id.tv_status).text)
        failed.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(MmkvUtils.getString("CallShowRing").isNullOrEmpty())
    }

    /** The category screen, its rows laid out. */
    private fun categories() = Robolectric.buildActivity(YCClassifyRingActivity::class.java,
        Intent(main, YCClassifyRingActivity::class.java).putExtra("name", "分类")).setup()
        .also { c -> waitUntil { data(c.get().window.decorView, R.id.rcv_video).size == 20 } }

    /**
     * This track info has a 1_000 ms prepare delay. It is set after startRingTab, whose provider
     * gives 0. The create listener keeps the shadow of the last MediaPlayer made. The screen is
     * destroyed while the track still prepares, then 2 s are idled past the prepare time, and the
     * player must end in END.
     */
    @Test
    fun closingTheCategoriesWhileATrackPreparesReleasesItsPlayer() {
        startRingTab()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 1_000) }
        var made: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> made = shadow }
        val screen = categories()
        clickRow(screen.get().window.decorView, R.id.rcv_video, 0, R.id.ll_play)
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(ShadowMediaPlayer.State.END, made!!.state)
    }

    /**
     * Row 25 exists only once loadMore has taken the list from 20 to 30 rows, and it must be
     * scrolled to, because clickRow needs a laid-out view holder. The refresh cuts the list to 20
     * and removes the playing row; after pausing the screen no remaining row may be flagged as
     * playing.
     */
    @Test
    fun aRefreshThatShortensTheCategoryListLeavesThePlayingRowBehind() {
        startRingTab()
        val screen = categories()
        val top = screen.get().window.decorView
        assertTrue(loadMore(top.findViewById(R.id.refreshLayout)))
        waitUntil { data(top, R.id.rcv_video).size == 30 }
        top.findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(25)
        clickRow(top, R.id.rcv_video, 25, R.id.ll_play)
        assertTrue(data(top, R.id.rcv_video)[25].isPlaying)
        assertTrue(refresh(top.findViewById(R.id.refreshLayout)))
        waitUntil { data(top, R.id.rcv_video).size == 20 }
        screen.pause()
        assertTrue(data(top, R.id.rcv_video).none { it.isPlaying })
    }

    /**
     * The second sub tab loads a list whose first row has id 900000, and a loadMore made offline
     * shows the retry view. Retry must give 20 rows whose first is no longer 900000, not the
     * second tab's rows with more appended. Picking the second tab again and loading more then
     * gives 24.
     */
    @Test
    fun retryAfterAnOfflineLoadMoreStartsTheFirstColumnAgain() {
        startRingTab()
        val screen = categories()
        val top = screen.get().window.decorView
        val tabs = top.findViewById<RecyclerView>(R.id.rcv_sub)
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { data(top, R.id.rcv_video)[0].id == "900000" }
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        assertTrue(loadMore(top.findViewById(R.id.refreshLayout)))
        waitUntil { top.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        shadowOf(cm).setActiveNetworkInfo(online)
        top.findViewById<View>(R.id.tv_try_again).performClick()
        waitUntil { data(top, R.id.rcv_video)[0].id != "900000" || data(top, R.id.rcv_video).size > 20 }
        assertEquals(20, data(top, R.id.rcv_video).size)
        idle()
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { data(top, R.id.rcv_video)[0].id == "900000" }
        assertTrue(loadMore(top.findViewById(R.id.refreshLayout)))
        waitUntil { data(top, R.id.rcv_video).size == 24 }
    }
}
