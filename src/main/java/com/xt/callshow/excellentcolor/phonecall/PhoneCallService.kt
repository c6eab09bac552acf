/*
 * Acts as the in-call service: it tracks calls, opens PhoneCallActivity for ringing or connecting
 * calls and relays state changes over EventBus. onCallAdded sets PhoneCalling true and registers
 * one shared callback, which posts pickUp when a call goes active. On disconnect the callback
 * clears the flag, removes any PhoneCallActivity from ActivityStack, shows the front notification
 * and posts hangUp. onStartCommand lets other components answer or hang up by sending an intent
 * with a callType extra.
 */
package com.xt.callshow.excellentcolor.phonecall

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log

import app.util.PhoneCallManager
import app.util.ActivityStack
import app.util.MmkvUtils

import com.xt.callshow.excellentcolor.app.YCMyApplication
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.service.YCFrontNotify

import org.greenrobot.eventbus.EventBus

class PhoneCallService : InCallService() {

    /**
     * Only CALL_IN and CALL_OUT are chosen in this service.
     */
    enum class CallType {
        CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE
    }

    /**
     * One instance serves every call, so the call argument tells which one changed.
     */
    private val callCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)
            Log.e("call show", "call status other $state")
            if (state == Call.STATE_ACTIVE) {
                EventBus.getDefault().post(MessageWrap.getInstance("pickUp"))
            } else if (state == Call.STATE_DISCONNECTED) {
                Log.e("call show", "miss call 000")
                MmkvUtils.put("PhoneCalling",false)
                // Any exception here is swallowed, which skips the notification and the hangUp
                // event, though PhoneCalling is already false.
                try {
                    var activityIfExist = ActivityStack.getInstance()
                        .getActivity(Class.forName(packageName + ".phonecall.PhoneCallActivity"))
                    if (activityIfExist != null)
                        ActivityStack.getInstance().removeActivity(activityIfExist)
                    YCFrontNotify.showNotification(YCMyApplication.getContext() as Application)
                    EventBus.getDefault().post(MessageWrap.getInstance("hangUp"))
                }catch (ex:Exception){}
            }
        }
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        Log.e("call show", "call status " + call.state)
        MmkvUtils.put("PhoneCalling",true)
        call.registerCallback(callCallback)
        PhoneCallManager.setActiveCall(call)
        var callType: CallType? = null
        // Calls added in any other state leave callType null and open no screen.
        if (call.state == Call.STATE_RINGING) {
            callType = CallType.CALL_IN
        } else if (call.state == Call.STATE_CONNECTING) {
            callType = CallType.CALL_OUT
        }

        if (callType != null) {
            // A withheld number comes with no handle, and passes no number.
            var handle: Uri? = call.details.handle
            PhoneCallActivity.start(
                this@PhoneCallService, handle?.schemeSpecificPart,callType
            )
        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callCallback)
        // The call added last of those still present becomes the active one; none leaves null.
        PhoneCallManager.setActiveCall(calls.lastOrNull())
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        var callType = intent.getStringExtra("callType")
        Log.e("call show", "call type " + callType)
        // Any other or missing callType does nothing before the superclass call.
        when (callType) {
            "pickUp" -> {
                PhoneCallManager(this).answer()
            }
            "hangUp" -> {
                PhoneCallManager(this).hangUp()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

}
