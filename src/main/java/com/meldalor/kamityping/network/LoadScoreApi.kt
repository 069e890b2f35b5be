/*
 * Fetches one page of the online ranking and turns the server's JSON reply into ranking rows.
 * request posts a form with the player's encrypted unique id, the language id and a fixed client
 * version, adds an optional page parameter, runs the call blocking on the IO dispatcher and
 * returns the raw body text. The object holds one Call at a time, so a new request cancels any
 * stored earlier one, and cancelRequest lets callers abort it. Callers then pass that text to
 * parseRanking, which returns a RankingJson or null.
 */
package com.meldalor.kamityping.network

import android.util.Log
import com.meldalor.kamityping.EncryptManager
import com.meldalor.kamityping.kami.Kami
import com.meldalor.kamityping.kami.KamiUtil
import com.meldalor.kamityping.kami.PlayerProfile
import com.meldalor.kamityping.kami.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

object LoadScoreApi {
    private var call: Call? = null
    private var scope: CoroutineScope? = null

    // 実行中のリクエストをキャンセル
    fun cancelRequest() {
        call?.cancel()
        call = null
    }

    suspend fun request(page: Int): String {
        // コルーチンスコープを取得
        return withContext(Dispatchers.IO) {
            scope = this
            // POSTデータを作成
            val playerProfile = PlayerProfile()
            val a = EncryptManager.getOrCreateInstance().encrypt(playerProfile.getUniqueId())
            val l = Settings.instance.languageId.toString()
            // A negative page leaves the parameter out, so page -1 posts to the URL with only
            // "?v=1.1", while page 2 adds "&page=2".
            val pageStr = if (page >= 0) {
                "&page=$page"
            } else {
                ""
            }
            val v = "1.0"
            val postData = mapOf(
                "a" to a,
                "l" to l,
                "v" to v
            )

            // 既にリクエストが送られている可能性があるのでキャンセルする
            if (call != null) {
                // Cancelling makes a blocking execute still running in another coroutine end with
                // an IOException instead of delivering an outdated page.
                cancelRequest()
            }

            // APIへのリクエストを作成
            call = HttpApi.client().postForm("https://scores.example/kamityping/ranking.php?v=1.1" + pageStr, postData)

            // リクエストを実行
            return@withContext call!!.execute().use { response ->
                if (!response.isSuccessful) throw IOException("レスポンスに失敗！ $response")

                // The non-2xx check above throws before the body is read; body!! throws if the
                // response has no body, and string() reads the whole body into memory.
                val responseBody = response.body!!.string()

                responseBody
            }
        }
    }
    /**
     * yourNo, totalNo and page are copied unchanged from the top-level fields of the reply.
     */
    data class RankingJson(
        val yourNo: Int,
        val totalNo: Int,
        val page:Int,
        val data:ArrayList<RankingDataRow>
    )
    /**
     * The defaults (no -1, score 0, empty name, no Kami) are never used by parseRanking, which
     * always passes every field.
     */
    data class RankingDataRow (
        val no : Int = -1,
        val score: Float = 0.0f,
        val username: String = "",
        val kami: Kami? = null,
        val isSoftKeyboard:Int = 0
    )
    /**
     * Fields are read with getString and then converted, so both 12 and "12" parse. If a top-level
     * field is bad the result is null, but a bad row is only logged and skipped, so data can be
     * shorter than the array.
     */
    fun parseRanking(json: String): RankingJson?{
        try {
            val data = ArrayList<RankingDataRow>()
            var totalNo = 0
            var yourNo = 0
            var page = 0
            val jsonObj = JSONObject(json)
            yourNo = jsonObj.getString("yourNo").toInt()
            totalNo = jsonObj.getString("totalNo").toInt()
            page = jsonObj.getString("page").toInt()
            // data is read as a string and parsed again, so it parses whether the server sends an
            // array or a string that holds one.
            val jsonArray = JSONArray(jsonObj.getString("data"))
            for (i in 0 until jsonArray.length()) {
                try {
                    val item = JSONObject(jsonArray.get(i).toString())
                    val score: Float = item.getString("score").toFloat()
                    val no: Int = item.getString("no").toInt()
                    val isSoftKeyboard = item.getString("isSoftKeyboard").toInt()
                    var username: String = item.getString("username")
                    // A username of "-1" is stored as an empty string.
                    if (username == "-1") {
                        username = ""
                    }
                    // The Kami comes from the row's score through KamiUtil and may be null.
                    val kami: Kami? = KamiUtil.getKamiForTime(score)
                    data.add(RankingDataRow(no, score, username, kami, isSoftKeyboard))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Log.d("Mopi", "JSON error 1")
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    Log.d("Mopi", "JSON error 1")
                }
            }
            Log.d("Mopi", "json変換成功")
            return RankingJson(yourNo, totalNo, page, data)
        } catch (e: JSONException) {
            e.printStackTrace()
            Log.d("Mopi", "JSON error 2")
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            Log.d("Mopi", "JSON error 2")
        }
        return null
    }
}
