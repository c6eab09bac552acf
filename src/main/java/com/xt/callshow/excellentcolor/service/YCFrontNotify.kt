/*
 * Posts one call-status notification and rebuilds it from scratch on each showNotification call,
 * using the call state, number and elapsed seconds. Live states get action buttons whose
 * PendingIntents start PhoneCallService with a callType extra. The manager and builder are
 * reassigned on every call, so showNotification must run before notificationManager is read.
 */
package com.xt.callshow.excellentcolor.service

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.util.TimeFormatter
import com.xt.callshow.excellentcolor.phonecall.PhoneCallService
import androidx.core.app.NotificationCompat
import com.xt.callshow.excellentcolor.R

object YCFrontNotify {


    /** One call at a time: every state replaces the same notification. */
    const val NOTIFY_ID = 1001

    lateinit var notificationManager: NotificationManager
    @JvmField
    var builder: NotificationCompat.Builder? = null


    @JvmStatic
    fun showNotification(
        application: Application,
        callState: Int? = 0,
        number: String? = null,
        seconds: Int? = null
    ) {
        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道

            val notificationChannel =
                NotificationChannel("Notifa", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every update keeps a single channel.
            notificationManager.createNotificationChannel(notificationChannel)
            // A new builder per update matters because addAction appends: a reused builder would
            // carry the answer button into the in-call and ended states.
            builder = NotificationCompat.Builder(application, "Notifa")


        } else {
            builder = NotificationCompat.Builder(application)
        }
        // callState is 1 incoming, 2 in call, 3 outgoing, none: ended; seconds is the time in call.
        builder!!.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(application.getString(R.string.app_name))
            .setCategory(NotificationCompat.CATEGORY_CALL)
        // A null callState and the default 0 both reach the ended branch, which makes the
        // notification dismissible and clears it on tap.
        when (callState) {
            1 -> builder!!.setContentText("来电 $number").setOngoing(true)
                .addAction(0, "接听", callAction(application, "pickUp"))
                .addAction(0, "挂断", callAction(application, "hangUp"))
            // Missing seconds show as zero elapsed time, and setOnlyAlertOnce stops the repeated
            // in-call updates from alerting again.
            2 -> builder!!.setContentText("通话中：" + TimeFormatter.formatDuration(seconds ?: 0) + " $number")
                .setOngoing(true).setOnlyAlertOnce(true)
                .addAction(0, "挂断", callAction(application, "hangUp"))
            3 -> builder!!.setContentText("呼叫中··· $number").setOngoing(true)
                .addAction(0, "挂断", callAction(application, "hangUp"))
            else -> builder!!.setContentText("通话已结束").setOngoing(false).setAutoCancel(true)
        }
        notificationManager.notify(NOTIFY_ID, builder!!.build())
    }

    /**
     * The action sends callType to PhoneCallService.onStartCommand, which answers or hangs up.
     */
    private fun callAction(application: Application, callType: String): PendingIntent {
        val intent = Intent(application, PhoneCallService::class.java).putExtra("callType", callType)
        return PendingIntent.getService(
            application,
            if (callType == "pickUp") 1 else 2,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }


}
