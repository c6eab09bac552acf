/*
 * Checks YCFrontNotify's call notification against Robolectric's NotificationManager shadow. Each
 * showNotification call replaces the single notification under NOTIFY_ID, and its text and actions
 * follow the state argument. The test sends each action's PendingIntent, takes the service start
 * that results, and passes that intent to PhoneCallService.onStartCommand by hand. It then reads
 * the commands CallsTelecom recorded on the call.
 */
package com.xt.callshow.excellentcolor.calls

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.telecom.Call
import org.robolectric.RuntimeEnvironment
import app.util.PhoneCallManager
import app.util.TimeFormatter
import com.xt.callshow.excellentcolor.phonecall.PhoneCallService
import com.xt.callshow.excellentcolor.service.YCFrontNotify
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job J13: the call notification and its two actions, which reach PhoneCallService.onStartCommand. */
@RunWith(RobolectricTestRunner::class)
class CallsNotifyTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val notices get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private fun shownNow(): Notification = notices.getNotification(YCFrontNotify.NOTIFY_ID)
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    /**
     * The infix and binds tighter than !=, so this reads (flags and FLAG_ONGOING_EVENT) != 0.
     */
    private fun Notification.ongoing() = flags and Notification.FLAG_ONGOING_EVENT != 0

    @After
    fun tearDown() {
        // activeCall is shared static state, so it is cleared to keep this test's call out of
        // later tests.
        PhoneCallManager.activeCall = null
    }

    @Test
    fun j13EachCallStateIsNotifiedAndItsActionsAnswerOrHangUp() {
        val telecom = CallsTelecom()
        val service = Robolectric.setupService(PhoneCallService::class.java)
        // The service is given the ringing call so that the pick-up action has a call to answer.
        service.onCallAdded(telecom.call(Call.STATE_RINGING, "15312345678"))

        // As the checks below show, state 1 gives the incoming text, an ongoing notification and
        // both actions.
        YCFrontNotify.showNotification(app, 1, "15312345678")
        var n = shownNow()
        assertEquals("Notifa", n.channelId)
        assertEquals("Notifa", app.getSystemService(NotificationManager::class.java).getNotificationChannel("Notifa").id)
        assertEquals("来电 15312345678", n.text())
        assertTrue(n.ongoing())
        assertEquals(listOf("接听", "挂断"), n.actions.map { it.title.toString() })
        // send() only records the service start under Robolectric, which is why onStartCommand is
        // called by hand below.
        n.actions[0].actionIntent.send()
        val pickUp = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, PhoneCallService::class.java), pickUp.component)
        assertEquals("pickUp", pickUp.getStringExtra("callType"))
        service.onStartCommand(pickUp, 0, 1)
        assertEquals(listOf("answerCall"), telecom.commands)

        // The last argument is in seconds: 125 s shows as 02:05, and state 2 keeps only the
        // hang-up action.
        YCFrontNotify.showNotification(app, 2, "15312345678", 125)
        n = shownNow()
        assertEquals("通话中：02:05 15312345678", n.text())
        assertEquals(listOf("挂断"), n.actions.map { it.title.toString() })
        n.actions[0].actionIntent.send()
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        assertEquals(listOf("answerCall", "disconnectCall"), telecom.commands)

        YCFrontNotify.showNotification(app, 3, "10086")
        assertEquals("呼叫中··· 10086", shownNow().text())

        // With no state, the notification becomes a plain ended notice that is not ongoing and has
        // no actions.
        YCFrontNotify.showNotification(app)
        n = shownNow()
        assertEquals("通话已结束", n.text())
        assertTrue(!n.ongoing() && n.actions == null)
        // Every update reused NOTIFY_ID, so only one notification exists.
        assertEquals(1, notices.allNotifications.size)
    }

    @Test
    fun tickerTextIsMinutesAndSecondsPadded() {
        assertEquals("00:00", TimeFormatter.formatDuration(0))
        assertEquals("00:59", TimeFormatter.formatDuration(59))
        assertEquals("02:05", TimeFormatter.formatDuration(125))
        // Minutes are neither capped at 59 nor turned into hours: 6000 s shows as 100:00.
        assertEquals("100:00", TimeFormatter.formatDuration(6000))
    }
}
