package kr.ac.qualetia.wonup.fcm

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import kr.ac.qualetia.wonup.NotificationHelper
import kr.ac.qualetia.wonup.R

/**
 * FCM 수신 서비스 스텁 (enableFcm=false 상태에서는 아무 처리도 하지 않는다).
 *
 * data 페이로드: {type:"urgent"|"message", title, body, deeplink, id}
 */
class WonUpMessagingService : Service() {

    companion object {
        /** data 페이로드를 알림으로 표시한다. type이 "urgent"면 긴급 알림, 아니면 일반 메시지 알림. */
        fun handleRemoteMessage(service: Service, data: Map<String, String>) {
            val type = data["type"] ?: "message"
            val title = data["title"] ?: service.getString(R.string.notif_default_title)
            val text = data["body"] ?: ""
            val deeplink = data["deeplink"]
            // A missing or non-numeric id falls back to the clock's low 32 bits, which can be
            // negative.
            val id = data["id"]?.toIntOrNull() ?: System.currentTimeMillis().toInt()

            // Only "urgent" in any letter case takes the urgent path; a missing or unknown type
            // shows a normal message.
            if (type.equals("urgent", ignoreCase = true)) {
                NotificationHelper.showUrgent(service, id, title, text, deeplink)
            } else {
                NotificationHelper.showMessage(service, id, title, text, deeplink)
            }
        }

        /** 토큰 등록은 아직 구현되지 않아 수신 사실만 로그로 남긴다. */
        fun registerToken(token: String) {
            // Only the token's length is logged, never the token itself.
            Log.d(TAG, "FCM 토큰(등록 미구현 스텁): length=${token.length}")
        }

        private const val TAG = "WonUpFcm"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "FCM 비활성(enableFcm=false): 스텁 서비스 — 처리 없음.")
        // The system will not restart this service after killing it.
        return START_NOT_STICKY
    }
}
