package com.meldalor.kamityping

import android.content.SharedPreferences
import android.os.Looper
import app.review.ReviewPrompt
import app.sound.SoundPlayer as SoundPool
import com.meldalor.kamityping.kami.EncryptedStorage
import com.meldalor.kamityping.kami.ScoreManager
import com.meldalor.kamityping.kami.Settings
import com.meldalor.kamityping.kami.SoundPlayer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric makes a new application for each test, while the app's singletons live as long as
 * the class loader: each test starts them anew, as a new process would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun newProcess() {
        EncryptedStorage.companion.setInstance(null)
        setStatic(ScoreManager::class.java, "instance", ScoreManager())
        (getStatic(Settings::class.java, "preferences") as SharedPreferences).edit().clear().commit()
        setStatic(ReviewPrompt::class.java, "launchCount", 0)
        SoundPool.setInstance(null)
        SoundPlayer.instance.loadSounds(app)
    }

    /** Runs the main thread's queue until the condition holds (for work on other threads). */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun getStatic(type: Class<*>, name: String): Any? =
        type.getDeclaredField(name).apply { isAccessible = true }.get(null)

    private fun setStatic(type: Class<*>, name: String, value: Any?) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}
