/*
 * Walks the home tab's user flows against the shared test server. It covers the two-column grid
 * and where its rows lead, a category shortcut with paging, the category tab screen, and the video
 * pager's playback, mute and paging. It also covers downloading a video and its ring, setting a
 * video as the call show, and picking a local video. Each test starts from startHome or openPager,
 * taps through views, then checks the next started activity, VideoListActivity's static fields,
 * MMKV keys and visibility. Expected lists come from serverVideos, so screens are compared with
 * what the server returns for the same column and page.
 */
package com.xt.callshow.excellentcolor.home

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.VideoListAdapter
import app.adapter.VideoSubAdapter
import app.download.DownloadFiles
import app.util.MmkvUtils
import app.util.VideoHistoryManager
import cn.jzvd.Jzvd
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.phonecall.LocalVideoListActivity
import com.xt.callshow.excellentcolor.phonecall.VideoListActivity
import com.xt.callshow.excellentcolor.ui.home.YCClassifyVideoActivity
import com.xt.callshow.excellentcolor.ui.home.YCItemVideoActivity
import com.xt.callshow.excellentcolor.ui.mine.YCMineSettingActivity
import com.xt.callshow.excellentcolor.view.MyVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J3-J9: the home tab and the video call show, from the launcher's main screen. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : HomeTestBase() {

    /**
     * Names in adapter order, read from the adapter's data, so rows that are not laid out count
     * too.
     */
    private fun names(rv: androidx.recyclerview.widget.RecyclerView) =
        (rv.adapter as VideoListAdapter).data.map { it.nm }

    @Test
    fun j3HomeGridShowsHotColumnAndOpensItsEntries() {
        val (main, home) = startHome()
        val rv = grid(home, R.id.rcv_video)
        // The grid's first screen is page 0 of column 318631.
        assertEquals(serverVideos("318631", 0).map { it.nm }, names(rv))
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        assertEquals(names(rv)[1], row(rv, 1).findViewById<TextView>(R.id.tv_name).text)

        tap(home.findViewById(R.id.iv_home_set))
        assertEquals(YCMineSettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(row(rv, 3))
        assertEquals(VideoListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The chosen row reaches the pager through VideoListActivity's static fields, checked
        // right after the tap.
        assertEquals(3, VideoListActivity.selectedPosition)
        assertEquals("318631", VideoListActivity.categoryId)
    }

    @Test
    fun j4CategoryShortcutOpensThatColumnPaged() {
        val (main, home) = startHome()
        tap(home.findViewById(R.id.iv_cool))
        val list = next(main, YCItemVideoActivity::class.java)
        assertEquals("炫酷", list.findViewById<TextView>(R.id.tv_title).text)
        val rv = grid(list.window.decorView, R.id.rcv_video)
        // The list loads asynchronously, so page 0 must be present before load more, letting page
        // 1 append after it.
        waitFor("炫酷 page 0") { names(rv) == serverVideos("318640", 0).map { it.nm } }
        assertTrue(loadMore(list.findViewById(R.id.refreshLayout)))
        waitFor("炫酷 page 1") { names(rv) == (serverVideos("318640", 0) + serverVideos("318640", 1)).map { it.nm } }
        // Row 12 lies on the second page, so the pager position counts across appended pages.
        tap(row(rv, 12))
        assertEquals(VideoListActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assertEquals(12, VideoListActivity.selectedPosition)
    }

    @Test
    fun j5AllCategoriesTabRowAndItsList() {
        val (main, home) = startHome()
        tap(home.findViewById(R.id.iv_classify))
        val cls = next(main, YCClassifyVideoActivity::class.java)
        val tabs = grid(cls.window.decorView, R.id.rcv_sub)
        val rv = grid(cls.window.decorView, R.id.rcv_video)
        // The 5 tabs and the first tab's list (column 318630) arrive separately, so the wait needs
        // both.
        waitFor("tabs and first list") { tabs.adapter?.itemCount == 5 && names(rv) == serverVideos("318630", 0).map { it.nm } }
        assertEquals(listOf("最新", "最热", "炫酷", "风景", "萌宠"), (tabs.adapter as VideoSubAdapter).data.map { it.name })
        // Tab text color marks the selection: color_89AAFF on the chosen tab, bg_sub on the
        // others.
        val color = { i: Int -> row(tabs, i).findViewById<TextView>(R.id.tv_video_sub_name).currentTextColor }
        assertEquals(cls.getColor(R.color.color_89AAFF), color(0))

        tap(row(tabs, 3))
        waitFor("风景 list") { names(rv) == serverVideos("318642", 0).map { it.nm } }
        assertEquals(cls.getColor(R.color.bg_sub), color(0))
        assertEquals(cls.getColor(R.color.color_89AAFF), color(3))
        tap(row(rv, 2))
        assertEquals(VideoListActivity::class.java.name, shadowOf(cls).nextStartedActivity.component!!.className)
        assertEquals("318642", VideoListActivity.categoryId)
    }

    /** The home grid's row `pos` opened in the pager. */
    private fun openPager(pos: Int): Triple<Activity, View, VideoListActivity> {
        val (main, home) = startHome()
        // Every grid video is registered with the media shadows before the tap, so whichever row
        // the pager plays or downloads has a playable url and an extractable audio track.
        homeVideos(home).forEach { hostMedia(it.url!!) }
        tap(row(grid(home, R.id.rcv_video), pos))
        // next checks the started class and launches it with that intent, so the pager runs as a
        // second activity.
        return Triple(main, home, next(main, VideoListActivity::class.java))
    }

    private fun homeVideos(home: View) = (grid(home, R.id.rcv_video).adapter as VideoListAdapter).data

    private fun pagerRow(pager: VideoListActivity, pos: Int) = row(grid(pager.window.decorView, R.id.rcv_video_list), pos)

    @Test
    fun j6PagerPlaysChosenVideoMutesPreviewsAndPages() {
        val (_, home, pager) = openPager(7)
        val videos = homeVideos(home)
        // Casts the player Jzvd holds as current, so it is only called after CURRENT_JZVD is
        // non-null.
        val playing = { (Jzvd.CURRENT_JZVD as MyVideoPlayer).jzDataSource.currentUrl.toString() }
        waitFor("video 7 playing") { Jzvd.CURRENT_JZVD != null }
        assertEquals(videos[7].url, playing())

        tap(pager.findViewById(R.id.iv_voice))
        // Mute is kept under isNoVoice in MMKV and shown by the no-voice icon.
        assertTrue(MmkvUtils.getBoolean("isNoVoice"))
        assertEquals(R.mipmap.yc_icon_no_voice, shadowOf(pager.findViewById<android.widget.ImageView>(R.id.iv_voice).drawable).createdFromResId)

        val item = pagerRow(pager, 7)
        // tv_show hides the top bar and shows the row's number and settings panels; iv_back_start
        // reverses this.
        tap(item.findViewById(R.id.tv_show))
        assertEquals(View.GONE, pager.findViewById<View>(R.id.rl_video_top).visibility)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.ll_number).visibility)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.ll_set).visibility)
        tap(item.findViewById(R.id.iv_back_start))
        assertEquals(View.VISIBLE, pager.findViewById<View>(R.id.rl_video_top).visibility)
        assertEquals(View.GONE, item.findViewById<View>(R.id.ll_set).visibility)

        // settling on the second-to-last video starts it and loads the next page
        grid(pager.window.decorView, R.id.rcv_video_list).smoothScrollToPosition(8)
        // Position 8 of 10 is second to last on page 0. Reaching it must start video 8 and bring
        // the home grid's list from 10 to 20 items.
        waitFor("video 8 playing and page 1") { playing() == videos[8].url && videos.size == 20 }
        idle()
        assertTrue(Jzvd.CURRENT_JZVD.state != Jzvd.STATE_NORMAL) // the new page leaves video 8 playing
        // Items 10 to 19 must be page 1 of the same column, in order.
        assertEquals(serverVideos("318631", 1).map { it.nm }, videos.drop(10).map { it.nm })
    }

    @Test
    fun j7DownloadSavesVideoThenRing() {
        grantStorage()
        val (_, home, pager) = openPager(0)
        val url = homeVideos(home)[0].url!!
        tap(pagerRow(pager, 0).findViewById(R.id.tv_downlaod_video))
        // The download finishes off the main thread, so the wait polls for the success toast.
        waitFor("下载成功") { ShadowToast.getTextOfLatestToast() == "下载成功" }
        assertTrue(File(DownloadFiles.getVideoPath(url)).length() > 0)
        assertTrue(File(DownloadFiles.getRingPath(url)).exists())
        // After success the download panel is hidden and ll_back is enabled again.
        assertEquals(View.GONE, pager.findViewById<LinearLayout>(R.id.ll_download).visibility)
        assertTrue(pager.findViewById<View>(R.id.ll_back).isEnabled)
    }

    @Test
    fun j8SetVideoAsCallShowMarksItOnTheGrid() {
        grantStorage()
        // Setting a call show here needs both storage permission and the default dialer role.
        defaultDialer(true)
        val (_, home, pager) = openPager(2)
        val video = homeVideos(home)[2]
        tap(pagerRow(pager, 2).findViewById(R.id.tv_set))
        waitFor("confirm dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        // Confirming stores the downloaded video path and ring path under CallPhoneVideo and
        // CallShowRing and records the video as the only history entry.
        assertEquals(DownloadFiles.getVideoPath(video.url), MmkvUtils.getString("CallPhoneVideo"))
        assertEquals(DownloadFiles.getRingPath(video.url), MmkvUtils.getString("CallShowRing"))
        assertEquals(listOf(video.id), VideoHistoryManager.getAll().map { it.id })
        assertEquals("已设定", pagerRow(pager, 2).findViewById<TextView>(R.id.tv_show).text)
        val rv = grid(home, R.id.rcv_video)
        // Only the chosen row of the home grid shows the selected mark.
        assertEquals(View.VISIBLE, row(rv, 2).findViewById<View>(R.id.iv_video_select).visibility)
        assertFalse(row(rv, 1).findViewById<View>(R.id.iv_video_select).visibility == View.VISIBLE)
    }

    @Test
    fun j9LocalVideoAsCallShow() {
        // Durations in ms are 20000, 40000, 9000 and 25000. Only ids 1 and 4 are listed, so the 40
        // s and 9 s videos are dropped, and the toast reports the filtering.
        val media = FakeMediaStore.install(mapOf(1L to 20000, 2L to 40000, 3L to 9000, 4L to 25000))
        grantStorage()
        defaultDialer(true)
        val (main, home) = startHome()
        tap(home.findViewById(R.id.tv_local_video))
        val local = next(main, LocalVideoListActivity::class.java)
        val rv = grid(local.window.decorView, R.id.rcv_local_video)
        assertEquals(listOf(media.uri(1), media.uri(4)), (rv.adapter as app.adapter.VideoInfoAdapter).data.map { it.contentUri })
        // Row 1 is id 4, whose 25000 ms shows as 00:25.
        assertEquals("00:25", row(rv, 1).findViewById<TextView>(R.id.tv_name).text)
        assertEquals("已为您过滤掉比较大的本地视频！", ShadowToast.getTextOfLatestToast())

        tap(row(rv, 1))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        // A local video is stored by its content uri string, not by a file path.
        assertEquals(media.uri(4).toString(), MmkvUtils.getString("CallPhoneVideo"))
        // The picker returns RESULT_OK to the screen that opened it and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(local).resultCode)
        assertTrue(local.isFinishing)
    }
}
