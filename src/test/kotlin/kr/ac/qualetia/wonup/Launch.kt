package kr.ac.qualetia.wonup

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity with the intent Android's launcher sends, or with the given one. */
fun launch(intent: Intent? = null) = RuntimeEnvironment.getApplication().let { app ->
    Robolectric.buildActivity(MainActivity::class.java,
        intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
}

/** The WebView that MainActivity shows as its content. */
fun webViewOf(activity: MainActivity) =
    activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

/**
 * The start (README): launches MainActivity under Robolectric, which stands in for the device, as
 * Android's launcher would, and prints what it shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val activity = launch().get()
        val webView = webViewOf(activity)
        println("${activity.getString(R.string.app_name)} started: ${activity.localClassName} shows a WebView at " +
            "${shadowOf(webView).lastLoadedUrl} (user agent: ${webView.settings.userAgentString})")
    }
}
