package com.meldalor.kamityping

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meldalor.kamityping.kami.EncryptedStorage
import com.meldalor.kamityping.kami.PlayerProfile
import com.meldalor.kamityping.kami.Settings
import com.meldalor.kamityping.network.HttpApi
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import scoreserver.ScoreServer

/** Job 8 through the stand-in score server on 127.0.0.1. */
class OnlineRankingTest : AppTest() {
    private lateinit var server: HttpServer
    /**
     * The port comes from the running server, since it was started on port 0.
     */
    private val origin get() = "http://127.0.0.1:${server.address.port}"
    private val result get() = Intent(app, ResultActivity::class.java)
        .putExtra(ResultActivity.RESULT_PARAMS, ResultActivity.ResultParams(200f, 200f))

    @Before
    fun startServer() {
        server = ScoreServer.start(0)
        System.setProperty("kamityping.scoreOrigin", origin)
        Settings.instance.languageId = 2
        EncryptedStorage.companion.getOrCreateInstance().putValue("uniqueId", "me")
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("kamityping.scoreOrigin")
    }

    /**
     * Runs the request synchronously on the test thread and returns the response body as text.
     */
    private fun call(path: String, form: Map<String, String>) =
        HttpApi.client().postForm("https://scores.example/kamityping/$path", form).execute().body!!.string()

    /**
     * Builds a record as key:value lines and sends it encrypted in form field a.
     */
    private fun post(id: String, name: String, score: Int, soft: Boolean) = call("api2/ranking/reciver.php",
        mapOf("a" to EncryptManager.getOrCreateInstance()
            .encrypt("uniqueId:$id\nuserName:$name\nhighScores2:$score\nisSoftKeyboard2:$soft\n")))

    @Test
    fun resultScreenPostsDataAndShowsNetRank() {
        // The rank request may reach the server before the upload: rank 2 either way.
        post("me", "Me", 150, false)
        post("bob", "Bob", 500, false)
        val rank = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
            .findViewById<TextView>(R.id.netRankingText)
        // Result params give 200 against Me's earlier 150 and Bob's 500, so the rank is 2 whether
        // or not the upload arrived first.
        idleUntil { rank.text.toString() == app.getString(R.string.result_net_ranking, "2") }
        val me = mapOf("a" to EncryptManager.getOrCreateInstance().encrypt("me"), "l" to "2")
        // Polls until the server reports this run's score of 200.0 for id me.
        idleUntil { call("ranking.php?v=1.1", me).contains("\"score\":200.0") }
    }

    @Test
    fun rankingScreenListsPagesAndKeepsListOnError() {
        post("me", "Me", 200, true)
        post("bob", "Bob", 500, false)
        val a = Robolectric.buildActivity(RankingActivity::class.java).setup().get()
        val list = a.findViewById<ListView>(R.id.rankingList)
        val spinner = a.findViewById<View>(R.id.progressBar)
        fun click(id: Int) {
            a.findViewById<View>(id).performClick()
            idleUntil { spinner.visibility == View.GONE }
        }
        fun rows() = (0 until list.adapter.count).map { i ->
            val v = list.adapter.getView(i, null, list)
            listOf(R.id.list_no, R.id.list_score, R.id.list_username).map { v.findViewById<TextView>(it).text.toString() } +
                (v.findViewById<View>(R.id.list_container).background as ColorDrawable).color
        }
        // Waits for the first page to load before any assertion.
        idleUntil { spinner.visibility == View.GONE }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("English / 2 players / your rank 2", a.findViewById<TextView>(R.id.titleText).text.toString())
        // Each row holds a rank mark, score, name and background color, and the player's own row
        // uses the accent color.
        val page0 = listOf(listOf("\uD83D\uDC51 No.1", "500.00 wpm", "Bob", app.getColor(R.color.color2)),
            listOf("\uD83D\uDC46 No.2", "200.00 wpm", "Me", app.getColor(R.color.colorAccent)))
        assertEquals(page0, rows())
        val shown = list.adapter
        // Going back from the first page is expected to keep the same adapter object.
        click(R.id.prevButton)
        assertSame(shown, list.adapter)
        click(R.id.nextButton)
        assertEquals(0, list.adapter.count)
        click(R.id.prevButton)
        assertEquals(page0, rows())
        // No server is expected on port 1, so the next page fails and the loaded adapter is kept.
        System.setProperty("kamityping.scoreOrigin", "http://127.0.0.1:1")
        val loaded = list.adapter
        click(R.id.nextButton)
        assertSame(loaded, list.adapter)
    }

    @Test
    fun screensOpenWithoutServer() {
        System.setProperty("kamityping.scoreOrigin", "http://127.0.0.1:1")
        val rank = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
            .findViewById<TextView>(R.id.netRankingText)
        val a = Robolectric.buildActivity(RankingActivity::class.java).setup().get()
        idleUntil { a.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertNull(a.findViewById<ListView>(R.id.rankingList).adapter)
        // With no server, the net rank text stays empty.
        assertEquals("", rank.text.toString())
        // A rank of -1 is shown as ---.
        a.showRankingTitle(-1, 3)
        assertEquals("English / 3 players / your rank ---", a.findViewById<TextView>(R.id.titleText).text.toString())
    }

    @Test
    fun nameDialogAsksUntilValidNameThenNotAgain() {
        val r = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
        r.findViewById<View>(R.id.rankingButton).performClick()
        val next = shadowOf(r).nextStartedActivity
        Robolectric.buildActivity(RankingActivity::class.java, next).setup()
        // The first two names are expected to bring up a new dialog; only Taro99 is accepted and
        // stored.
        for (name in listOf("taro_99", "A".repeat(16), "Taro99")) {
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            (d.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(name)
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The name serves as the failure message, and a new showing dialog means the name was
            // refused.
            assertEquals(name, name != "Taro99", ShadowDialog.getLatestDialog().let { it !== d && it.isShowing })
        }
        assertEquals("Taro99", PlayerProfile().userName)
        val last = ShadowDialog.getLatestDialog()
        // With a name stored, opening the ranking again is expected to show no new dialog.
        Robolectric.buildActivity(RankingActivity::class.java, next).setup()
        assertSame(last, ShadowDialog.getLatestDialog())
    }
}
