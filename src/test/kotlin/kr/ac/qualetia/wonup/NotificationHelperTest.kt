/*
 * Checks NotificationHelper against Robolectric's notification manager: the two channels it
 * creates and the notifications that showMessage and showUrgent post. Channel fields are read back
 * after ensureChannels, posted notifications are looked up by id, and their tap and full-screen
 * PendingIntents are unwrapped through shadows to inspect the intent each would start.
 */
package kr.ac.qualetia.wonup

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun channelsTakeImportanceAlertsAndStrings() {
        NotificationHelper.ensureChannels(app)
        val def = nm.getNotificationChannel(NotificationHelper.CHANNEL_DEFAULT)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, def.importance)
        assertEquals(app.getString(R.string.channel_default_name), def.name)
        assertEquals(app.getString(R.string.channel_default_desc), def.description)

        val urgent = nm.getNotificationChannel(NotificationHelper.CHANNEL_URGENT)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, urgent.importance)
        assertEquals(app.getString(R.string.channel_urgent_name), urgent.name)
        assertEquals(app.getString(R.string.channel_urgent_desc), urgent.description)
        // A vibration pattern alternates off and on durations in milliseconds: no delay, 400 on,
        // 200 off, 400 on.
        assertArrayEquals(longArrayOf(0, 400, 200, 400), urgent.vibrationPattern)
        assertTrue(urgent.shouldShowLights())
        assertTrue(urgent.canBypassDnd())
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, urgent.sound)
    }

    @Test
    fun showMessagePostsTappableNotificationOnDefaultChannel() {
        NotificationHelper.showMessage(app, 7, "공지", "새 글이 있습니다")
        val n = shadowOf(nm).getNotification(7)
        assertEquals(NotificationHelper.CHANNEL_DEFAULT, n.channelId)
        assertEquals("공지", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("새 글이 있습니다", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_stat_wonup, n.smallIcon.resId)
        // FLAG_AUTO_CANCEL makes the notification go away once it is tapped.
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        val tap = shadowOf(n.contentIntent)
        // The request code equals the notification id, so PendingIntents for different ids stay
        // distinct instead of one replacing another's extras.
        assertEquals(7, tap.requestCode)
        assertEquals(MainActivity::class.java.name, tap.savedIntent.component!!.className)
        // showMessage was called without a deep link, so none may be attached to the tap intent.
        assertFalse(tap.savedIntent.hasExtra(NotificationHelper.EXTRA_DEEPLINK))
    }

    @Test
    fun showUrgentPostsFullScreenCallOnUrgentChannel() {
        NotificationHelper.showUrgent(app, 7, "긴급", "대피하세요", "https://portal.example/alert")
        val n = shadowOf(nm).getNotification(7)
        assertEquals(NotificationHelper.CHANNEL_URGENT, n.channelId)
        // PRIORITY_HIGH is what devices before notification channels go by; on newer ones the
        // urgent channel's importance decides.
        assertEquals(Notification.PRIORITY_HIGH, n.priority)
        assertEquals(Notification.CATEGORY_CALL, n.category)
        val fullScreen = shadowOf(n.fullScreenIntent)
        // The full-screen intent also takes the id as its request code and carries the deep link
        // passed to showUrgent.
        assertEquals(7, fullScreen.requestCode)
        assertEquals("https://portal.example/alert",
            fullScreen.savedIntent.getStringExtra(NotificationHelper.EXTRA_DEEPLINK))
    }
}
