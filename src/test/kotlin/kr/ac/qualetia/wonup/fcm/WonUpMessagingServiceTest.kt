/*
 * Exercises WonUpMessagingService's companion helpers and the service instance that Robolectric
 * sets up: handleRemoteMessage turns a data map into a message or urgent notification,
 * registerToken writes a log line, and the service is checked for its manifest entry and lifecycle
 * return values. Log output is read back through ShadowLog by the WonUpFcm tag.
 */
package kr.ac.qualetia.wonup.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import kr.ac.qualetia.wonup.NotificationHelper
import kr.ac.qualetia.wonup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WonUpMessagingServiceTest {

    private val service = Robolectric.setupService(WonUpMessagingService::class.java)
    private val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun logs() = ShadowLog.getLogsForTag("WonUpFcm").map { it.msg }

    @Test
    fun urgentTypeInAnyCaseShowsUrgentWithDefaults() {
        // The type is matched without regard to case; with no title or body the notification falls
        // back to the default title string and empty text, and the numeric id becomes the
        // notification id.
        WonUpMessagingService.handleRemoteMessage(service, mapOf("type" to "UrGeNt", "id" to "42"))
        val n = nm.activeNotifications.single { it.id == 42 }.notification
        assertEquals(NotificationHelper.CHANNEL_URGENT, n.channelId)
        assertEquals(service.getString(R.string.notif_default_title), n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("", n.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun missingTypeShowsMessageAndNonNumericIdTakesClock() {
        // A non-numeric id cannot be parsed, so the id comes from the clock cut to Int, bracketed
        // by readings taken before and after the call.
        val before = System.currentTimeMillis().toInt()
        WonUpMessagingService.handleRemoteMessage(service, mapOf("title" to "공지", "body" to "본문", "id" to "x1"))
        val after = System.currentTimeMillis().toInt()
        val posted = nm.activeNotifications.single()
        assertTrue(posted.id in before..after)
        assertEquals(NotificationHelper.CHANNEL_DEFAULT, posted.notification.channelId)
        assertEquals("공지", posted.notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun registerTokenLogsLengthOnly() {
        WonUpMessagingService.registerToken("secret-token")
        // The token has 12 characters, so the log line reports that length without the value.
        assertTrue(logs().single().endsWith("length=12"))
        assertFalse(logs().single().contains("secret-token"))
    }

    @Test
    fun registeredServiceLogsAndStaysStoppedAndCannotBeBound() {
        val info = service.packageManager.getServiceInfo(ComponentName(service, WonUpMessagingService::class.java), 0)
        assertFalse(info.exported)
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(Intent(), 0, 1))
        assertTrue(logs().single().contains("enableFcm=false")) // says that push is off
        assertNull(service.onBind(Intent()))
    }
}
