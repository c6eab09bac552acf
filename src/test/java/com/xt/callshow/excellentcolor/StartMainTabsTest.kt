/*
 * Checks MainActivity's bottom tabs under Robolectric. Before each test, the shared server and
 * providers are started, a fresh MainActivity is built and set up, and the main looper is drained.
 * The helpers read state straight from views: a selected tab has isSelected, the orange text
 * colour, and its "on" icon, matched by resource id through shadowOf. The tests cover fragments
 * added on first tap and kept while hidden, what a recreate keeps, a tap on the current tab, and
 * the two-press back exit, which depends on real elapsed time.
 */
package com.xt.callshow.excellentcolor

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xt.callshow.excellentcolor.ui.MainActivity
import com.xt.callshow.excellentcolor.ui.home.YCNewHomeFragment
import com.xt.callshow.excellentcolor.ui.ring.YCNewRingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** J2: MainActivity's five tabs in R.id.content, and double back to exit. */
@RunWith(RobolectricTestRunner::class)
class StartMainTabsTest {

    private lateinit var screen: ActivityController<MainActivity>
    /**
     * Read through screen each time, so after recreate it returns the new activity.
     */
    private val main get() = screen.get()

    @Before
    fun start() {
        StandInServer.startShared()
        StartAppTest.installProviders()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /** A tab's answer that comes after the test then lands on no window (it would lay out in the next test). */
    @After
    fun close() {
        screen.pause().stop().destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) {
        main.findViewById<android.view.View>(id).performClick()
        // A click can post work such as fragment transactions, so the looper is drained before
        // anything is checked.
        idle()
    }

    private fun fragments(): List<Fragment> = main.supportFragmentManager.fragments

    private fun assertTab(tab: Int, tv: Int, iv: Int, onIcon: Int) {
        assertTrue(main.findViewById<android.view.View>(tab).isSelected)
        assertEquals(main.getColor(R.color.cf_orange), main.findViewById<TextView>(tv).currentTextColor)
        // createdFromResId identifies which resource the drawable came from, since drawables
        // cannot be compared by value.
        assertEquals(onIcon, shadowOf(main.findViewById<ImageView>(iv).drawable).createdFromResId)
    }

    @Test
    fun tabsAreAddedOnceThenShownAndHidden() {
        // At start only the home fragment exists; single() fails if any other tab was added early.
        val home = fragments().single()
        assertTrue(home is YCNewHomeFragment)
        assertTab(R.id.ll_one, R.id.tv_one, R.id.iv_one, R.mipmap.cf_home_on)

        click(R.id.ll_two)
        assertTrue(home.isHidden)
        // The ring fragment exists only after its tab's first tap.
        val ring = fragments().single { it is YCNewRingFragment }
        assertFalse(ring.isHidden)
        assertTab(R.id.ll_two, R.id.tv_two, R.id.iv_two, R.mipmap.cf_ring_on)
        assertFalse(main.findViewById<android.view.View>(R.id.ll_one).isSelected)
        assertEquals(main.getColor(R.color.cf_gray_home), main.findViewById<TextView>(R.id.tv_one).currentTextColor)
        assertEquals(R.mipmap.cf_home_off, shadowOf(main.findViewById<ImageView>(R.id.iv_one).drawable).createdFromResId)

        click(R.id.ll_three)
        assertTab(R.id.ll_three, R.id.tv_three, R.id.iv_three, R.mipmap.cf_diary_on)
        click(R.id.ll_four)
        assertTab(R.id.ll_four, R.id.tv_four, R.id.iv_four, R.mipmap.cf_year_on)
        click(R.id.ll_five)
        assertTab(R.id.ll_five, R.id.tv_five, R.id.iv_five, R.mipmap.cf_constellation_on)
        // Visiting all five tabs leaves five fragments, of which exactly one is shown.
        assertEquals(5, fragments().size)
        assertEquals(1, fragments().count { !it.isHidden })

        click(R.id.ll_one)
        assertEquals(5, fragments().size)
        // Returning to home shows the first instance again instead of adding a sixth fragment.
        assertSame(home, fragments().single { !it.isHidden })
        assertTab(R.id.ll_one, R.id.tv_one, R.id.iv_one, R.mipmap.cf_home_on)
    }

    @Test
    fun recreatedScreenKeepsOneOfEachTabAndShowsHome() {
        click(R.id.ll_two)
        // recreate saves and restores state, and the restored fragment manager brings back only
        // the two tabs that had been added, home and ring.
        screen.recreate()
        idle()
        assertEquals(2, fragments().size)
        // After recreate, home is shown and selected again even though ring was the selected tab
        // before.
        assertTrue(fragments().single { !it.isHidden } is YCNewHomeFragment)
        assertTab(R.id.ll_one, R.id.tv_one, R.id.iv_one, R.mipmap.cf_home_on)

        click(R.id.ll_two)
        // Tapping ring reuses the restored fragment; a newly added one would make the count three.
        assertEquals(2, fragments().size)
        assertTrue(fragments().single { !it.isHidden } is YCNewRingFragment)
    }

    @Test
    fun tappingTheSelectedTabDoesNothing() {
        val home = fragments().single()
        // Tapping home while home is shown neither adds nor hides a fragment.
        click(R.id.ll_one)
        assertSame(home, fragments().single())
        assertFalse(home.isHidden)
        assertTab(R.id.ll_one, R.id.tv_one, R.id.iv_one, R.mipmap.cf_home_on)
    }

    @Test
    fun twoBackPressesWithin2sExit() {
        main.onBackPressed()
        // The first press only shows the warning toast.
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        // MainActivity reads System.currentTimeMillis(), which is wall-clock time here
        Thread.sleep(2100)
        // More than 2 s have passed, so this press counts as a new first press and does not
        // finish.
        main.onBackPressed()
        assertFalse(main.isFinishing)

        // This press comes within 2 s of the previous one, so the activity finishes.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
