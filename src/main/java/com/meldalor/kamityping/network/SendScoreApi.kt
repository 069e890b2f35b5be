/*
 * Uploads the data read from EncryptedStorage as the single form field "a" and returns the
 * server's reply body as text. It keeps the same single-Call pattern as the other requests: any
 * stored call is cancelled first, and the new one runs blocking on the IO dispatcher.
 */
package com.meldalor.kamityping.network

import com.meldalor.kamityping.kami.EncryptedStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import java.io.IOException

object SendScoreApi {
    private var call: Call? = null
    private var scope: CoroutineScope? = null

    // 実行中のリクエストをキャンセル
    fun cancelRequest() {
        call?.cancel()
        call = null
    }

    // sendを行う
    suspend fun request(): String {
        return withContext(Dispatchers.IO) {
            scope = this

            val encryptedStorage = EncryptedStorage()
            // The text read here is posted exactly as it is, with no extra fields.
            val a = encryptedStorage.readFile()

            val postData = mapOf(
                "a" to a
            )

            // 既にリクエストが送られている可能性があるのでキャンセルする
            if (call != null) {
                cancelRequest()
            }

            // APIへのリクエストを作成
            call = HttpApi.client().postForm("https://scores.example/kamityping/api2/ranking/reciver.php", postData)

            // リクエストを実行
            return@withContext call!!.execute().use { response ->
                if (!response.isSuccessful) throw IOException("レスポンスに失敗！ $response")

                // A non-2xx reply has already thrown an IOException, and body!! throws if the body
                // is missing.
                val responseBody = response.body!!.string()

                responseBody
            }
        }
    }
}
