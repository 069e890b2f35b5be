/*
 * Drives MainActivity's language arrows, start button and settings button. Each arrow click moves
 * Settings.languageId, relabels the start button and points KamiLoader at that language's word
 * file, and the start button stays disabled for a fixed time after a click.
 */
package com.meldalor.kamityping

import android.os.Looper
import android.widget.Button
import com.meldalor.kamityping.kami.KamiLoader
import com.meldalor.kamityping.kami.KamiUtil
import com.meldalor.kamityping.kami.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The title screen: language arrows, start and settings. */
class TitleScreenTest : AppTest() {
    @Test
    fun arrowsCycleLanguageBothWaysAndLoadItsWords() {
        Settings.instance.languageId = 0
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val start = a.findViewById<Button>(R.id.startButton)
        // Word file names, indexed by language id.
        val files = listOf("ja1", "ko1", "en1", "zh_CH", "ja2", "kanji1", "kotowaza1", "haiku")
        fun walk(button: Int) = List(8) {
            a.findViewById<Button>(button).performClick()
            val id = Settings.instance.languageId
            assertEquals(KamiUtil.getLanguageName(id), start.text.toString())
            assertEquals(files[id] + ".csv", KamiLoader.getInstance().fileNameThisCategoryId())
            id
        }
        // Next walks 0 to 1, 3, 2, 7, 6, 5, 4 and back to 0; Previous walks the same cycle in
        // reverse, and eight clicks return to 0 either way.
        assertEquals(listOf(1, 3, 2, 7, 6, 5, 4, 0), walk(R.id.nextButton))
        assertEquals(listOf(4, 5, 6, 7, 2, 3, 1, 0), walk(R.id.prevButton))
        for (b in listOf(R.id.nextButton, R.id.prevButton)) {
            // An id outside the cycle, such as 9, is expected to go to 0 whichever arrow is
            // pressed.
            Settings.instance.languageId = 9
            a.findViewById<Button>(b).performClick()
            assertEquals(0, Settings.instance.languageId)
        }
    }

    @Test
    fun startOpensGameOnceIn700msAndSettingsOpensWithCode9() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val start = a.findViewById<Button>(R.id.startButton)
        start.performClick()
        assertEquals(GameActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(start.isEnabled)
        // The button stays disabled through 699 ms and is enabled again at exactly 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699))
        assertFalse(start.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(start.isEnabled)
        a.findViewById<Button>(R.id.settingsButton).performClick()
        // Settings is started for a result with request code 9, which the title screen needs in
        // order to receive the miko change.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, started.intent.component!!.className)
        assertEquals(9, started.requestCode)
    }
}
