/*
 * Exercises PhoneCallActivity and PhoneCallService together under Robolectric. CallsTelecom makes
 * Call objects in a chosen state and records the commands the app sends to them. A screen is
 * reached either the way the service opens it, through addCall, or directly from a type and phone
 * extra, through screenFor and open. Setup makes the app the default dialer, blanks the stored
 * call-show video and routes RxJava's computation scheduler to the clock TestScheduler. Teardown
 * cleans up screens, the active call and the hooks, since these outlive a test. Main-looper time
 * drives the call timer, while the click throttle moves only with clock.
 */
package com.xt.callshow.excellentcolor.calls

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telecom.TelecomManager
import android.telephony.SmsManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import org.robolectric.RuntimeEnvironment
import app.util.PhoneCallManager
import app.util.MmkvUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCPermissionWarningDialog
import com.xt.callshow.excellentcolor.dialog.YCSmsDialog
import com.xt.callshow.excellentcolor.phonecall.PhoneCallActivity
import com.xt.callshow.excellentcolor.phonecall.PhoneCallService
import com.xt.callshow.excellentcolor.phonecall.PhoneCallService.CallType
import com.xt.callshow.excellentcolor.service.YCFrontNotify
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCall
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Jobs J10-J12: the call screen as PhoneCallService opens it, with Telecom played by the shadows. */
@RunWith(RobolectricTestRunner::class)
class CallsScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance per test, so each test starts with a fresh CallsTelecom and an
     * empty command list.
     */
    private val telecom = CallsTelecom()
    /**
     * Every screen built is kept so tearDown can clean it up even when an assertion fails midway.
     */
    private val screens = mutableListOf<ActivityController<PhoneCallActivity>>()
    private val clock = TestScheduler()
    private val audio get() = app.getSystemService(AudioManager::class.java)

    @Before
    fun setUp() {
        StandInServer.startShared()
        // The screen's 2 s click throttle runs on test time.
        RxJavaHooks.setOnComputationScheduler { clock }
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        // Each test starts with CallPhoneVideo blank; tests that want a call-show video store a
        // path first.
        MmkvUtils.put("CallPhoneVideo", "")
    }

    @After
    fun tearDown() {
        screens.forEach {
            // A screen left alive by a failing test would otherwise stay subscribed to the shared
            // EventBus into the next test.
            if (EventBus.getDefault().isRegistered(it.get())) EventBus.getDefault().unregister(it.get())
            if (!it.get().isDestroyed) it.destroy()
        }
        PhoneCallManager.activeCall = null
        // Puts RxJava's default schedulers back for later tests.
        RxJavaHooks.reset()
    }

    private fun open(intent: Intent): PhoneCallActivity =
        Robolectric.buildActivity(PhoneCallActivity::class.java, intent).also { screens.add(it) }.setup().get()

    private fun screenFor(type: CallType, phone: String) =
        open(Intent(app, PhoneCallActivity::class.java).putExtra("type", type).putExtra("phone", phone))

    /** Telecom adds the call to the app's InCallService; the screen the service starts is opened. */
    private fun addCall(call: Call): PhoneCallActivity {
        // Each call gets a fresh service. onCallAdded starts the call screen, and open builds the
        // activity from that started intent.
        Robolectric.setupService(PhoneCallService::class.java).onCallAdded(call)
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun idleUntil(done: () -> Boolean) {
        // Polls up to 100 times with 50 ms sleeps, about 5 s, for work done on other threads. The
        // looper is drained before each check so posted results are applied.
        repeat(100) { idle(); if (done()) return; Thread.sleep(50) }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    private fun topIcon(a: Activity, id: Int) =
        shadowOf(a.findViewById<TextView>(id).compoundDrawables[1]).createdFromResId

    /**
     * Reads the text of the one notification kept under NOTIFY_ID.
     */
    private fun notice() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(YCFrontNotify.NOTIFY_ID).extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun j10IncomingCallShowsTheCallerAnswersTicksAndHangsUp() {
        MmkvUtils.put("CallPhoneVideo", "/sdcard/show.mp4")
        val call = telecom.call(Call.STATE_RINGING, "15312345678")
        val screen = addCall(call)
        // Adding a ringing call sets the PhoneCalling flag and makes this call the active one.
        assertTrue(MmkvUtils.getBoolean("PhoneCalling"))
        assertSame(call, PhoneCallManager.activeCall)
        // An 11-digit number is shown grouped 3-4-4.
        assertEquals("153-1234-5678", text(screen, R.id.tv_call_number))
        assertEquals("来电", text(screen, R.id.tv_call_number_label))
        assertEquals("来电 15312345678", notice())
        // The location is filled in asynchronously, so the test polls until it appears.
        idleUntil { text(screen, R.id.tv_call_loc).isNotEmpty() }
        assertEquals("广东深圳 中国电信", text(screen, R.id.tv_call_loc))

        // The call-show video loops; tv_voice mutes and unmutes it.
        val video = screen.findViewById<VideoView>(R.id.videoView)
        assertTrue(shown(screen, R.id.rl_video))
        assertEquals("/sdcard/show.mp4", shadowOf(video).videoPath)
        // Registers a 20000 ms duration for the path so the shadow MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/show.mp4"), ShadowMediaPlayer.MediaInfo(20000, 0))
        val player = MediaPlayer().apply { setDataSource("/sdcard/show.mp4"); prepare() }
        // Handing this player to the screen's prepared listener lets the test read the volume the
        // screen sets on it.
        shadowOf(video).onPreparedListener.onPrepared(player)
        assertTrue(player.isPlaying && player.isLooping)
        screen.findViewById<View>(R.id.tv_voice).performClick()
        assertEquals("取消静音", text(screen, R.id.tv_voice))
        assertEquals(R.drawable.ic_ycjt_jymn2, topIcon(screen, R.id.tv_voice))
        // Muting sets the player's volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, shadowOf(player).leftVolume, 0f)
        screen.findViewById<View>(R.id.tv_voice).performClick()
        assertEquals("静音", text(screen, R.id.tv_voice))
        assertEquals(R.drawable.ic_ycjt_jymn1, topIcon(screen, R.id.tv_voice))
        assertEquals(1f, shadowOf(player).leftVolume, 0f)

        screen.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        assertEquals(listOf("answerCall"), telecom.commands)
        // Answering turns the speaker on, hides the video and shows the tv_ysq button.
        assertTrue(audio.isSpeakerphoneOn)
        assertFalse(shown(screen, R.id.rl_video))
        assertTrue(shown(screen, R.id.tv_ysq))
        // Each tick is scheduled from when the last one ran, a frame later than due here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200))
        // Three ticks have run by 3200 ms, so the label and the notification both show 00:03.
        assertEquals("通话中：00:03", text(screen, R.id.tv_call_number_label))
        assertEquals("通话中：00:03 15312345678", notice())

        screen.findViewById<View>(R.id.iv_phone_hang_up).performClick()
        // The tap only sends disconnectCall; ending the call is handled when the state change
        // arrives below.
        assertEquals("disconnectCall", telecom.commands.last())
        // Telecom reports the end to the service's callback.
        Shadow.extract<ShadowCall>(call).triggerStateChanged(Call.STATE_DISCONNECTED)
        idle()
        // The disconnect clears PhoneCalling, finishes the screen and shows the ended notice.
        assertFalse(MmkvUtils.getBoolean("PhoneCalling"))
        assertTrue(screen.isFinishing)
        assertEquals("通话已结束", notice())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two more seconds leave the label at 00:03, which proves the timer stopped at disconnect.
        assertEquals("通话中：00:03", text(screen, R.id.tv_call_number_label))
    }

    @Test
    fun activeCallTicksAndTheSpeakerToggleRestoresTheVoiceVolume() {
        // A voice-call volume of 2 is the level the speaker toggle must put back.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0)
        val screen = screenFor(CallType.CALL_ACTIVE, "15312345678")
        // A CALL_ACTIVE screen starts ticking at once, so 1 s shows 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("通话中：00:01", text(screen, R.id.tv_call_number_label))
        val speaker = screen.findViewById<View>(R.id.tv_ysq)
        speaker.performClick()
        assertTrue(audio.isSpeakerphoneOn)
        // Turning the speaker on raises the voice-call stream to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        assertEquals(R.drawable.ic_ycjt_jyyn1, topIcon(screen, R.id.tv_ysq))
        // Moves the throttle's clock past its 2 s window; without this the second click would be
        // dropped.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        speaker.performClick()
        assertFalse(audio.isSpeakerphoneOn)
        // Turning the speaker off restores the earlier volume of 2 and the other icon.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        assertEquals(R.drawable.ic_ycjt_jyyn2, topIcon(screen, R.id.tv_ysq))
    }

    @Test
    fun j11OutgoingCallShowsCallingWithoutVideoAndSpeakerOn() {
        MmkvUtils.put("CallPhoneVideo", "/sdcard/show.mp4")
        val screen = addCall(telecom.call(Call.STATE_CONNECTING, "13800138000"))
        // A connecting call is outgoing: it shows the calling label and turns the speaker on, with
        // no video even though a path is stored.
        assertEquals("呼叫中···", text(screen, R.id.tv_call_number_label))
        assertFalse(shown(screen, R.id.rl_video))
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals("呼叫中··· 13800138000", notice())
    }

    @Test
    fun j11TelLinkOpensTheDialScreenWhosePickUpPlacesTheCall() {
        val tel = Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086"))
        // The manifest routes tel: VIEW intents to PhoneCallActivity.
        assertEquals(PhoneCallActivity::class.java.name, app.packageManager.resolveActivity(tel, 0)!!.activityInfo.name)
        val screen = open(tel)
        assertEquals("10086", text(screen, R.id.tv_call_number)) // only 11 digits are grouped
        assertFalse(shown(screen, R.id.ll_call_1))
        assertFalse(shown(screen, R.id.tv_voice))
        screen.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        // Pick-up on a dial screen places the call with ACTION_CALL for the same number, then
        // finishes the screen.
        val placed = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, placed.action)
        assertEquals("tel:10086", placed.dataString)
        assertTrue(screen.isFinishing)
        // Leaving a dial screen closes it.
        val other = Robolectric.buildActivity(PhoneCallActivity::class.java, tel).also { screens.add(it) }.setup()
        // Pausing alone is enough to finish a dial screen.
        other.pause()
        assertTrue(other.get().isFinishing)
    }

    @Test
    fun callTypeComesFromTheCallStateAndDisconnectClearsIt() {
        val service = Robolectric.setupService(PhoneCallService::class.java)
        // Only RINGING and CONNECTING start a screen. ACTIVE and HOLDING start none, so started is
        // null and the type check compares null with null.
        val expected = listOf(Call.STATE_RINGING to CallType.CALL_IN, Call.STATE_CONNECTING to CallType.CALL_OUT,
            Call.STATE_ACTIVE to null, Call.STATE_HOLDING to null)
        for ((state, type) in expected) {
            service.onCallAdded(telecom.call(state, "13800138000"))
            val started = shadowOf(app).nextStartedActivity
            assertEquals(type, started?.getSerializableExtra("type"))
            if (type != null) assertEquals("13800138000", started.getStringExtra("phone"))
        }
        // Disconnect with no screen open: the state is still cleared and the end shown.
        val call = PhoneCallManager.activeCall!!
        assertTrue(MmkvUtils.getBoolean("PhoneCalling"))
        Shadow.extract<ShadowCall>(call).triggerStateChanged(Call.STATE_DISCONNECTED)
        // PhoneCalling is cleared on the state change itself, before onCallRemoved runs.
        assertFalse(MmkvUtils.getBoolean("PhoneCalling"))
        assertEquals("通话已结束", notice())
        service.onCallRemoved(call)
        // onCallRemoved is the step that clears activeCall.
        assertNull(PhoneCallManager.activeCall)
    }

    @Test
    fun j12SmsReplyIsSentToTheCallerWhenAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        val screen = screenFor(CallType.CALL_IN, "15312345678")
        screen.findViewById<View>(R.id.tv_sms).performClick()
        idle()
        // The cast fails the test if the last dialog shown is anything other than the SMS dialog.
        val dialog = ShadowDialog.getLatestDialog() as YCSmsDialog
        dialog.findViewById<View>(R.id.tv_sms_send).performClick()
        // An empty message is refused with a toast, and the dialog stays open.
        assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_sms_content).setText("开会中，稍后回电")
        dialog.findViewById<View>(R.id.tv_sms_send).performClick()
        // The shadow SmsManager keeps the parameters of the last text sent, which show the
        // recipient and body.
        val sent = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("15312345678", sent.destinationAddress)
        assertEquals("开会中，稍后回电", sent.text)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun j12SmsPermissionDeniedShowsTheSmsWarning() {
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS)
        val screen = screenFor(CallType.CALL_IN, "15312345678")
        screen.findViewById<View>(R.id.tv_sms).performClick()
        idle()
        val ask = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.SEND_SMS), ask.requestedPermissions)
        // Robolectric records the permission request without answering it, so the test delivers a
        // denial itself.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(1, (ShadowDialog.getLatestDialog() as YCPermissionWarningDialog).type)
    }

    @Test
    fun anActiveCallScreenClosedBeforeTheHangUpStopsTicking() {
        val screen = Robolectric.buildActivity(PhoneCallActivity::class.java, Intent(app, PhoneCallActivity::class.java)
            .putExtra("type", CallType.CALL_ACTIVE).putExtra("phone", "15312345678")).also { screens.add(it) }.setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Closing the screen mid-call stops its timer: after 3 more seconds the notification still
        // reads 00:01.
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("通话中：00:01 15312345678", notice())
        // Destroying the screen also unregisters it from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(screen.get()))
    }

    @Test
    fun aWaitingCallThatEndsLeavesTheCallInProgressToHangUp() {
        val service = Robolectric.setupService(PhoneCallService::class.java)
        // The InCallService shadow's own call list is kept in step with onCallAdded and
        // onCallRemoved below.
        val host = Shadow.extract<org.robolectric.shadows.ShadowInCallService>(service)
        val first = telecom.call(Call.STATE_ACTIVE, "13800138000")
        val waiting = telecom.call(Call.STATE_RINGING, "15312345678")
        listOf(first, waiting).forEach { host.addCall(it); service.onCallAdded(it) }
        host.removeCall(waiting) // the second caller gives up
        service.onCallRemoved(waiting)
        // Exactly one disconnectCall is recorded after the waiting call was removed, so hang-up
        // went to the call still in progress.
        service.onStartCommand(Intent(app, PhoneCallService::class.java).putExtra("callType", "hangUp"), 0, 1)
        assertEquals(listOf("disconnectCall"), telecom.commands)
    }

    @Test
    fun aWithheldNumberRingsWithTheCallScreen() {
        val call = telecom.call(Call.STATE_RINGING, "")
        // Details built with only a state carry no number. The screen still opens with the
        // incoming label, and the call becomes the active one.
        Shadow.extract<ShadowCall>(call).setDetails(org.robolectric.shadows.CallDetailsBuilder.newBuilder().setState(Call.STATE_RINGING).build())
        val screen = addCall(call)
        assertEquals("来电", text(screen, R.id.tv_call_number_label))
        assertSame(call, PhoneCallManager.activeCall)
    }
}
