/*
 * Tests the diary tab and the diary writing screen under Robolectric. openWriter reaches
 * WriteDiaryActivity through the tab's write button. back sends a key-down and a key-up, so the
 * activity handles it the same way as a real back key. The tests cover the tab's date texts, the
 * five-a-day refusal, the title-then-content checks on save, the image, weather and mood picker
 * dialogs, and the confirm dialog shown on back.
 */
package com.xt.callshow.excellentcolor.diary

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.picker.ConfirmDialog
import app.dialog.picker.DiaryFragment
import app.dialog.picker.DiaryStore
import app.ui.ViewUtils
import com.xt.callshow.excellentcolor.R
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
import java.util.Calendar

/** J20 diary tab and J21 writing a diary, with the 5-a-day, required-field and back rules. */
@RunWith(RobolectricTestRunner::class)
class DiaryWriteTest : DiaryTestBase() {

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun openWriter(): WriteDiaryActivity {
        val main = startMain(R.id.ll_three)
        tap(main.tab<DiaryFragment>().findViewById(R.id.tv_write_rj))
        return next(main, WriteDiaryActivity::class.java)
    }

    @Test
    fun diaryTabShowsTodayAndOpensCalendarAndWriter() {
        val main = startMain(R.id.ll_three)
        val v = main.tab<DiaryFragment>()
        val (y, m, d) = today()
        // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes the names from 周日: a Wednesday
        // gives 4 - 1 = 3, which is 周三.
        val week = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[Calendar.getInstance()[Calendar.DAY_OF_WEEK] - 1]
        // Month and day are not zero-padded: 5 March reads "3.5/".
        assertEquals("$m.$d/", text(v, R.id.tv_date))
        assertEquals(week, text(v, R.id.tv_week))
        assertEquals("${y}年${m}月${d}日", text(v, R.id.tv_nyr))

        tap(v.findViewById(R.id.iv_cal))
        assertEquals(DiaryCalendarActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(v.findViewById(R.id.tv_write_rj))
        val w = next(main, WriteDiaryActivity::class.java)
        assertEquals("${m}月${d}日", w.findViewById<TextView>(R.id.tv_date).text.toString())
    }

    @Test
    fun sixthDiaryOfADayIsRefused() {
        val main = startMain(R.id.ll_three)
        // Seeded after the tab is shown, so the limit is checked when the write button is pressed,
        // not when the tab loads.
        for (i in 1..5) store(i, today(), "第${i}篇")
        tap(main.tab<DiaryFragment>().findViewById(R.id.tv_write_rj))
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun newDiaryNeedsTitleAndContentAndKeepsImageWeatherAndMood() {
        val w = openWriter()
        val save = w.findViewById<ImageView>(R.id.iv_save)
        tap(save)
        // The title is checked before the content, so an empty form reports the title first.
        assertEquals("请编辑日记标题", ShadowToast.getTextOfLatestToast())
        w.findViewById<EditText>(R.id.et_title).setText("春游")
        tap(save)
        assertEquals("请编辑日记内容", ShadowToast.getTextOfLatestToast())
        w.findViewById<EditText>(R.id.et_content).setText("去公园")

        fun pick(opener: Int, list: Int, pos: Int) {
            w.findViewById<View>(opener).performClick()
            idle()
            // Each picker opens as a dialog, so its list is found through the latest dialog
            // instead of the activity.
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(list).clickItem(pos)
        }
        pick(R.id.ll_img, R.id.rcv_image, 2)
        pick(R.id.ll_select_weather, R.id.rcv_weather, 1)
        // The mood picker's dialog uses the same rcv_weather list id.
        pick(R.id.ll_select_feel, R.id.rcv_weather, 3)
        val image = w.findViewById<ImageView>(R.id.iv_select)
        assertEquals(View.VISIBLE, image.visibility)
        // List position 2 gives bg_diary_img3.
        assertEquals(R.mipmap.bg_diary_img3, shadowOf(image.drawable).createdFromResId)
        assertEquals("多云", text(w.window.decorView, R.id.tv_add_weather))
        assertEquals("幸福", text(w.window.decorView, R.id.tv_add_feel))

        tap(save)
        assertTrue(w.isFinishing)
        val saved = DiaryStore.loadDiaries().single()
        // The first diary written gets index 1, and the last-id counter follows it.
        assertEquals(1, saved.index)
        assertEquals(1, ViewUtils.getDiaryId())
        assertTrue(saved.ids!!.contentEquals(today()))
        // Weather is kept in action.text, mood in handler.label and the image in extra.imageRes.
        assertEquals("春游/去公园/多云/幸福/${R.mipmap.bg_diary_img3}",
            "${saved.title}/${saved.content}/${saved.action!!.text}/${saved.handler!!.label}/${saved.extra!!.imageRes}")
    }

    private fun back(w: WriteDiaryActivity) {
        w.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        w.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    @Test
    fun backAsksBeforeDroppingAFilledDiaryOnly() {
        val w = openWriter()
        w.findViewById<EditText>(R.id.et_title).setText("标题")
        w.findViewById<EditText>(R.id.et_content).setText("内容")
        back(w)
        // With both fields filled, back only shows the confirm dialog. The activity finishes after
        // tv_out is pressed, and nothing is saved.
        assertFalse(w.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_out).performClick()
        assertTrue(w.isFinishing)
        assertTrue(DiaryStore.loadDiaries().isEmpty())

        val empty = openWriter()
        empty.findViewById<EditText>(R.id.et_title).setText("只有标题")
        back(empty)
        // With only a title, back finishes at once without asking.
        assertTrue(empty.isFinishing)
    }
}
