/*
 * Turns incoming push messages into background geofence work or a visible notification. The
 * Firebase service hands new tokens to the application object and passes any non-empty data
 * payload to handleData. handleData reads the string flags "segmented" and "silence": segmented
 * messages are dropped when no user session is stored, silent ones enqueue GeofenceJobService
 * work, and the rest go to launchMAINotification. That function builds a notification that opens
 * SplashScreen with a marker extra, and on Oreo and later it creates the channel first.
 */
package pt.gov.garlanix.mobile.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import pt.gov.garlanix.mobile.android.data.geofencing.GeofenceJobService
import pt.gov.garlanix.mobile.android.ui.SplashScreen

import timber.log.Timber

/**
 * Receives FCM messages and/or tokens while the app is running.
 */
class MAIMessagingService : FirebaseMessagingService()  {

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        (application as MaiMobileApp).refreshMessagingToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("From: ${remoteMessage.from}")

        if (remoteMessage.data.isNotEmpty()) {
            Timber.d("Message data payload: ${remoteMessage.data}")
            handleData(remoteMessage.data)
        }

        // The notification part is only logged; what is shown to the user comes from the data
        // payload alone.
        remoteMessage.notification?.also {
            Timber.d("Message Notification Body: ${it.body}")
        }
    }

    private fun handleData(data: Map<String, String>) {
        // Flags arrive as strings and a missing key counts as false; toBoolean accepts only "true"
        // in any case, so "1" or "yes" stay false.
        val segmented = (data["segmented"] ?: "false").toBoolean()
        // Segmented messages are meant for signed-in users, so with no stored session the message
        // is dropped entirely, even when it is silent.
        if (segmented && MaiMobileApp.obtain(applicationContext).userSessionDataStore.session == null) return

        val silence = (data["silence"] ?: "false").toBoolean()
        // The id is the current time in milliseconds truncated to Int, so separate messages
        // normally get separate notifications instead of replacing one another.
        when {
            silence -> GeofenceJobService.enqueueWork(this)
            else -> launchMAINotification(this,
                                          System.currentTimeMillis().toInt(),
                                          data["title"] ?: "",
                                          data["body"] ?: "")
        }
    }
}



fun launchMAINotification(context: Context, notificationId: Int,
                          title: String, body: String) {

    val intent = Intent(context, SplashScreen::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // Marks the launch as coming from a notification tap for the activity that receives it.
    intent.putExtra("mai_mobile:splash_push_notification_open", true)

    // FLAG_ONE_SHOT: the intent can be used once; the notification id as request code gives each
    // notification its own intent.
    val pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)

    val channelId = context.getString(R.string.default_notification_channel_id)
    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    val notificationBuilder = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.notification_icon)
        .setContentTitle(title)
        .setContentText(body)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setStyle(NotificationCompat.BigTextStyle())
        .setContentIntent(pendingIntent)


    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Since android Oreo notification channel is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(channelId,
                context.getString(R.string.default_notification_channel_description),
                NotificationManager.IMPORTANCE_DEFAULT)

        // Creating a channel whose id already exists does not add a second channel, so this can
        // run for every notification.
        notificationManager.createNotificationChannel(channel)
    }

    notificationManager.notify(notificationId, notificationBuilder.build())
}
