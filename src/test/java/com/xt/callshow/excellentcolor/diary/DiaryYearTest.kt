/*
 * Drives the year tab of the main screen under Robolectric and checks its today-in-history list
 * against the same day's events fetched straight from the service. It checks the date label, the
 * item count, the first row's year and the page count of the fragment's scroll helper. It then
 * steps pages with the previous and next buttons and with a fling, reading the current page from
 * the horizontal scroll offset, so each step must settle before it is read.
 */
package com.xt.callshow.excellentcolor.diary

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.ui.year.YearFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J23 today in history: today's events, 14 to a page, stepped by the buttons and by a swipe. */
@RunWith(RobolectricTestRunner::class)
class DiaryYearTest : DiaryTestBase() {

    @Test
    fun todaysEventsPageWithinBounds() {
        val main = startMain(R.id.ll_four)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<YearFragment>().single()
        val v = fragment.requireView()
        val (_, m, d) = today()
        assertEquals("${m}月${d}日", v.findViewById<TextView>(R.id.tv_today_history_date).text.toString())

        val rv = v.findViewById<RecyclerView>(R.id.tv_today_history_recycler)
        waitFor("events") { rv.adapter!!.itemCount > 0 }
        val events = runBlocking {
            YCommonRetrofitClient(4).getService().getTodayHistoryList(hashMapOf("appkey" to "k", "month" to m, "day" to d))
        }.result!!
        settle()
        assertEquals(events.size, rv.adapter!!.itemCount)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("${events[0].year}年", first.findViewById<TextView>(R.id.tv_item_today_history_year).text.toString())
        // Ceiling division by 14: 15 events give (15 + 13) / 14 = 2 pages, 14 events give 1.
        val pages = (events.size + 13) / 14
        assertEquals(pages, fragment.scrollHelper.pageCount)

        // Page index as whole list widths scrolled, so each page must be exactly one RecyclerView
        // width.
        fun page() = rv.computeHorizontalScrollOffset() / rv.width
        fun step(id: Int): Int {
            v.findViewById<View>(id).performClick()
            settle()
            return page()
        }
        // Previous on the first page stays at page 0.
        assertEquals(0, step(R.id.tv_today_history_date_before))
        val forward = (1..pages).map { step(R.id.tv_today_history_date_after) }
        // Pressing next `pages` times walks 1 to pages-1 and then stays on the last page: with 3
        // pages the steps read [1, 2, 2].
        assertEquals((1 until pages).toList() + (pages - 1), forward)
        assertEquals(pages - 2, step(R.id.tv_today_history_date_before))

        // A swipe (fling) moves one page and the buttons go on from there.
        rv.fling(8000, 0)
        settle()
        assertEquals(pages - 1, page())
        // The fragment's lastPosition follows a fling as well as the buttons.
        assertEquals(pages - 1, fragment.lastPosition)
        assertEquals(pages - 2, step(R.id.tv_today_history_date_before))
    }
}
