/*
 * Registers two notification channels and posts notifications whose tap brings MainActivity
 * forward with an optional deep link. MainActivity calls ensureChannels in onCreate, so the
 * channel ids exist before any notification names them on API 26+. Both public show methods feed
 * notify, which builds one PendingIntent through openAppIntent, using the notification id as its
 * request code.
 */
package kr.ac.qualetia.wonup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * 알림 표시 헬퍼.
 *
 * 채널 2개:
 *  - wonup_default : 일반 메시지
 *  - wonup_urgent  : 긴급 (소리+진동+방해금지 무시+전체화면 인텐트)
 */
object NotificationHelper {

    const val CHANNEL_DEFAULT = "wonup_default"
    const val CHANNEL_URGENT = "wonup_urgent"
    /**
     * MainActivity reads this key in loadStartUrl and onNewIntent and loads its value in the
     * WebView instead of the start URL.
     */
    const val EXTRA_DEEPLINK = "wonup.deeplink"

    fun ensureChannels(ctx: Context) {
        // Channels only exist from API 26; on older versions NotificationCompat ignores the
        // channel id passed to its builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val def = NotificationChannel(
            CHANNEL_DEFAULT,
            ctx.getString(R.string.channel_default_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply { description = ctx.getString(R.string.channel_default_desc) }
        nm.createNotificationChannel(def)

        val urgent = NotificationChannel(
            CHANNEL_URGENT,
            ctx.getString(R.string.channel_urgent_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = ctx.getString(R.string.channel_urgent_desc)
            enableVibration(true)
            // Pattern reads as 0 ms delay, 400 ms vibrate, 200 ms pause, 400 ms vibrate.
            vibrationPattern = longArrayOf(0, 400, 200, 400)
            enableLights(true)
            setBypassDnd(true)
            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            setSound(sound, attrs)
        }
        nm.createNotificationChannel(urgent)
    }

    fun showMessage(
        ctx: Context,
        id: Int,
        title: String,
        body: String,
        deeplink: String? = null
    ) = notify(ctx, CHANNEL_DEFAULT, id, title, body, deeplink, urgent = false)

    fun showUrgent(
        ctx: Context,
        id: Int,
        title: String,
        body: String,
        deeplink: String? = null
    ) = notify(ctx, CHANNEL_URGENT, id, title, body, deeplink, urgent = true)

    private fun notify(
        ctx: Context,
        channel: String,
        id: Int,
        title: String,
        body: String,
        deeplink: String?,
        urgent: Boolean
    ) {
        // This one PendingIntent serves as both the tap action and, for urgent notices, the
        // full-screen intent.
        val pi = openAppIntent(ctx, deeplink, id)

        val builder = NotificationCompat.Builder(ctx, channel)
            .setSmallIcon(R.drawable.ic_stat_wonup)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pi)

        // Priority and defaults shape the alert below API 26; from API 26 the urgent channel's
        // settings govern it.
        if (urgent) {
            builder.priority = NotificationCompat.PRIORITY_HIGH
            builder.setCategory(NotificationCompat.CATEGORY_CALL)
            builder.setDefaults(NotificationCompat.DEFAULT_ALL)
            // The content intent serves here too, so no other notification's request code is taken.
            builder.setFullScreenIntent(pi, true)
        }

        try {
            // If the post is refused with a SecurityException, the notice is dropped with no error
            // reported.
            NotificationManagerCompat.from(ctx).notify(id, builder.build())
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS 미허용(API33+)일 때.
        }
    }

    /**
     * The request code is the notification id, so each id keeps its own PendingIntent.
     * FLAG_UPDATE_CURRENT swaps in the newest extras: showMessage(5, deeplink A) then
     * showUrgent(5, deeplink B) both open B.
     */
    private fun openAppIntent(ctx: Context, deeplink: String?, requestCode: Int): PendingIntent {
        val intent = Intent(ctx, MainActivity::class.java).apply {
            // With both flags, a running MainActivity receives onNewIntent rather than a new
            // instance being stacked.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // A null or blank link adds no extra, so MainActivity opens its start URL.
            if (!deeplink.isNullOrBlank()) putExtra(EXTRA_DEEPLINK, deeplink)
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(ctx, requestCode, intent, flags)
    }
}
