package com.meldalor.kamityping.network

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Form POSTs with OkHttp. The system property "kamityping.scoreOrigin" (e.g.
 * http://127.0.0.1:8080) points the score server's origin at another host.
 */
object HttpApi {
    private const val ORIGIN = "https://scores.example"
    private val client = OkHttpClient()

    fun client(): HttpApi = this

    fun postForm(url: String, params: Map<String, String>): Call {
        val body = FormBody.Builder()
        params.forEach { (name, value) -> body.add(name, value) }
        val target = url.replaceFirst(ORIGIN, System.getProperty("kamityping.scoreOrigin", ORIGIN))
        return client.newCall(Request.Builder().url(target).post(body.build()).build())
    }
}
