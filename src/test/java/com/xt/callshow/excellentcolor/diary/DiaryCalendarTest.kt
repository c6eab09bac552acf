/*
 * Drives the diary calendar screen under Robolectric. openCalendar reaches the screen from the
 * diary tab's calendar icon, and the helpers read the title, the day list and the MonthView on the
 * pager's current page. choose turns a day number into a tap at the centre of that day's grid
 * cell. titles reads the list rows only after settling, so every row is laid out. Each test seeds
 * DiaryStore through store before opening the calendar, so the screen finds those diaries when it
 * starts.
 */
package com.xt.callshow.excellentcolor.diary

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.pager.CalendarPagerAdapter
import app.dialog.picker.DiaryFragment
import app.dialog.picker.DiaryStore
import app.ui.ViewUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.diary.calcore.view.CalendarView
import com.xt.callshow.excellentcolor.diary.calcore.view.MonthView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** J22 the diary calendar: month grid and paging, a day's list, add / open / edit / delete from it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class DiaryCalendarTest : DiaryTestBase() {

    private lateinit var cal: DiaryCalendarActivity

    private fun openCalendar() {
        val main = startMain(R.id.ll_three)
        tap(main.tab<DiaryFragment>().findViewById(R.id.iv_cal))
        cal = next(main, DiaryCalendarActivity::class.java)
        settle()
    }

    private fun title() = cal.findViewById<TextView>(R.id.tv_solar).text.toString()
    private fun list() = cal.findViewById<RecyclerView>(R.id.rcv_diary)
    private fun month(): MonthView {
        val pager = cal.findViewById<CalendarView>(R.id.calendarView)
        // Looked up again on each call, so after a page change it returns the month now shown.
        return (pager.adapter as CalendarPagerAdapter).viewsByPosition[pager.currentItem]
    }

    /** Taps day [day] of the month shown. */
    private fun choose(day: Int) {
        val v = month()
        // Only type-1 cells count, and the test below checks that these are exactly the month's
        // own days. A number that also shows in a neighbouring month's leading or trailing cells
        // is therefore not matched.
        val i = v.dates.indexOfFirst { it != null && it.type == 1 && it.day == day }
        val rows = v.dates.size / 7
        // Index to pixel centre: for index 10 in a view 350 px wide, the column is 10 % 7 = 3 and
        // x = 3.5 * 350 / 7 = 175; the row is 10 / 7 = 1, centred at 1.5 row heights.
        val x = (i % 7 + 0.5f) * v.width / 7
        val y = (i / 7 + 0.5f) * v.height / rows
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // An up event 50 ms after the down, at the same point, completes the tap that selects the
        // day.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun write(title: String): WriteDiaryActivity {
        tap(cal.findViewById(R.id.iv_add))
        val w = next(cal, WriteDiaryActivity::class.java)
        w.findViewById<EditText>(R.id.et_title).setText(title)
        w.findViewById<EditText>(R.id.et_content).setText("正文")
        tap(w.findViewById(R.id.iv_save))
        return w
    }

    /**
     * settle runs first because findViewHolderForAdapterPosition returns null for rows not yet
     * laid out, and the !! would then fail.
     */
    private fun titles() = settle().let { (0 until list().adapter!!.itemCount) }.map {
        list().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString()
    }

    @Test
    fun monthPagesAndAChosenDayListsAndAddsItsDiaries() {
        val (y, m, d) = today()
        // The seeded day always differs from today, so choosing it really changes the list. Days
        // 10 and 11 exist in every month.
        val other = if (d == 10) 11 else 10
        store(1, intArrayOf(y, m, other), "一个超过十二个字的很长很长的标题")
        store(2, intArrayOf(y, m, other), "短标题")
        openCalendar()
        assertEquals("${y}年${m}月", title())
        // Today has no diaries, so the list stays hidden until a day that has some is chosen.
        assertEquals(View.GONE, list().visibility)

        // The month grid: whole weeks from Sunday, day 1 under its weekday.
        val first = Calendar.getInstance().apply { set(y, m - 1, 1) }
        val dates = month().dates
        assertEquals(0, dates.size % 7)
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives the column of day 1 in
        // a grid that starts on Sunday.
        assertEquals(1, dates[first[Calendar.DAY_OF_WEEK] - 1].day)
        assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH), dates.count { it.type == 1 })

        choose(other)
        assertEquals(View.VISIBLE, list().visibility)
        // Titles longer than 12 characters are cut to their first 12 and followed by "...".
        assertEquals(listOf("一个超过十二个字的很长很...", "短标题"), titles())

        write("新的一篇")
        assertEquals(3, list().adapter!!.itemCount)
        // The new diary takes the date of the chosen day, not today's date.
        assertTrue(DiaryStore.loadDiaries().last().ids!!.contentEquals(intArrayOf(y, m, other)))

        tap(cal.findViewById(R.id.iv_right))
        val nextMonth = if (m == 12) "${y + 1}年1月" else "${y}年${m + 1}月"
        assertEquals(nextMonth, title())
        tap(cal.findViewById(R.id.iv_left))
        tap(cal.findViewById(R.id.iv_left))
        // Two left taps from the next month land on the previous month. settle lets the pager
        // finish scrolling before the title and grid are read.
        settle()
        assertEquals(if (m == 1) "${y - 1}年12月" else "${y}年${m - 1}月", title())
        assertEquals(if (m == 1) 12 else m - 1, month().dates.first { it.type == 1 }.date[1])
    }

    @Test
    fun aFullDayRefusesAdding() {
        // Five diaries today reach the per-day limit. The calendar opens on today, so its list
        // already holds them.
        for (i in 1..5) store(i, today(), "第${i}篇")
        openCalendar()
        assertEquals(5, list().adapter!!.itemCount)
        tap(cal.findViewById(R.id.iv_add))
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        // The refusal starts no activity, so nothing is waiting to be started.
        assertNull(shadowOf(cal).nextStartedActivity)
    }

    @Test
    fun editKeepsIdsApartAndDeleteRemoves() {
        store(1, today(), "第一篇")
        store(2, today(), "第二篇")
        openCalendar()

        list().clickItem(0)
        val w = next(cal, WriteDiaryActivity::class.java)
        val title = w.findViewById<EditText>(R.id.et_title)
        assertEquals("第一篇", title.text.toString())
        // An opened diary is read-only. Save shows a dialog whose edit button enables the fields,
        // and a second save stores the change.
        assertFalse(title.isEnabled)
        tap(w.findViewById(R.id.iv_save))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_edit).performClick()
        assertTrue(title.isEnabled)
        title.setText("改过的")
        tap(w.findViewById(R.id.iv_save))
        assertTrue(w.isFinishing)
        // Editing takes no new id: the counter stays at 2, as store left it.
        assertEquals(2, ViewUtils.getDiaryId())
        // The edited diary is stored again after the other one, so it now lists second.
        assertEquals(listOf("第二篇", "改过的"), titles())

        write("第三篇")
        // The new diary takes index 3, and the edited one keeps index 1.
        assertEquals(listOf(2, 1, 3), DiaryStore.loadDiaries().map { it.index })

        list().clickItem(0)
        val d = next(cal, WriteDiaryActivity::class.java)
        tap(d.findViewById(R.id.iv_save))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_delete).performClick()
        assertTrue(d.isFinishing)
        // Deleting row 0 removes index 2 and keeps the others in order.
        assertEquals(listOf(1, 3), DiaryStore.loadDiaries().map { it.index })
        assertEquals(listOf("改过的", "第三篇"), titles())
    }
}
