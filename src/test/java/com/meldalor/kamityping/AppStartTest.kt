/*
 * Resolves the launcher activity through the package manager and starts it as the system would. It
 * checks that the title screen shows the chosen language and background, and that start-up wrote
 * version, device, locale and a generated id into EncryptedStorage.
 */
package com.meldalor.kamityping

import android.widget.Button
import android.widget.ImageView
import com.meldalor.kamityping.kami.EncryptedStorage
import com.meldalor.kamityping.kami.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** The start: the application, then the launcher activity that the manifest names. */
class AppStartTest : AppTest() {
    @Test
    fun startShowsTitleScreenAndWritesStorage() {
        assertTrue(MyApplication.getInstance() === app)
        // Language 2 is expected to show "English", and with the miko switch off the jinjya
        // drawable is expected as the background.
        Settings.instance.languageId = 2
        Settings.instance.isMikoEnabled = false
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class name is only known at run time, so the cast cannot be checked.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<MainActivity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()

        assertEquals("English", activity.findViewById<Button>(R.id.startButton).text.toString())
        val background = activity.findViewById<ImageView>(R.id.background)
        assertEquals(R.drawable.jinjya, shadowOf(background.drawable).createdFromResId)

        val storage = EncryptedStorage()
        assertEquals("65", storage.getValue("versionCode"))
        assertEquals("1.9.3", storage.getValue("versionName"))
        assertEquals("Android", storage.getValue("device"))
        assertEquals(Locale.getDefault().language, storage.getValue("localeLanguage"))
        // Expected form: digits, an underscore, then exactly 12 ASCII letters.
        assertTrue(storage.getValue("uniqueId").matches(Regex("\\d+_[a-zA-Z]{12}")))
        assertNotNull(activity.findViewById(R.id.adView))
    }
}
