/*
 * Drives whole rounds from the title screen into GameActivity, then into ResultActivity and its
 * buttons. Time passes only through looper idling while the choreographer is paused, so each
 * round's length, and with it the wpm, is fixed by play's secs argument. The round in
 * MyApplication.savedRound is shared by game and result screens, and the tests compare it by
 * identity to tell a new round from a kept one.
 */
package com.meldalor.kamityping

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.meldalor.kamityping.kami.EncryptedStorage
import com.meldalor.kamityping.kami.KamiLoader
import com.meldalor.kamityping.kami.KamiUtil
import com.meldalor.kamityping.kami.KotodamaPrefs
import com.meldalor.kamityping.kami.PlayerProfile
import com.meldalor.kamityping.kami.ScoreManager
import com.meldalor.kamityping.kami.Settings
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Rounds typed from the title screen into the game, the result screen and its buttons. */
class GameRoundTest : AppTest() {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val round get() = MyApplication.getInstance().savedRound!!
    private fun txt(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); looper.idle() }

    private fun startGame(): ActivityController<GameActivity> {
        // With frames paused, no game time passes except through the idleFor calls below, which
        // keeps the scores exact.
        ShadowChoreographer.setPaused(true)
        Settings.instance.languageId = 0
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.startButton)
        return Robolectric.buildActivity(GameActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            .also { looper.idleFor(Duration.ofSeconds(1)) }
    }

    /** Types ten answers (whole or key by key), two runs of deletions if [slips]; paused frames make a round 10 x [secs] long. */
    private fun play(game: ActivityController<GameActivity>, secs: Long, slips: Boolean, whole: Boolean = false): Activity {
        val g = game.get()
        val e = g.findViewById<EditText>(R.id.editText)
        // Key-by-key typing appends one character at a time so each keystroke is seen separately;
        // whole mode appends the answer in one go.
        fun type(s: String) = if (whole) e.append(s) else s.forEach { e.append("$it") }
        fun del(n: Int) = repeat(n) { e.text.delete(e.length() - 1, e.length()) }
        repeat(10) { i ->
            var ans = txt(g, R.id.answerView)
            assertEquals(round[i].name, txt(g, R.id.questionView))
            // Two wrong characters are typed and then deleted; together with the second slip the
            // result is expected to show exactly 2 misses.
            if (slips && i == 0) { type("##"); del(2) }
            if (slips && i == 1) {
                type(ans.take(2))
                assertEquals("\u3000\u3000" + ans.drop(2), txt(g, R.id.answerView))
                del(1)
                // One of the two typed characters is still in the field, so only the remainder is
                // typed.
                ans = ans.drop(1)
            }
            type(ans)
            // Ten answers each followed by secs seconds make the round 10 x secs long: 60 seconds
            // for secs = 6.
            looper.idleFor(Duration.ofSeconds(secs))
        }
        // The game is paused while the result screen runs and resumed later for a retry.
        game.pause()
        return Robolectric.buildActivity(ResultActivity::class.java, shadowOf(g).nextStartedActivity).setup().get()
    }

    @Test
    fun roundToResultThenRetryForSecondBest() {
        val game = startGame()
        var res = play(game, 6, true)
        val len = round.sumOf { it.text!!.length }
        // Over a 60 second round the expected wpm equals the character count: 150 characters gives
        // 150.00 wpm.
        val s1 = len / 60f * 60f
        val k = KamiUtil.getKamiForTime(s1)
        assertEquals("Best\nLv 0 (＾ω＾#)\n0.00 wpm", txt(res, R.id.bestScoreText))
        assertEquals("Lv ${k.level} ${k.name}", txt(res, R.id.levelText))
        assertEquals("%.2f wpm".format(s1), txt(res, R.id.wpmText))
        assertEquals(k.ruby, txt(res, R.id.rubyText))
        // Accuracy counts the 2 misses against all characters: with 100 characters, (100 - 2) /
        // 100 * 100 = 98.00%.
        assertEquals("New record!\n正解率 ${"%.2f".format((len - 2f) / len * 100)}%\nOnly 2 misses",
            txt(res, R.id.resultMessageText))
        assertEquals("true", EncryptedStorage().getValue("isSoftKeyboard0"))
        val first = round
        click(res, R.id.retryButton)
        assertTrue(res.isFinishing)
        game.resume()
        assertNotSame(first, round)
        // The second round takes 120 seconds, so its score is half its character count and it is
        // expected to rank second.
        res = play(game, 12, false, true)
        val s2 = round.sumOf { it.text!!.length } / 120f * 60f
        assertEquals("Best\nLv ${k.level} ${k.name}\n${"%.2f".format(s1)} wpm", txt(res, R.id.bestScoreText))
        assertEquals("Your 2-th best!\n正解率 100.00%\nNo miss. Perfect!", txt(res, R.id.resultMessageText))
        assertEquals(listOf(s1, s2), ScoreManager.getInstance().getHighScoreList())
        assertEquals(2, PlayerProfile().playCount)
    }

    @Test
    fun hintResetAndExit() {
        val g = startGame().get()
        val e = g.findViewById<EditText>(R.id.editText)
        e.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT))
        assertEquals(View.VISIBLE, g.findViewById<View>(R.id.hintView).visibility)
        e.append(round[0].text!!.take(1))
        // Reset is expected to clear this flag as well as the typed text and the round.
        KotodamaPrefs().isKotodamaUsed = true
        val first = round
        click(g, R.id.resetButton)
        assertFalse(KotodamaPrefs().isKotodamaUsed)
        assertNotSame(first, round)
        assertEquals("", e.text.toString())
        assertEquals(round[0].text, txt(g, R.id.answerView))
        click(g, R.id.exitButton)
        assertTrue(g.isFinishing)
        assertNull(MyApplication.getInstance().savedRound)
        val words = KamiLoader.getInstance().loadWords(0)
        // The test expects loadWords to hand back the list the loader keeps, so clearing this
        // sublist leaves three words and a new GameActivity finishes at once.
        words.subList(3, words.size).clear()
        assertTrue(Robolectric.buildActivity(GameActivity::class.java).setup().get().isFinishing)
        KamiLoader.getInstance().loadWords(-1)
    }

    @Test
    fun resultButtons() {
        val game = startGame()
        val res = play(game, 6, false)
        val shown = shadowOf(res)
        click(res, R.id.shareButton)
        val share = shown.nextStartedActivity
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND), listOf(share.action, send.action))
        // The shared text is expected to begin with the wpm and level text exactly as shown on the
        // result screen.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!
            .startsWith("Kami Typing ${txt(res, R.id.wpmText)} (${txt(res, R.id.levelText)}) "))
        click(res, R.id.webPageButton)
        val web = shown.nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://app-home.example/typing/"), listOf(web.action, web.dataString))
        click(res, R.id.backButton)
        res.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Both the back button and the back key are expected to start MainActivity with CLEAR_TOP
        // and SINGLE_TOP, checked here in start order.
        repeat(2) {
            val main = shown.nextStartedActivity
            assertEquals(MainActivity::class.java.name, main.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, main.flags)
        }
        // Reads which drawable each button's background was created from.
        val images = { listOf(R.id.kotodamaButton, R.id.retryButton).map { shadowOf(res.findViewById<View>(it).background).createdFromResId } }
        val off = listOf(R.drawable.kotodama, R.drawable.reload)
        assertEquals(off, images())
        click(res, R.id.kotodamaButton)
        assertEquals(listOf(R.drawable.kotodama_red, R.drawable.reload_back), images())
        click(res, R.id.kotodamaButton)
        assertEquals(off, images())
        // The third click leaves kotodama on, and then retry is expected to keep the same round
        // object, unlike the plain retry in the first test.
        click(res, R.id.kotodamaButton)
        val first = round
        click(res, R.id.retryButton)
        assertTrue(res.isFinishing)
        game.resume()
        assertSame(first, round)
        assertEquals(round[0].text, txt(game.get(), R.id.answerView))
    }
}
