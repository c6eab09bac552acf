/*
 * Gives the diary, year and constellation tests one way to drive the app. Before each test
 * RxJava's computation scheduler is replaced by a TestScheduler, and it is reset afterwards, so
 * click throttling depends only on time the tests advance. tap moves that clock past the throttle,
 * clicks and drains the main looper. next checks which activity was started and builds it from
 * that same intent. waitFor polls for results that arrive off the main thread, and store seeds
 * DiaryStore and the last diary id together.
 */
package com.xt.callshow.excellentcolor.diary

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.dialog.picker.DiaryStore
import app.dialog.picker.ItemData
import app.ui.ViewUtils
import com.xt.callshow.excellentcolor.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import standin.StandInServer
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** Shared steps of the diary / year / constellation tests (not a test itself). */
abstract class DiaryTestBase {
    /** ClickUtils throttles clicks for 2 s on RxJava's computation clock; tests drive that clock. */
    private val clock = TestScheduler()

    @Before
    fun hookClock() {
        StandInServer.startShared()
        // Every request for the computation scheduler returns this one clock, so time advanced in
        // tap reaches the throttle.
        RxJavaHooks.setOnComputationScheduler { clock }
    }

    @After
    fun unhookClock() = RxJavaHooks.reset()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * idleFor also runs tasks posted with delays of up to 2 s, which idle leaves queued.
     */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** A click after the throttle window has passed. */
    fun tap(v: View) {
        // Three seconds is past the 2 s window, so back-to-back taps are not dropped.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        v.performClick()
        idle()
    }

    fun startMain(tab: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(tab).performClick()
        idle()
        return main
    }

    inline fun <reified T : Fragment> MainActivity.tab(): View =
        supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /** The activity `from` started last, created the way the system would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun waitFor(what: String, cond: () -> Boolean) {
        // At most 400 rounds of about 25 ms each, roughly 10 s, before the test fails.
        repeat(400) {
            idle()
            if (cond()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
    }

    fun RecyclerView.clickItem(pos: Int) {
        settle()
        findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }

    fun today(): IntArray = Calendar.getInstance().let {
        intArrayOf(it[Calendar.YEAR], it[Calendar.MONTH] + 1, it[Calendar.DAY_OF_MONTH])
    }

    /** A diary saved earlier, kept the way WriteDiaryActivity keeps it (with the last id used). */
    fun store(index: Int, date: IntArray, title: String) {
        DiaryStore.saveDiary(ItemData(index = index, ids = date, title = title, content = "内容$index"))
        // The id counter is set to this index, so a diary written next continues after it. After
        // seeding 1 and 2, DiaryCalendarTest expects the next diary to get 3.
        ViewUtils.setDiaryId(index)
    }
}
