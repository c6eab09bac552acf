package support.notification.app

import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * The notification builder YCFrontNotify uses: androidx NotificationCompat.Builder, posting on
 * channelId when one is given (API 26+).
 */
class NotifyBuilder : NotificationCompat.Builder {
    constructor(context: Context, channelId: String) : super(context, channelId)

    @Suppress("DEPRECATION")
    constructor(context: Context) : super(context)
}
