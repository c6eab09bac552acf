package com.xt.callshow.excellentcolor.service

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import support.notification.app.NotifyBuilder
import com.umeng.umzid.R

object YCFrontNotify {


    lateinit var notificationManager: NotificationManager
    @JvmField
    var builder: NotifyBuilder? = null


    @JvmStatic
    fun showNotification(
        application: Application,
        smallIcon: Int? = 0,
        title: String? = null,
        logo: Int? = null
    ) {
        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26 (O). Below that the builder is made without
        // a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道

            val notificationChannel =
                NotificationChannel("Notifa", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

            // Calling this again with the same id on every showNotification call is allowed and
            // does not create a second channel.
            notificationManager.createNotificationChannel(notificationChannel)
            // This id must match the "Notifa" channel created above.
            builder = NotifyBuilder(application, "Notifa")


        } else {
            builder = NotifyBuilder(application)
        }
    }


}
