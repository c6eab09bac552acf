/*
 * Checks the rules the home and call-show flows rest on, rather than whole journeys. These include
 * paging ten at a time until a short page, the offline view and retry, and the selected mark tied
 * to the default dialer role. They also cover download-then-split ordering, the pager's ring and
 * local-video controls, the dialer role request and its refusal, a silent video failing, snap-back
 * after a partial drag, and load-more recovery. Server trouble is made by pointing the
 * callshow.host.2 system property at a refused or slow socket, each followed in a finally block by
 * StandInServer.startShared. The pager and classify helpers put a screen in a known state first.
 */
package com.xt.callshow.excellentcolor.home

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.media.RingtoneManager
import android.telecom.TelecomManager
import android.view.View
import android.widget.TextView
import app.adapter.VideoListAdapter
import app.download.DownloadFiles
import app.util.MmkvUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.phonecall.LocalVideoListActivity
import com.xt.callshow.excellentcolor.phonecall.VideoListActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.VideoSubAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.xt.callshow.excellentcolor.ui.home.YCClassifyVideoActivity
import com.xt.callshow.excellentcolor.ui.home.YCItemVideoActivity
import standin.StandInServer
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture

/** The rules the home and call-show jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest : HomeTestBase() {

    private fun videos(home: View) = (grid(home, R.id.rcv_video).adapter as VideoListAdapter).data

    @Test
    fun pagesOfTenAppendUntilAShortPageAndRefreshStartsOver() {
        val (_, home) = startHome()
        val layout = home.findViewById<View>(R.id.refreshLayout)
        // Pages 0 to 2 of column 318631; the counts awaited below, 20 then 25, mean page 2 holds
        // 5.
        val hot = (0..2).flatMap { serverVideos("318631", it) }
        assertTrue(loadMore(layout))
        waitFor("page 1") { videos(home).size == 20 }
        assertTrue(loadMore(layout))
        waitFor("page 2") { videos(home).size == 25 }
        assertEquals(hot.map { it.id }, videos(home).map { it.id })
        // After a page shorter than ten, the layout refuses further pull-ups and loadMore returns
        // false.
        assertFalse(loadMore(layout))
        assertTrue(refresh(layout))
        // Refresh replaces the list with page 0 instead of appending, and paging restarts from
        // page 1.
        waitFor("page 0 again") { videos(home).size == 10 }
        assertEquals(hot.take(10).map { it.id }, videos(home).map { it.id })
        assertTrue(loadMore(layout))
        waitFor("page 1 again") { videos(home).size == 20 }
    }

    @Test
    fun offlineShowsNoNetworkViewAndRetryLoadsOnceBack() {
        // The network is off before launch, so the first load meets no connection.
        network(false)
        val main = launch(com.xt.callshow.excellentcolor.ui.MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.single().requireView()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.rcv_video).visibility)
        // The offline start shows only the no-network view; a toast comes only from a retry that
        // is still offline.
        assertNull(ShadowToast.getTextOfLatestToast())
        tap(home.findViewById(R.id.tv_try_again))
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        network(true)
        tap(home.findViewById(R.id.tv_try_again))
        // A retry with the network back loads the first page and swaps the two views.
        waitFor("grid after retry") { grid(home, R.id.rcv_video).adapter!!.itemCount == 10 }
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rcv_video).visibility)
    }

    @Test
    fun currentVideoIsMarkedOnlyWhileTheAppIsTheDefaultDialer() {
        defaultDialer(true)
        val (_, home) = startHome()
        val rv = grid(home, R.id.rcv_video)
        // Storing video 4's download path under CallPhoneVideo is what makes row 4, and no other,
        // marked after the setCallPhone event.
        MmkvUtils.put("CallPhoneVideo", DownloadFiles.getVideoPath(videos(home)[4].url))
        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
        idle()
        val marked = { i: Int -> row(rv, i).findViewById<View>(R.id.iv_video_select).visibility == View.VISIBLE }
        assertTrue(marked(4))
        assertFalse(marked(5))

        defaultDialer(false)
        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
        idle()
        assertFalse(marked(4))
        // Losing the role also clears the stored video to an empty string.
        assertEquals("", MmkvUtils.getString("CallPhoneVideo"))
    }

    /**
     * Launches the pager directly by filling the statics a grid tap sets with page 0 of column
     * 318631. Its urls play but have no audio track, so only a url later passed to hostMedia with
     * audio can be split.
     */
    private fun pager(pos: Int): Pair<String, VideoListActivity> {
        val list = serverVideos("318631", 0).toMutableList()
        list.forEach { hostMedia(it.url!!, audio = false) }
        VideoListActivity.videoList = list
        VideoListActivity.selectedPosition = pos
        VideoListActivity.categoryId = "318631"
        val pager = launch(VideoListActivity::class.java)
        return list[pos].url!! to pager
    }

    private fun pagerTap(pager: VideoListActivity, pos: Int, id: Int) =
        tap(row(grid(pager.window.decorView, R.id.rcv_video_list), pos).findViewById(id))

    @Test
    fun downloadCompletesBeforeTheAudioIsSplitAndADownloadedVideoGoesStraightOn() {
        grantStorage()
        val (url, pager) = pager(1)
        // Registering this url again with audio lets the split after download succeed.
        hostMedia(url)
        pagerTap(pager, 1, R.id.tv_downlaod_video)
        waitFor("下载成功") { ShadowToast.getTextOfLatestToast() == "下载成功" }
        val video = File(DownloadFiles.getVideoPath(url))
        // The ring file is written no earlier than the video file, so the split ran after the
        // download finished.
        assertTrue(File(DownloadFiles.getRingPath(url)).lastModified() >= video.lastModified())

        // already downloaded: straight on, no second download and no split
        ShadowToast.reset()
        // Zeroing the video's mtime shows whether it is written again; it must stay 0.
        video.setLastModified(0)
        pagerTap(pager, 1, R.id.tv_downlaod_video)
        // The toast is already there after one tap's idle, with no download in between.
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, video.lastModified())
    }

    @Test
    fun ringAndVideoControlsOfThePagerReachTheirBranches() {
        // An empty store still answers the local video screen and the ringtone insert.
        FakeMediaStore.install(emptyMap())
        grantStorage()
        val (url, pager) = pager(3)
        hostMedia(url)
        pagerTap(pager, 3, R.id.tv_video_zz)
        // The video button opens the local video picker for a result.
        val local = shadowOf(pager).nextStartedActivityForResult
        assertEquals(LocalVideoListActivity::class.java.name, local.intent.component!!.className)

        pagerTap(pager, 3, R.id.tv_ring_zz)
        // Setting the ring inserts an audio row and makes it the default ringtone, whose _data
        // must be the ring path.
        waitFor("ring set") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val ring = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)!!
        app.contentResolver.query(ring, arrayOf("_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(DownloadFiles.getRingPath(url), it.getString(0))
        }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        assertEquals(DownloadFiles.getRingPath(url), MmkvUtils.getString("CallShowRing"))
        // Ring only: CallShowRing is set while CallPhoneVideo stays unset.
        assertNull(MmkvUtils.getString("CallPhoneVideo"))
    }

    @Test
    fun notTheDefaultDialerAsksForTheRoleAndARefusalShowsTheFailure() {
        FakeMediaStore.install(mapOf(7L to 18000))
        defaultDialer(false)
        val local = launch(LocalVideoListActivity::class.java)
        val item = { row(grid(local.window.decorView, R.id.rcv_local_video), 0) }

        tap(item())
        // While no activity resolves the change-dialer intent, a tap only shows this toast.
        assertEquals("该手机暂不支持设置默认电话应用！", ShadowToast.getTextOfLatestToast())

        val role = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
        // Registers a resolver so the role request can now be started.
        shadowOf(app.packageManager).addResolveInfoForIntent(role, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "android"; name = "RoleRequest" }
        })
        tap(item())
        var asked = shadowOf(local).nextStartedActivityForResult
        // The role request names this app's package.
        assertEquals(app.packageName, asked.intent.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME))
        // A cancelled request shows the failure status in the dialog, and confirming it stores no
        // video.
        shadowOf(local).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertEquals("未开通相应权限，设置失败", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_status).text)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        assertTrue(MmkvUtils.getString("CallPhoneVideo").isNullOrEmpty())

        tap(item())
        asked = shadowOf(local).nextStartedActivityForResult
        defaultDialer(true) // the user gave the app the role
        // The role is already granted when RESULT_OK arrives, so the dialog shows the success
        // status.
        shadowOf(local).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertEquals("尊享奇妙来电", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_status).text)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        // FakeMediaStore().uri builds the same uri without the installed instance.
        assertEquals(FakeMediaStore().uri(7).toString(), MmkvUtils.getString("CallPhoneVideo"))
    }

    @Test
    fun aVideoWithoutSoundIsReportedAsFailedWhenDownloaded() {
        grantStorage()
        val (url, pager) = pager(1) // hosted without an audio track
        pagerTap(pager, 1, R.id.tv_downlaod_video)
        waitFor("a toast") { ShadowToast.getTextOfLatestToast() != null }
        // With no audio track the split fails. The failure toast shows, but the downloaded video
        // stays and ll_back is enabled again.
        assertEquals("视频处理失败！", ShadowToast.getTextOfLatestToast())
        assertTrue(File(DownloadFiles.getVideoPath(url)).exists())
        assertTrue(pager.findViewById<View>(R.id.ll_back).isEnabled)
    }

    /** A slow finger drag of dy pixels down the pager, let go at rest, so it snaps to the nearest video. */
    private fun drag(pager: VideoListActivity, dy: Int) {
        val rv = grid(pager.window.decorView, R.id.rcv_video_list)
        val down = android.os.SystemClock.uptimeMillis()
        val x = rv.width / 2f
        val y0 = rv.height / 2f
        // Every event shares the one down time, as a single gesture does.
        val touch = { action: Int, y: Float -> rv.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0)) }
        touch(android.view.MotionEvent.ACTION_DOWN, y0)
        // Ten small moves with idling between them keep the speed low, so the release does not
        // fling.
        for (i in 1..10) { idle(); touch(android.view.MotionEvent.ACTION_MOVE, y0 + dy * i / 10f) }
        // Resting before the last move and the release brings the tracked speed to near zero, so
        // the pager snaps to the nearest video.
        repeat(6) { idle() }
        touch(android.view.MotionEvent.ACTION_MOVE, y0 + dy)
        touch(android.view.MotionEvent.ACTION_UP, y0 + dy)
        // At rest means the scroll is idle and the first child's top is 0, so one video is aligned
        // to the top.
        waitFor("pager at rest") { rv.scrollState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE && rv.getChildAt(0).top == 0 }
    }

    @Test
    fun aPeekAtTheFirstVideoOnTheWayBackLeavesTheShownOnePlayingAndChosen() {
        grantStorage()
        val (_, pager) = pager(1)
        val url = VideoListActivity.videoList!![2].url!!
        hostMedia(url)
        // Three fifths of the list height is more than half, so each such drag moves one video.
        val page = grid(pager.window.decorView, R.id.rcv_video_list).height * 3 / 5
        listOf(-page, -page, -page, page, page).forEach { drag(pager, it) } // 1 -> 4 -> 2
        drag(pager, page / 3) // video 1 peeks in and the pager snaps back to 2
        // The snap-back must leave video 2 playing and chosen, so its download, hosted with audio,
        // succeeds.
        assertEquals(url, (cn.jzvd.Jzvd.CURRENT_JZVD as com.xt.callshow.excellentcolor.view.MyVideoPlayer).jzDataSource.currentUrl.toString())
        pagerTap(pager, 2, R.id.tv_downlaod_video)
        waitFor("a toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast())
    }

    private fun ids(root: View) = videos(root).map { it.id }
    /**
     * Ids of the given pages in order; pages(id, 0, 1) gives 20 ids.
     */
    private fun pages(id: String, vararg px: Int) = px.flatMap { serverVideos(id, it) }.map { it.id }

    /**
     * One pull-up while the video server is down (nothing listens on port 1), back to rest before it is up again;
     * the next pull-up gets page 1 of [id] after page 0.
     */
    private fun failedLoadMoreIsAskedAgain(layout: View, root: View, id: String) {
        // Port 1 on loopback has no listener, so the connection is refused.
        System.setProperty("callshow.host.2", "http://127.0.0.1:1/")
        try {
            assertTrue(loadMore(layout))
            // Waits for the layout to return to rest after the failed pull.
            waitFor("failed pull") { (layout as RefreshLayout).state == RefreshState.None }
        } finally {
            StandInServer.startShared()
        }
        assertTrue(loadMore(layout))
        waitFor("next page") { ids(root).size > 10 }
        // The failed pull must not count as loaded: the retry asks for page 1 again, so the list
        // is page 0 followed by page 1.
        assertEquals(pages(id, 0, 1), ids(root))
    }

    private fun classify(): Pair<YCClassifyVideoActivity, View> {
        val cls = launch(YCClassifyVideoActivity::class.java)
        val root = cls.window.decorView
        // The classify screen starts on tab 0 (column 318630) with 5 tabs.
        waitFor("tabs and first list") { grid(root, R.id.rcv_sub).adapter?.itemCount == 5 && ids(root) == pages("318630", 0) }
        return cls to root
    }

    @Test
    fun aColumnLoadMoreThatFailsAsksForThatPageAgain() {
        // The subid extra selects the column the screen lists.
        val list = launch(YCItemVideoActivity::class.java, Intent(app, YCItemVideoActivity::class.java).putExtra("subid", "318640"))
        val root = list.window.decorView
        val layout = list.findViewById<View>(R.id.refreshLayout)
        waitFor("page 0") { ids(root).size == 10 }
        failedLoadMoreIsAskedAgain(layout, root, "318640")
    }

    @Test
    fun classifyLoadMoreThatFailsIsAskedAgainAndRetryStartsTheTabsOver() {
        val (cls, root) = classify()
        val tabs = grid(root, R.id.rcv_sub)
        val layout = cls.findViewById<View>(R.id.refreshLayout)
        tap(row(tabs, 3))
        waitFor("风景 list") { ids(root) == pages("318642", 0) }
        failedLoadMoreIsAskedAgain(layout, root, "318642")

        // A pull-up while offline shows the no-network view. Retry then starts over on the first
        // tab with its page 0, keeping the five tabs in five columns.
        network(false)
        assertTrue(loadMore(layout))
        waitFor("no-network view") { cls.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        network(true)
        tap(cls.findViewById(R.id.tv_try_again))
        waitFor("first tab again") { ids(root) == pages("318630", 0) }
        assertEquals(listOf("最新", "最热", "炫酷", "风景", "萌宠"), (tabs.adapter as VideoSubAdapter).data.map { it.name })
        assertEquals(5, (tabs.layoutManager as GridLayoutManager).spanCount)
        assertTrue(loadMore(layout))
        waitFor("first tab page 1") { ids(root).size > 10 }
        assertEquals(pages("318630", 0, 1), ids(root))
    }

    @Test
    fun aLoadMoreAnsweredAfterAnotherTabIsChosenLeavesThatTabsList() {
        val (cls, root) = classify()
        // Port 0 picks a free port; accept runs on another thread and completes when the app
        // connects.
        val slow = ServerSocket(0) // a video server that answers late
        val call = CompletableFuture.supplyAsync { slow.accept() }
        System.setProperty("callshow.host.2", "http://127.0.0.1:${slow.localPort}/")
        try {
            assertTrue(loadMore(cls.findViewById(R.id.refreshLayout)))
            // Waits only until the request arrives; no answer is sent yet.
            waitFor("load-more request") { call.isDone }
        } finally {
            StandInServer.startShared()
        }
        // Switches tab while the pull-up is still waiting for its answer.
        tap(row(grid(root, R.id.rcv_sub), 3))
        waitFor("风景 list") { ids(root) == pages("318642", 0) }
        // Fetches the first tab's page 1 from the shared server to send as the late answer.
        val late = java.net.URL(StandInServer.startShared().baseUrl() + "p/q_colres_vr?id=318630&px=1&ps=10").readBytes()
        runCatching { // the app may have hung up already
            call.get().getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${late.size}\r\nConnection: close\r\n\r\n".toByteArray() + late)
        }
        // 40 rounds of a looper idle and a 25 ms sleep give the app time to handle the late
        // answer.
        repeat(40) { idle(); Thread.sleep(25) }
        call.get().close()
        slow.close()
        // The late answer must leave the current tab's list unchanged.
        assertEquals(pages("318642", 0), ids(root))
    }
}
