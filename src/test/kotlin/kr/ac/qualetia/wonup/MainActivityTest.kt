/*
 * Drives MainActivity under Robolectric and checks it from the user's side: notification channels
 * and the permission prompt at start, WebView settings and first page, which links stay in the
 * WebView, back handling, and deep links from a notification tap. Each test launches its own
 * activity through launch and webViewOf, then reads results back from Robolectric shadows of the
 * WebView, the activity and the notification manager.
 */
package kr.ac.qualetia.wonup

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Feeds the installed WebViewClient a tapped main-frame GET; per the WebViewClient contract,
     * false lets the WebView load the URL itself and true means the app handled it elsewhere.
     */
    private fun follow(webView: WebView, url: String) =
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

    @Test
    fun launcherStartsPortalWithChannelsAndPermissionRequest() {
        val controller = launch()
        val webView = webViewOf(controller.get())
        assertNotNull(nm.getNotificationChannel(NotificationHelper.CHANNEL_DEFAULT))
        assertNotNull(nm.getNotificationChannel(NotificationHelper.CHANNEL_URGENT))
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.single())
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" WON-UP-Android/0.1.0-debug"))
        assertEquals("https://portal.example", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun portalAndFileLinksStayInWebView() {
        val controller = launch()
        val webView = webViewOf(controller.get())
        assertFalse(follow(webView, "https://portal.example/board?id=3"))
        assertFalse(follow(webView, "file:///android_asset/web/index.html"))
        // Neither link may have started an ACTION_VIEW intent; a null next activity also passes.
        assertNotEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).nextStartedActivity?.action)
    }

    @Test
    fun otherHostsOpenInViewerOrStayWhenNoneStarts() {
        val controller = launch()
        val webView = webViewOf(controller.get())
        // true means the page was handed off instead of loaded, here as an ACTION_VIEW intent
        // carrying the same URL.
        assertTrue(follow(webView, "https://other.example/page"))
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://other.example/page", started.dataString)

        shadowOf(app).checkActivities(true) // no viewer: startActivity throws
        // When no viewer can start, the link must not be reported as consumed, so the WebView
        // loads it itself.
        assertFalse(follow(webView, "https://other.example/page"))
    }

    @Test
    fun backGoesBackInHistoryThenFinishes() {
        val controller = launch()
        val webView = webViewOf(controller.get())
        shadowOf(webView).pushEntryToHistory("https://portal.example")
        shadowOf(webView).pushEntryToHistory("https://portal.example/notice")
        // With two history entries canGoBack is true, so this press is spent on one goBack and the
        // activity keeps running; afterwards the shadow sits on the first entry, so the next press
        // finishes.
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(controller.get().isFinishing)
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun notificationTapOpensDeepLinkWhetherClosedOrRunning() {
        NotificationHelper.showMessage(app, 3, "공지", "새 글", "https://portal.example/notice/1")
        // The intent inside the content PendingIntent is the one the system would deliver when the
        // user taps.
        val tap = shadowOf(shadowOf(nm).getNotification(3).contentIntent).savedIntent

        assertEquals("https://portal.example/notice/1", shadowOf(webViewOf(launch(tap).get())).lastLoadedUrl)

        val running = launch()
        // The same intent reaches an already running activity through newIntent, which must also
        // load the deep link instead of keeping the start page.
        running.newIntent(tap)
        assertEquals("https://portal.example/notice/1", shadowOf(webViewOf(running.get())).lastLoadedUrl)
    }
}
