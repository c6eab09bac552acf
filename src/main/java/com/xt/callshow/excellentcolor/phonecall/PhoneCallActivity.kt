/*
 * Shows a full-screen call screen for incoming, outgoing, active and to-be-placed calls, taking
 * the number and call type from either a tel: data URI or the extras written by start. initView
 * parses the intent into phoneNumber and callType, sets the window flags and binds the buttons.
 * initData then picks the layout for the call type, posts a notification and starts a coroutine
 * that looks up the number's location. A main-looper handler counts call seconds once onCallActive
 * runs, which happens on CALL_ACTIVE or a "pickUp" EventBus message; resetCallState stops it on
 * "hangUp" or destroy.
 */
package com.xt.callshow.excellentcolor.phonecall

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import app.permission.PermissionRequester
import app.util.PhoneCallManager
import app.util.TimeFormatter
import app.util.ClickUtils
import app.util.LogUtils
import app.util.MmkvUtils

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.PHONE_ADDRESS_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.app.YCMyApplication
import com.xt.callshow.excellentcolor.dialog.YCPermissionWarningDialog
import com.xt.callshow.excellentcolor.dialog.YCSmsDialog
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.phonecall.PhoneCallService.CallType
import com.xt.callshow.excellentcolor.service.YCFrontNotify
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhoneCallActivity : BaseActivity() {
    /**
     * Stays null when the intent has neither data nor a "type" extra; initData then shows no
     * type-specific layout.
     */
    private var callType: CallType? = null
    private lateinit var phoneCallManager: PhoneCallManager
    /**
     * Seconds shown for the active call, seeded from the "time" extra when present (else 0) and
     * incremented once per handler tick.
     */
    private var callDuration = 0
    private var phoneNumber: String? = null
    /**
     * Mute state of the ringtone video's sound only, flipped by the tv_voice button.
     */
    private var muted = false
    /**
     * Voice-call stream volume captured by enableSpeaker before it forces the maximum, so
     * disableSpeaker can put it back.
     */
    private var savedVolume = 0
    /**
     * Set in the VideoView's onPrepared callback and null until the video has been prepared.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var speakerOn: Boolean = false
    /**
     * Holds the location lookup so onDestroy can cancel it.
     */
    private var job: Job? = null

    override fun initView(savedInstanceState: Bundle?) {
        Log.e("call show", "initView ${intent.data}")
        // Paired with the unregister in resetCallState; "pickUp" and "hangUp" events reach onEvent
        // only between the two.
        EventBus.getDefault().register(this)
        phoneCallManager = PhoneCallManager(this)
        if (getIntent() != null) {
            if (intent.data != null) {
                val dataUri = intent?.data?.toString()!!
                dataUri.let {
                    val split = it.split(":")
                    if (split.isNotEmpty()) {
                        // The data is a "tel:" URI, so "tel:13800138000" splits into ["tel",
                        // "13800138000"] and the number is the second part, decoded (%2B is +).
                        // The number is always treated as an outgoing call to place.
                        phoneNumber = Uri.decode(split[1])
                        callType = CallType.CALL_MAKE
                    }
                }
            } else {
                // Extras as written by start; the type arrives as a Serializable and is cast back
                // to CallType.
                phoneNumber = getIntent().getStringExtra("phone")
                callType = getIntent().getSerializableExtra("type") as CallType?
                callDuration = getIntent().getIntExtra("time", 0)
            }
        }
        val decorView = window.decorView
        decorView.setSystemUiVisibility(4866)
        // setupWindowFlags below sets this flag again, together with the lock-screen, fullscreen
        // and keep-on flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setupWindowFlags()
        setupVideoLayout()
        // Throttled pick-up button. For CALL_MAKE it hands the number to the system with
        // ACTION_CALL and closes this screen; for every other type it answers the ringing call.
        ClickUtils.bindThrottledClick(
            findViewById(R.id.iv_phone_pick_up),
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    if (callType == CallType.CALL_MAKE) {
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.setData(Uri.parse("tel:$phoneNumber"))
                        startActivity(intent)
                        finish()
                        return
                    }
                    answerCall()
                }
            })
        ClickUtils.bindThrottledClick(
            findViewById(R.id.iv_phone_hang_up),
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    hangUpCall()
                }
            })
        // Toggles only the playback volume of the video's MediaPlayer (0 or 1), not the call
        // audio, and swaps the icon and label. Exceptions are swallowed, for example when no
        // player has been prepared yet.
        findViewById<TextView>(R.id.tv_voice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (!muted) {
                        // The volume is changed only while the player is playing; the icon and
                        // flag flip either way.
                        if (mediaPlayer!!.isPlaying) mediaPlayer!!.setVolume(0f, 0f)
                        val drawable = resources.getDrawable(R.drawable.ic_ycjt_jymn2)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                            null,
                            drawable,
                            null,
                            null
                        )
                        findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                        findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                        muted = true
                    } else {
                        if (mediaPlayer!!.isPlaying) mediaPlayer!!.setVolume(1f, 1f)
                        val mute = resources.getDrawable(R.drawable.ic_ycjt_jymn1)
                        mute.setBounds(0, 0, mute.minimumWidth, mute.minimumHeight)
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                            null,
                            mute,
                            null,
                            null
                        )
                        findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                        findViewById<TextView>(R.id.tv_voice).text = "静音"
                        muted = false
                    }
                } catch (e: Exception) {
                }
            }
        })

        // Sending an SMS needs SEND_SMS, so the dialog is opened only after the permission check.
        ClickUtils.bindThrottledClick(
            findViewById(R.id.tv_sms),
            object : ClickUtils.OnEventClickListener {
                override fun onEventClick() = checkAndRequestPermission()
            })
        // The speaker state is tracked in speakerOn, not read back from AudioManager, and it is
        // flipped before the audio change is attempted.
        ClickUtils.bindThrottledClick(findViewById(R.id.tv_ysq), object :
            ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                LogUtils.logError("call voice $speakerOn")
                if (!speakerOn) {
                    speakerOn = true
                    enableSpeaker()
                } else {
                    speakerOn = false
                    disableSpeaker()
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // The subscription receives the permission result: if granted, the SMS dialog opens for
        // the current number; otherwise a warning dialog is shown.
        PermissionRequester(this).ensure(Manifest.permission.SEND_SMS)
            .subscribe { permission ->
                if (permission.granted) {
                    YCSmsDialog(this, phoneNumber).show()
                } else {
                    YCPermissionWarningDialog(this, 1).show()
                }
            }
    }

    private fun enableSpeaker() {
        try {
            val enabled = resources.getDrawable(R.drawable.ic_ycjt_jyyn1)
            enabled.setBounds(0, 0, enabled.minimumWidth, enabled.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, enabled, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.setMode(AudioManager.MODE_IN_CALL)
            // The current volume is saved before any change. Example: at voice-call volume 3 of
            // max 5, savedVolume becomes 3 and the stream is raised to 5; disableSpeaker later
            // restores 3. The save also runs when the speakerphone is already on.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            if (!audioManager.isSpeakerphoneOn) {
                audioManager.setMode(AudioManager.MODE_IN_CALL)
                audioManager.isSpeakerphoneOn = true
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0
                )
            }
        } catch (e: Exception) {
        }
    }

    private fun disableSpeaker() {
        try {
            val mute = resources.getDrawable(R.drawable.ic_ycjt_jyyn2)
            mute.setBounds(0, 0, mute.minimumWidth, mute.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, mute, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            // The volume is restored only while the speakerphone is on, so a repeated disable
            // leaves the volume alone.
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0)
            }
        } catch (e: Exception) {
        }
    }

    // 配置视频主题
    private fun setupVideo() {
        // The ringtone video path is read from MMKV under "CallPhoneVideo"; a null or empty path
        // hides the video container instead of playing it.
        var videoPath = MmkvUtils.getString("CallPhoneVideo")
        LogUtils.logDebug("videoSavePath $videoPath")
        if (TextUtils.isEmpty(videoPath)) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setVideoPath(videoPath)
            findViewById<VideoView>(R.id.videoView).start()
        }
        // Both branches hide tv_bh and the speaker button and show ll_call_3; hideVideo reverses
        // the last two.
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE
        // On preparation the player is kept for the mute button, set to loop at full volume, and
        // the view's background is cleared once the first video frame renders, so the background
        // covers the view until then.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(object :
            MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                mediaPlayer = mp
                mp?.start()
                mp?.setLooping(true)
                if (mediaPlayer!!.isPlaying) mediaPlayer!!.setVolume(1f, 1f)
                mp!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            findViewById<VideoView>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
                        }
                        // Returning true marks every info event as handled.
                        return true
                    }
                })
            }
        })
    }


    /**
     * Stops playback if it is running, hides the video and ll_call_3, and brings back the speaker
     * button for the call in progress.
     */
    private fun hideVideo() {
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.GONE
    }

    /**
     * A call still to be placed needs neither the video, mute nor speaker controls, so only the
     * pick-up path remains to start it.
     */
    private fun showMakeCallLayout() {
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE
    }

    /**
     * The first tick arrives after one second; each tick then reposts itself.
     */
    private fun onCallActive() {
        hideVideo()
        handler.sendEmptyMessageDelayed(100, 1000)
    }

    private fun setupWindowFlags() {
        // The value matches the mask, so all four flags are switched on, letting the screen show
        // over the lock screen, wake the display and stay on.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    private fun setupVideoLayout() {
        // -1 is MATCH_PARENT, and the four parent-align rules stretch the VideoView over its whole
        // container.
        val params = RelativeLayout.LayoutParams(-1, -1)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<VideoView>(R.id.videoView).layoutParams = params
    }

    /**
     * Stops the duration ticks and unregisters from EventBus. It runs both on the "hangUp" event
     * and in onDestroy.
     */
    private fun resetCallState() {
        handler.removeCallbacksAndMessages(null)
        callDuration = 0
        EventBus.getDefault().unregister(this)
    }

    private fun formatNumber(number: String?): String? {
        // Only 11-character numbers are grouped 3-4-4: "13800138000" becomes "138-0013-8000". Any
        // other length, null or empty, is returned unchanged.
        if (!TextUtils.isEmpty(number) && number!!.length == 11) {
            return number.substring(0, 3) + "-" + number.substring(3, 7) + "-" + number.substring(7)
        }
        return number
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_call_number).text = formatNumber(phoneNumber)
        // Each type sets its own label and notification: CALL_IN plays the video with notification
        // 1, CALL_OUT hides the video, routes audio through PhoneCallManager.enableSpeaker and
        // posts notification 3, CALL_ACTIVE starts the timer, and CALL_MAKE trims the layout.
        when (callType) {
            CallType.CALL_IN -> {
                findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
                setupVideo()
                YCFrontNotify.showNotification(
                    YCMyApplication.getApp(),
                    1,
                    phoneNumber
                )
            }

            CallType.CALL_OUT -> {
                findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
                hideVideo()
                phoneCallManager.enableSpeaker()
                YCFrontNotify.showNotification(
                    YCMyApplication.getApp(),
                    3,
                    phoneNumber
                )
            }

            CallType.CALL_ACTIVE -> {
                onCallActive()
            }

            CallType.CALL_MAKE -> showMakeCallLayout()
            else -> {}
        }
        // The location lookup needs a number, so it is skipped when none was found in the intent.
        if (phoneNumber != null) {
            getPhoneAddress()
        }
    }

    private fun getPhoneAddress() {
        // The request runs in a coroutine on the main dispatcher; any exception is swallowed,
        // leaving the location text as it was.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = java.util.HashMap<String, Any>()
                map.put("number", phoneNumber!!)
                val apiServer =
                    YCommonRetrofitClient(PHONE_ADDRESS_URL).getService()
                val phoneAddressInfo = apiServer.getPhoneAddreess(map)
                if (phoneAddressInfo.getData() != null) {
                    // The text is province and city joined together, then a space and the sp
                    // field.
                    findViewById<TextView>(R.id.tv_call_loc).text =
                        "${phoneAddressInfo.getData()?.getProvince()}${phoneAddressInfo.getData()?.getCity()} ${phoneAddressInfo.getData()?.getSp()}"
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Counts call seconds: each message 100 increments callDuration, shows it through
     * TimeFormatter in the label and in notification 2, and posts the next tick one second later.
     * After 65 ticks, for example, callDuration is 65.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    // Drops any other pending tick first, so a second onCallActive call cannot
                    // start a parallel chain and double the counting rate.
                    removeMessages(100)
                    callDuration++
                    findViewById<TextView>(R.id.tv_call_number_label)?.text =
                        "通话中：" + TimeFormatter.formatDuration(callDuration)

                    YCFrontNotify.showNotification(
                        YCMyApplication.getApp(),
                        2, phoneNumber, callDuration
                    )

                    sendEmptyMessageDelayed(100, 1000)
                }
            }
        }
    }


    private fun hangUpCall() {
        // Ending and answering the call are delegated entirely to PhoneCallManager.
        phoneCallManager.hangUp()
    }

    private fun answerCall() {
        phoneCallManager.answer()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")
        // An active call also releases the PhoneCallManager; every type resets the timer and
        // EventBus registration.
        if (callType == CallType.CALL_ACTIVE) {
            // The intent and type are cleared before the manager is released.
            intent = null
            callType = null
            phoneCallManager.release()
            resetCallState()
        } else {
            resetCallState()
        }
        job?.cancel()
    }

    /**
     * Runs on the main thread. "pickUp" switches to the active-call UI and starts the timer, and
     * "hangUp" stops the timer and unregisters without closing the screen; any other message is
     * only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: MessageWrap) {
        Log.e("call show", "event value ${message.message}")
        if (message.message == "pickUp") {
            onCallActive()
        } else if (message.message == "hangUp") {
            resetCallState()
        }
    }

    /**
     * The new intent is only logged and never passed to setIntent, so the number and type from the
     * first intent stay in use.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        // A CALL_MAKE screen closes as soon as it leaves the foreground, for example when
        // ACTION_CALL opens the dialer; the isFinishing check avoids a second finish.
        if (callType == CallType.CALL_MAKE && !isFinishing) {
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.yc_jt_contract_1
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context such as a service. No
         * "time" extra is written, so the duration starts at 0.
         */
        fun start(context: Context, phone: String?, type: CallType?) {
            val intent = Intent(context, PhoneCallActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }
}
