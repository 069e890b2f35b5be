/*
 * Posts the player's encrypted unique id, language id and client version to the rank-in endpoint
 * and returns the raw reply text. It follows the same steps as the ranking loader: one stored
 * Call, cancelled before a new one is built, run blocking on the IO dispatcher, with non-2xx
 * replies thrown as IOException.
 */
package com.meldalor.kamityping.network

import android.util.Log
import com.meldalor.kamityping.EncryptManager
import com.meldalor.kamityping.kami.PlayerProfile
import com.meldalor.kamityping.kami.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import java.io.IOException

object RankInApi {
    private var call: Call? = null
    private var scope: CoroutineScope? = null
    /**
     * This counter lives as long as the object and only goes up after a successful response, so
     * failed calls are not counted in the log.
     */
    private var count = 0

    // 実行中のリクエストをキャンセル
    fun cancelRequest() {
        call?.cancel()
        call = null
    }

    suspend fun request(): String {
        return withContext(Dispatchers.IO) {
                scope = this

                // POSTデータを作成
                val playerProfile = PlayerProfile()
                val a = EncryptManager.getOrCreateInstance().encrypt(playerProfile.getUniqueId())
                val l = Settings.instance.languageId.toString()
                val v = "1.0"
                val postData = mapOf(
                    "a" to a,
                    "l" to l,
                    "v" to v
                )

                // 既にリクエストが送られている可能性があるのでキャンセルする
                if (call != null) {
                    cancelRequest()
                }

                // APIへのリクエストを作成
                call = HttpApi.client().postForm("https://scores.example/kamityping/rankIn.php", postData)

                // リクエストを実行
                return@withContext call!!.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("レスポンスに失敗！ $response")

                    count++
                    Log.d("Mopi", "ここを通った！ ($count)回目のレスポンス")
                    // body!! throws if the response has no body.
                    val responseBody = response.body!!.string()

                    responseBody
                }
        }
    }
}
