/*
 * Acts on a call held in the companion's activeCall, which all instances share. setActiveCall
 * stores the call, and answer and hangUp act on it and post "pickUp" or "hangUp" on the default
 * EventBus. When no call is stored, they return without posting. release clears both the shared
 * call and this instance's AudioManager, so enableSpeaker does nothing after it.
 */
package app.util

import android.content.Context
import android.media.AudioManager
import android.telecom.Call
import android.util.Log
import com.xt.callshow.excellentcolor.model.MessageWrap
import org.greenrobot.eventbus.EventBus

class PhoneCallManager(context: Context) {
    private var audioManager: AudioManager? = null

    init {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun answer() {
        Log.e("call show", "PhoneCallManager answer")

        if (activeCall == null) return
        // Video state 0 answers as audio only.
        activeCall!!.answer(0)
        // 打开扬声器
        enableSpeaker()

        EventBus.getDefault().post(MessageWrap.getInstance("pickUp"))
    }

    fun hangUp() {
        Log.e("call show", "PhoneCallManager disconnect")

        if (activeCall == null) return
        activeCall!!.disconnect()
        EventBus.getDefault().post(MessageWrap.getInstance("hangUp"))
    }

    fun enableSpeaker() {
        audioManager?.let {
            it.mode = AudioManager.MODE_IN_CALL
            it.isSpeakerphoneOn = true
        }
    }

    fun release() {
        activeCall = null
        audioManager = null
    }

    companion object {
        var activeCall: Call? = null

        /**
         * The Java name avoids a clash with the setActiveCall setter that the activeCall property
         * already generates.
         */
        @JvmName("updateActiveCall")
        fun setActiveCall(call: Call?) {
            activeCall = call
        }
    }
}
