package kr.ac.qualetia.wonup

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * 단일(메인) 액티비티. WebView로 WON:UP 웹(PWA)을 감싼다.
 *
 * 설계:
 *  - start URL = 서버 URL. 서버 URL이 비어 있으면 asset의 쉘로 폴백.
 *  - javascript / dom storage 활성.
 *  - 외부 도메인 링크는 시스템 앱으로 위임.
 */
class MainActivity : ComponentActivity() {

    private lateinit var webView: WebView

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is STARTED. The grant result is ignored; a refusal only makes later notify() calls
     * drop their notifications.
     */
    private val requestNotifPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { /* granted */ }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Channels must exist before any notification is posted. Re-creating them on each launch
        // only updates name and description, so changing an existing channel's importance or sound
        // needs a new channel id.
        NotificationHelper.ensureChannels(this)
        // Android 13+ POST_NOTIFICATIONS 런타임 권한 요청 (이미 허용이면 no-op).
        maybeRequestNotificationPermission()

        webView = WebView(this).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true              // localStorage
                databaseEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                cacheMode = WebSettings.LOAD_DEFAULT
                mediaPlaybackRequiresUserGesture = false
                allowFileAccess = true                 // 폴백 asset 로드용
                allowContentAccess = false
                userAgentString = "$userAgentString WON-UP-Android/${BuildConfig.VERSION_NAME}"
            }
            webViewClient = WonUpWebViewClient()
            webChromeClient = WebChromeClient()
        }
        setContentView(webView)

        // Must run after webView is assigned; it is a lateinit and would throw if read first.
        loadStartUrl()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack()
                else {
                    // The callback is disabled first so the dispatcher's next pass falls through
                    // to the default back handling (finishing the activity) instead of calling
                    // this callback again.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    private fun loadStartUrl() {
        // 서버 URL을 로드. 비어 있으면 asset 폴백.
        val start = "https://portal.example".trim()
        // An empty start string falls back to the bundled asset page.
        val url = start.ifEmpty { ASSET_FALLBACK_URL }
        // A notification's tap opens its deep link instead of the start page.
        webView.loadUrl(intent.getStringExtra(NotificationHelper.EXTRA_DEEPLINK) ?: url)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A running activity gets a notification's tap here (CLEAR_TOP | SINGLE_TOP).
        intent.getStringExtra(NotificationHelper.EXTRA_DEEPLINK)?.let(webView::loadUrl)
    }

    private fun maybeRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                requestNotifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private inner class WonUpWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val uri = request.url
            if (isInternalUrl(uri)) return false // 내부 navigation은 WebView가 처리
            // 외부 링크는 시스템으로 위임
            return try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                true
            } catch (e: Exception) {
                false
            }
        }

        private fun isInternalUrl(uri: Uri): Boolean {
            // file:// 폴백과 서버 호스트만 WebView 내 처리
            val scheme = uri.scheme ?: return false
            if (scheme.lowercase() == "file") return true
            val start = "https://portal.example".trim()
            if (start.isEmpty()) return false
            val host = Uri.parse(start).host ?: return false
            return uri.host == host
        }

    }

    companion object {
        const val ASSET_FALLBACK_URL = "file:///android_asset/web/index.html"
    }
}
