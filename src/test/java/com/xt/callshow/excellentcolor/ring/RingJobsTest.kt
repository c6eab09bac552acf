/*
 * Each test plays a user path through the ring screens: banner and lists with paging, one preview
 * player shared by every list, setting a downloaded ring as ringtone, opening the colour-ring web
 * page, search with history and tags, and category tabs with paging. Lists load from StandInServer
 * on other threads, so the tests poll with waitUntil before reading adapter data. RingTestBase
 * supplies the started MainActivity, the player and the row-click and data helpers. The checks run
 * on adapter beans as well as on bound views, so playback state is read from each bean's isPlaying
 * flag.
 */
package com.xt.callshow.excellentcolor.ring

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.download.DownloadFiles
import app.util.MmkvUtils
import app.util.SearchHistoryStore
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCRingSettingDialog
import com.xt.callshow.excellentcolor.dialog.YCSetTingShowDialog
import com.xt.callshow.excellentcolor.ui.ring.SSMingXingAdapter
import com.xt.callshow.excellentcolor.ui.ring.YCClassifyRingActivity
import com.xt.callshow.excellentcolor.ui.ring.YCFlowLayout
import com.xt.callshow.excellentcolor.ui.web.YCH5Activity
import com.xt.callshow.excellentcolor.home.loadMore
import com.xt.callshow.excellentcolor.home.refresh
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.util.DataSource
import java.io.File

/** J14-J19: the ring tab of MainActivity and YCClassifyRingActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RingJobsTest : RingTestBase() {

    @Before
    fun start() {
        startRingTab()
        // Both lists must hold data before any test runs, since every test reads or clicks their
        // rows.
        waitUntil { data(ring.requireView(), R.id.rcv_new_ring).isNotEmpty() && data(ring.requireView(), R.id.rcv_hot_ring).isNotEmpty() }
    }

    private val root get() = ring.requireView()

    @Test
    fun j14_ringHomeShowsBannerAndListsAndOpensSections() {
        assertTrue(v<ViewPager>(R.id.vpager).adapter != null)
        // The first page has 3 hot and 10 new rings. One load-more adds a page to each list (10 →
        // 20 and 3 → 6), and a refresh drops back to a single page.
        assertEquals(3, data(root, R.id.rcv_hot_ring).size)
        assertEquals(10, data(root, R.id.rcv_new_ring).size)
        assertTrue(loadMore(v(R.id.yc1)))
        waitUntil { data(root, R.id.rcv_new_ring).size == 20 }
        assertEquals(6, data(root, R.id.rcv_hot_ring).size)
        assertTrue(refresh(v(R.id.yc1)))
        waitUntil { data(root, R.id.rcv_new_ring).size == 10 }

        // The hot section opens the classify page with a fixed sub id and the name 最热; the more
        // section passes no sub id.
        v<View>(R.id.ll_ring_hot).performClick()
        var next = shadowOf(main).nextStartedActivity
        assertEquals(YCClassifyRingActivity::class.java.name, next.component!!.className)
        assertEquals("315497", next.getStringExtra("subid"))
        assertEquals("最热", next.getStringExtra("name"))
        v<View>(R.id.ll_ring_more).performClick()
        next = shadowOf(main).nextStartedActivity
        assertNull(next.getStringExtra("subid"))
        assertEquals("分类", next.getStringExtra("name"))
    }

    @Test
    fun j15_previewPlaysOneRowAcrossTheListsAndStopsWhenTheTabHides() {
        // Keeping the bean lets the test watch its isPlaying flag after other rows take over
        // playback.
        val new0 = data(root, R.id.rcv_new_ring)[0]
        clickRow(root, R.id.rcv_new_ring, 0, R.id.ll_play)
        assertTrue(player().isPlaying)
        assertEquals(DataSource.toDataSource(new0.audiourl), shadowOf(player()).dataSource)
        assertEquals("暂停", rowText(R.id.rcv_new_ring, 0))

        // Tapping a hot row switches the same player to that row's audio and clears the flag and
        // label on the new-list row.
        clickRow(root, R.id.rcv_hot_ring, 1, R.id.iv_play)
        assertEquals(DataSource.toDataSource(data(root, R.id.rcv_hot_ring)[1].audiourl), shadowOf(player()).dataSource)
        assertTrue(data(root, R.id.rcv_hot_ring)[1].isPlaying)
        assertFalse(new0.isPlaying)
        assertEquals("播放", rowText(R.id.rcv_new_ring, 0))

        // new row 0 is not the row playing now: a tap plays it
        clickRow(root, R.id.rcv_new_ring, 0, R.id.ll_play)
        assertTrue(player().isPlaying)
        assertTrue(new0.isPlaying)
        assertFalse(data(root, R.id.rcv_hot_ring)[1].isPlaying)

        // Switching to another tab stops the player and clears the playing flag.
        main.findViewById<View>(R.id.ll_one).performClick()
        idle()
        assertFalse(player().isPlaying)
        assertFalse(new0.isPlaying)
    }

    private fun rowText(list: Int, pos: Int): String {
        // Idles first so the label shows the latest bind; the !! fails the test if the row is not
        // laid out.
        idle()
        return root.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(pos)!!.itemView
            .findViewById<TextView>(R.id.tv_play).text.toString()
    }

    @Test
    fun j16_setAsRingtoneDownloadsSetsAndStoresTheRing() {
        // Registers a media content provider under the media authority, so the inserted ringtone
        // row can be read back from its rows.
        val media = Robolectric.buildContentProvider(LegacyMediaStore::class.java).create("media").get()
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val bean = data(root, R.id.rcv_new_ring)[0]
        clickRow(root, R.id.rcv_new_ring, 0, R.id.tv_set)
        val dialog = ShadowDialog.getLatestDialog() as YCRingSettingDialog
        assertEquals(bean.title, dialog.findViewById<TextView>(R.id.tv_song_name).text)
        // The download runs off the main thread, and the success dialog appears only after the
        // file is saved and set.
        dialog.findViewById<View>(R.id.tv_set_ring).performClick()

        waitUntil { ShadowDialog.getLatestDialog() is YCSetTingShowDialog }
        // The saved path is derived from the audio URL, and the single media row's _data points at
        // it with is_ringtone set.
        val path = DownloadFiles.getRingPath(bean.audiourl)
        assertTrue(File(path).length() > 0)
        assertEquals(View.GONE, v<View>(R.id.ll_download).visibility)
        assertEquals(path, media.rows.single().getAsString("_data"))
        assertTrue(media.rows.single().getAsBoolean("is_ringtone"))
        val ok = ShadowDialog.getLatestDialog() as YCSetTingShowDialog
        assertEquals("尊享奇妙来电", ok.findViewById<TextView>(R.id.tv_status).text)
        ok.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the success dialog stores the ring path under CallShowRing.
        assertEquals(path, MmkvUtils.getString("CallShowRing"))
    }

    @Test
    fun j17_colourRingOpensTheColourRingPageOfThatRing() {
        val bean = data(root, R.id.rcv_hot_ring)[0]
        // Picking the colour-ring option opens YCH5Activity with a URL that ends in wno= followed
        // by the ring id.
        clickRow(root, R.id.rcv_hot_ring, 0, R.id.iv_set)
        (ShadowDialog.getLatestDialog() as YCRingSettingDialog).findViewById<View>(R.id.tv_set_cl).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(YCH5Activity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("url")!!.endsWith("wno=${bean.id}"))
    }

    @Test
    fun j18_searchWithHistoryHotNamesTagsAndCancel() {
        // Before any search, re_ring_sslb holds the hot-name adapter; it shows 4 names once the
        // search panel opens.
        waitUntil { v<RecyclerView>(R.id.re_ring_sslb).adapter is SSMingXingAdapter }
        assertEquals("大家都在搜", v<TextView>(R.id.wss).text)
        v<View>(R.id.rr_ring).performClick()
        idle()
        assertEquals(View.VISIBLE, v<View>(R.id.yc2).visibility)
        assertEquals(View.VISIBLE, v<View>(R.id.refreshLayout2).visibility)
        assertEquals(4, v<RecyclerView>(R.id.re_ring_sslb).adapter!!.itemCount)
        waitUntil { v<YCFlowLayout>(R.id.fl_jishenyiqu).childCount == 8 }

        // Each search replaces the result list and records the term, newest first.
        search("林夏")
        waitUntil { data(root, R.id.re_ring_sslb).size == 15 }
        assertTrue(data(root, R.id.re_ring_sslb).all { it.singer == "林夏" })
        search("晴空")
        waitUntil { data(root, R.id.re_ring_sslb).size == 3 }
        // Previewing a search result uses the same shared player as the home lists.
        clickRow(root, R.id.re_ring_sslb, 1, R.id.ll_play)
        assertEquals(DataSource.toDataSource(data(root, R.id.re_ring_sslb)[1].audiourl), shadowOf(player()).dataSource)
        assertEquals(listOf("晴空", "林夏"), history())

        reopenSearch()
        // Deleting a history row removes only that term; tapping the remaining row reruns its
        // search and puts the term back in the input.
        clickRow(root, R.id.re_ring_ssls, 0, R.id.iv_delete)
        assertEquals(listOf("林夏"), history())
        clickRow(root, R.id.re_ring_ssls, 0)
        waitUntil { data(root, R.id.re_ring_sslb).size == 15 }
        assertEquals("林夏", v<EditText>(R.id.ring_r).text.toString())

        reopenSearch()
        // A tag runs its own search and goes into history like a typed term.
        v<YCFlowLayout>(R.id.fl_jishenyiqu).getChildAt(0).findViewById<View>(R.id.tv_tag).performClick()
        waitUntil { data(root, R.id.re_ring_sslb).size == 20 }
        assertEquals("DJ版", v<EditText>(R.id.ring_r).text.toString())
        assertEquals(listOf("DJ版", "林夏"), history())

        reopenSearch()
        // Clearing history hides the history section and empties SearchHistoryStore.
        v<View>(R.id.ll_ring_qkls).performClick()
        assertEquals(View.GONE, v<View>(R.id.ll_no_search_history).visibility)
        assertTrue(SearchHistoryStore().history.isEmpty())
        later()
        // Cancel leaves search mode: the home content returns, the search panel hides and the
        // input is cleared.
        v<View>(R.id.tv_cancel).performClick()
        idle()
        assertEquals(View.VISIBLE, v<View>(R.id.yc1).visibility)
        assertEquals(View.GONE, v<View>(R.id.yc2).visibility)
        assertEquals("", v<EditText>(R.id.ring_r).text.toString())
    }

    @Suppress("UNCHECKED_CAST")
    private fun history(): List<String> {
        idle()
        return (v<RecyclerView>(R.id.re_ring_ssls).adapter as com.chad.library.adapter.base.BaseQuickAdapter<String, *>).data
    }

    @Test
    fun j19_categoriesShowTabsPagedListPreviewAndSet() {
        // Opened with the name 分类 and no subid, the page shows 4 tabs, the first labelled 最新, and
        // a first page of 20 rings.
        val intent = Intent(main, YCClassifyRingActivity::class.java).putExtra("name", "分类")
        val classify = Robolectric.buildActivity(YCClassifyRingActivity::class.java, intent).setup().get()
        val top = classify.window.decorView
        waitUntil { data(top, R.id.rcv_video).size == 20 }
        val tabs = classify.findViewById<RecyclerView>(R.id.rcv_sub)
        assertEquals(4, tabs.adapter!!.itemCount)
        assertEquals("最新", tabs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_line).text)
        // A second page brings the list to 30, and the next load-more returns false, so paging
        // stops there.
        assertTrue(loadMore(classify.findViewById(R.id.refreshLayout)))
        waitUntil { data(top, R.id.rcv_video).size == 30 }
        assertFalse(loadMore(classify.findViewById(R.id.refreshLayout)))

        // Tapping the second tab reloads from that tab's first page, which the test recognises by
        // the first id.
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { data(top, R.id.rcv_video).size == 20 && data(top, R.id.rcv_video)[0].id == "900000" }
        idle()
        assertEquals("最热", tabs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_line).text)
        // Only the selected tab shows its label in tv_line; the first tab's label is cleared.
        assertEquals("", tabs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_line).text)

        clickRow(top, R.id.rcv_video, 2, R.id.ll_play)
        assertTrue(data(top, R.id.rcv_video)[2].isPlaying)
        clickRow(top, R.id.rcv_video, 2, R.id.tv_set)
        val dialog = ShadowDialog.getLatestDialog() as YCRingSettingDialog
        assertEquals(data(top, R.id.rcv_video)[2].title, dialog.findViewById<TextView>(R.id.tv_song_name).text)
    }
}
