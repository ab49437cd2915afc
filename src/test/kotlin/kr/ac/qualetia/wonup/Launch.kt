package kr.ac.qualetia.wonup

import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): launches MainActivity under Robolectric, which stands in for the device, with
 * the intent Android's launcher would send, and prints what it shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        println("${app.getString(R.string.app_name)} started: ${activity.localClassName} shows a WebView at " +
            "${shadowOf(webView).lastLoadedUrl} (user agent: ${webView.settings.userAgentString})")
    }
}
