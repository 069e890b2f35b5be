/*
 * Opens SettingActivity and MainActivity from stored settings and checks what each control
 * changes. The switches store to Settings at once, and SoundPlayer is checked against the shown
 * SoundPool of app.sound.SoundPlayer to see which sounds each switch silences. The miko switch is
 * checked for its result sent back to the title screen, and the site and share buttons for the
 * intents they start.
 */
package com.meldalor.kamityping

import android.app.Activity
import android.content.Intent
import android.media.SoundPool
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import app.sound.SoundPlayer as Players
import com.meldalor.kamityping.kami.Settings
import com.meldalor.kamityping.kami.SoundPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The settings screen: switches, sounds, site, share, and the miko change sent back to the title. */
class SettingsScreenTest : AppTest() {
    private val s = Settings.instance

    @Test
    fun switchesStartFromSettingsAndStoreAtOnceAndSoundSparesClick() {
        // Preferences are cleared before each test, so miko is left at its default, which the
        // switches expect to be on.
        s.isSoundEnabled = false
        s.isClickSoundEnabled = true
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val sw = listOf(R.id.mikoSwitch, R.id.soundSwitch, R.id.clickSoundSwitch).map { a.findViewById<Switch>(it) }
        assertEquals(listOf(true, false, true), sw.map { it.isChecked })
        // One click each flips all three, and the new values are expected in Settings without
        // leaving the screen.
        sw.forEach { it.performClick() }
        assertEquals(listOf(false, true, false), listOf(s.isMikoEnabled, s.isSoundEnabled, s.isClickSoundEnabled))
        // The pool is a private field, read by reflection to reach its shadow's play record.
        val pool = Players.getInstance().let {
            shadowOf(it.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(it) as SoundPool)
        }
        val all = listOf(R.raw.koka2, R.raw.hototogisu, R.raw.levelup, R.raw.paper, R.raw.reverse, R.raw.taiko)
        fun playAll(): List<Boolean> {
            pool.clearPlayed()
            SoundPlayer.instance.run { playKokaon(a); playHototogisu(a); playNewRecord(a); playPaper(a); playReverse(a); playTaiko(a); playClick(a) }
            return (all + R.raw.click).map { pool.wasResourcePlayed(it) }
        }
        // Sound on and click off: the six game sounds play and the click is silent.
        assertEquals(List(6) { true } + false, playAll())
        // Flipping only sound and click gives the reverse, so the click sound has its own switch
        // and does not follow the sound switch.
        sw.drop(1).forEach { it.performClick() }
        assertEquals(List(6) { false } + true, playAll())
    }

    @Test
    fun backReturnsMikoChangeAndTitleSwapsBackground() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun background() = shadowOf(main.findViewById<ImageView>(R.id.background).drawable).createdFromResId
        assertEquals(R.drawable.background, background())
        // Opens settings from the title, may flip miko, leaves by the given action, then feeds the
        // result back to the title and returns its changed_miko_switch extra, or null with no
        // result intent.
        fun settings(touch: Boolean, leave: (Activity) -> Any): Boolean? {
            main.findViewById<Button>(R.id.settingsButton).performClick()
            val go = shadowOf(main).nextStartedActivity
            val a = Robolectric.buildActivity(SettingActivity::class.java, go).setup().get()
            if (touch) a.findViewById<Switch>(R.id.mikoSwitch).performClick()
            leave(a)
            assertTrue(a.isFinishing)
            val r = shadowOf(a)
            // Only a flipped miko switch is expected to return RESULT_OK; leaving untouched
            // returns RESULT_CANCELED.
            assertEquals(if (touch) Activity.RESULT_OK else Activity.RESULT_CANCELED, r.resultCode)
            shadowOf(main).receiveResult(go, r.resultCode, r.resultIntent)
            return r.resultIntent?.getBooleanExtra("changed_miko_switch", false)
        }
        val back = { a: Activity -> a.findViewById<Button>(R.id.backButton).performClick() }
        // In landscape the title keeps its old background until a miko change comes back and it
        // swaps the image.
        RuntimeEnvironment.setQualifiers("+land")
        assertNull(settings(false, back))
        assertEquals(R.drawable.background, background())
        // The first flip turns miko off and the title is expected to show jinjya; the second turns
        // it back on and gives the landscape background.
        assertEquals(true, settings(true, back))
        assertEquals(R.drawable.jinjya, background())
        assertEquals(true, settings(true) { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) })
        assertEquals(R.drawable.background_landscape, background())
    }

    @Test
    fun openSiteAndShare() {
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val url = "https://typing-site.example/kamityping/"
        a.findViewById<Button>(R.id.openSiteButton).performClick()
        shadowOf(a).nextStartedActivity.run { assertEquals(Intent.ACTION_VIEW, action); assertEquals(url, dataString) }
        a.findViewById<Button>(R.id.shareButton).performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!).run {
            assertEquals(Intent.ACTION_SEND, action)
            assertEquals("text/plain", type)
            // Expected to match the text, hashtags and URL joined by single spaces, as
            // AppUtil.shareText builds them.
            assertEquals("タイピングの神様ってアプリおすすめです！ #kamityping #フリック入力 #フリック練習 #タイピング $url",
                getStringExtra(Intent.EXTRA_TEXT))
        }
        // Neither button is expected to finish the settings screen.
        assertFalse(a.isFinishing)
    }
}
