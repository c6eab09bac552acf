/*
 * Checks the horoscope tab against the fortune that the same API client returns. fortune fetches
 * one sign's data, expected formats one day of it in the same joined form that shown reads from
 * the tab's ratings, health bar, lucky sign and summary, and waitFor polls until the two match
 * because the tab loads asynchronously. The sign is chosen through the stored star_position and
 * the sign selection screen. One test points client 4's host at a refused port to see what the tab
 * shows without data.
 */
package com.xt.callshow.excellentcolor.diary

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.MmkvUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.ui.MainActivity
import com.xt.callshow.excellentcolor.ui.constellation.AstroFortuneBean
import com.xt.callshow.excellentcolor.ui.constellation.YCStarSelectActivity
import com.xt.callshow.excellentcolor.ui.constellation.YConstellationFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** J24 the horoscope tab and J25 choosing a sign; the position-to-astroid map and hidden empty rows. */
@RunWith(RobolectricTestRunner::class)
class DiaryConstellationTest : DiaryTestBase() {

    private lateinit var main: MainActivity
    /**
     * Looked up on each access, so it always finds the fragment inside the current main.
     */
    private val v get() = main.tab<YConstellationFragment>()
    private fun text(id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun rating(id: Int) = v.findViewById<RatingBar>(id).rating.toInt()

    private fun fortune(astroid: Int): AstroFortuneBean = runBlocking {
        // Blocks the test thread on the suspend call, so expected values come from the same source
        // the tab reads rather than being written into the test.
        YCommonRetrofitClient(4).getService().getAstroFortune(hashMapOf("appkey" to "k", "astroid" to astroid))
    }

    /** What the ratings, health and lucky rows show, and the same read from a day of the fortune. */
    private fun shown() = listOf(rating(R.id.star_sign_rating_1), rating(R.id.star_sign_rating_2), rating(R.id.star_sign_rating_3),
        rating(R.id.star_sign_rating_4), v.findViewById<ProgressBar>(R.id.star_sign_progress).progress,
        text(R.id.star_sign_progress_num), text(R.id.ll_star_sign_5), text(R.id.star_sign_content)).joinToString("|")
    private fun expected(day: AstroFortuneBean.Day) = listOf(day.summary, day.love, day.money, day.career, day.health,
        "${day.health!! / 5.0 * 100}%", "贵人星座\t\t${day.star}", day.presummary).joinToString("|")

    @Test
    fun defaultSignShowsFortuneTabs() {
        main = startMain(R.id.ll_five)
        assertEquals("白羊座", text(R.id.star_sign_name))
        assertEquals("3月21日-4月19日", text(R.id.star_sign_time))
        val f = fortune(1).result!!
        // The fortune arrives asynchronously, so this polls instead of asserting once.
        waitFor("fortune of astroid 1") { shown() == expected(f.today!!) }
        assertEquals(f.week!!.job, text(R.id.tv_employment_luck))

        v.findViewById<View>(R.id.constellation_radio_two).performClick()
        // The tomorrow tab is checked without waiting, because its data is already loaded by the
        // time today's shows.
        assertEquals(expected(f.tomorrow!!), shown())
        v.findViewById<View>(R.id.constellation_radio_four).performClick()
        assertEquals(f.month!!.love, text(R.id.tv_love_luck))
        v.findViewById<View>(R.id.constellation_radio_five).performClick()
        assertEquals(f.year!!.health, text(R.id.tv_healthy_fortune))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ll_healthy_fortune).visibility)
    }

    @Test
    fun withoutFortuneTheTextRowsHide() {
        // The fortune request fails (nothing listens on port 1), so the tabs have no data.
        val server = StandInServer.startShared()
        System.setProperty("callshow.host.4", "http://127.0.0.1:1/")
        try {
            main = startMain(R.id.ll_five)
            settle()
            v.findViewById<View>(R.id.constellation_radio_three).performClick()
        } finally {
            // Restored in finally so that later tests in the same process reach the server again,
            // even if startup throws.
            System.setProperty("callshow.host.4", server.baseUrl())
        }
        // With no fortune loaded, the health label reads zero.
        assertEquals("0.0%", text(R.id.star_sign_progress_num))
        for (row in listOf(R.id.ll_employment_luck, R.id.ll_love_luck, R.id.ll_fortune_luck, R.id.ll_work_fortune, R.id.ll_healthy_fortune)) {
            assertEquals(View.GONE, v.findViewById<View>(row).visibility)
        }
    }

    @Test
    fun chosenSignIsStoredAndReloaded() {
        // Stored before startup, so the tab opens on this sign.
        MmkvUtils.put("star_position", 5)
        main = startMain(R.id.ll_five)
        assertEquals("双子座", text(R.id.star_sign_name))
        tap(v.findViewById(R.id.tv_star_setting))
        // Peeked rather than taken, so next can still consume the intent and receiveResult can
        // answer this same request later.
        val request = shadowOf(main).peekNextStartedActivity()
        val select = next(main, YCStarSelectActivity::class.java)
        val grid = select.findViewById<RecyclerView>(R.id.recyclerView)
        settle()
        assertEquals(12, grid.adapter!!.itemCount)
        fun cell(i: Int) = grid.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("水瓶座", cell(0).findViewById<TextView>(R.id.tv_name).text.toString())
        // Stored position 5 marks cell 4, so positions count from 1 while grid cells count from 0.
        assertEquals(listOf(4), (0 until 9).filter { cell(it).findViewById<ImageView>(R.id.iv_select).visibility == View.VISIBLE })

        grid.clickItem(0)
        // Cell 0 (水瓶座) stores position 1.
        assertEquals(1, MmkvUtils.getInt("star_position"))
        assertTrue(select.isFinishing)
        // The tab shows the new sign even though the result is RESULT_CANCELED.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals("水瓶座", text(R.id.star_sign_name))
        val e11 = expected(fortune(11).result!!.today!!)
        // Position 1 requests astroid 11, so positions and astroids are not the same numbers.
        waitFor("fortune of astroid 11") { shown() == e11 }

        // Further positions and the astroid each one asks for.
        for ((position, astroid) in listOf(2 to 12, 12 to 10)) {
            MmkvUtils.put("star_position", position)
            tap(v.findViewById(R.id.tv_star_setting))
            // Answers the selection screen that was just started without building it; the stored
            // position set above is what the tab reads.
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, null)
            val e = expected(fortune(astroid).result!!.today!!)
            waitFor("fortune of astroid $astroid") { shown() == e }
        }
    }
}
