/*
 * Drives SplashActivityZs through first-run consent under Robolectric. launch builds the activity
 * and drains the looper so the agreement dialog is up. Each test then checks what agree, cancel or
 * an already stored consent leads to. Consent is read back through AgreementStore and
 * UMConfigure's init status. The timed move to MainActivity is checked on the looper's clock.
 */
package com.xt.callshow.excellentcolor

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.widget.TextView
import app.ui.AgreementStore
import com.umeng.commonsdk.UMConfigure
import com.xt.callshow.excellentcolor.ui.MainActivity
import com.xt.callshow.excellentcolor.ui.splash.SplashActivityZs
import com.xt.callshow.excellentcolor.ui.web.YCUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** J1: splash, first-run agreement dialog, consent, then MainActivity after 3 s. */
@RunWith(RobolectricTestRunner::class)
class StartSplashTest {

    @Before
    fun resetUmeng() {
        // UMConfigure's init flag is static, so it is cleared before each test or one test's init
        // would show up in the next.
        UMConfigure.isInit = false
    }

    private fun launch() = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun firstRunAgreeStoresConsentStartsUmengAndOpensMainAfter3s() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("欢迎使用炫彩来电秀", dialog.findViewById<TextView>(R.id.tv_title).text.toString())

        // the two links open the agreement pages
        val text = dialog.findViewById<TextView>(R.id.tv_agreement)
        // The agreement text must carry exactly two ClickableSpans.
        val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        links.forEach { span ->
            span.onClick(text)
            assertEquals(YCUserActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        }

        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        assertTrue(AgreementStore.isAgreed)
        // In this path, tapping agree is what initialises UMConfigure.
        assertTrue(UMConfigure.getInitStatus())
        assertFalse(dialog.isShowing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        // Nothing has started at 2.9 s and MainActivity has started 100 ms later, which pins the
        // delay at 3 s to within that step.
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun cancelFinishesWithoutConsent() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAgreed)
        // Cancelling leaves both the stored consent and UMConfigure untouched.
        assertFalse(UMConfigure.getInitStatus())
    }

    @Test
    fun storedConsentSkipsDialogAndBackIsSwallowed() {
        AgreementStore.isAgreed = true
        // Running the application's onCreate again after storing consent shows that startup itself
        // initialises UMConfigure once consent exists.
        RuntimeEnvironment.getApplication().onCreate()
        assertTrue(UMConfigure.getInitStatus())
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())

        // onKeyDown returns true for BACK, so the press is consumed and the activity keeps running
        // until the timed start.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
