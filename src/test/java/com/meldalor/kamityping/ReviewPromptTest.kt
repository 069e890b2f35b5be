/*
 * Drives ReviewPrompt through its singleton and through the screens that call it, reading dialogs
 * from Robolectric's shown list. A due call from the result screen shows the dialog after a delay,
 * the feedback button shows it at once, and once accepted it never shows again. AppTest resets the
 * launch counter before each test, so counts start from zero.
 */
package com.meldalor.kamityping

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.widget.Button
import app.review.ReviewPrompt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The review dialog: from feedback at once, from the result screen on due launches, until accepted. */
class ReviewPromptTest : AppTest() {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val shown get() = ShadowDialog.getShownDialogs().size
    /**
     * Acceptance is stored under this key in the default shared preferences.
     */
    private fun accepted() = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ShowedAReviewlert", false)
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun dueOnCounterMod15Is8FromResultScreenAndCancelJustCloses() {
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        fun due(n: Int) = repeat(n) { ReviewPrompt.instance.showReviewIfDue(a, 15, 8); looper.idle() }
        // Seven calls show nothing; the result screen's own call below is the eighth, and 8 mod 15
        // is 8.
        due(7)
        assertEquals(0, shown)
        val t0 = SystemClock.uptimeMillis()
        val result = Robolectric.buildActivity(ResultActivity::class.java, Intent(app, ResultActivity::class.java)).setup().get()
        // The dialog is expected exactly 100 ms after the result screen was built: nothing at 99
        // ms, shown at 100 ms.
        looper.idleFor(Duration.ofMillis(t0 + 99 - SystemClock.uptimeMillis()))
        assertEquals(0, shown)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(1, shown)
        assertTrue(dialog().isShowing)
        assertEquals(result, dialog().ownerActivity)
        // Declining closes the dialog without starting anything or storing acceptance, so later
        // due calls still count.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        looper.idle()
        assertFalse(dialog().isShowing)
        assertNull(shadowOf(result).nextStartedActivity)
        assertFalse(accepted())
        // 14 more calls bring the count to 22, and 22 mod 15 = 7 shows nothing; the 23rd gives 23
        // mod 15 = 8 and shows again.
        due(14)
        assertEquals(1, shown)
        due(1)
        assertEquals(2, shown)
    }

    @Test
    fun feedbackShowsAtOnceAndAcceptOpensStoreForGood() {
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The feedback button shows the dialog at once, without the counter or a delay.
        a.findViewById<Button>(R.id.feedbackButton).performClick()
        looper.idle()
        val d = dialog()
        assertTrue(d.isShowing)
        assertEquals(a.getString(R.string.review_alert_title), shadowOf(d).title)
        assertEquals(a.getString(R.string.review_alert_message), shadowOf(d).message)
        assertEquals(a.getString(R.string.review_alert_no), d.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        d.getButton(AlertDialog.BUTTON_POSITIVE).run { assertEquals(a.getString(R.string.review_alert_yes), text.toString()); performClick() }
        looper.idle()
        shadowOf(a).nextStartedActivity.run {
            assertEquals(Intent.ACTION_VIEW, action)
            assertEquals("com.android.vending", `package`)
            assertEquals(a.getString(R.string.market_url), dataString)
        }
        assertTrue(accepted())
        // After acceptance, thirty due calls, which would pass 8 mod 15 twice, add no dialog.
        repeat(30) { ReviewPrompt.instance.showReviewIfDue(a, 15, 8) }
        looper.idle()
        assertEquals(1, shown)
    }
}
