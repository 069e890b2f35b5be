/*
 * Checks where the foreground drawable lands in a view built from an attribute set at 400dpi, with
 * top|left gravity and 10px padding on every side. The "false" value is expected to offset the
 * bounds by the padding, and "true" to place them from the view's edge. The view is then placed
 * again at new sizes after its gravity changes.
 */
package com.google.android.material.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.Gravity
import android.view.View.MeasureSpec
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.R
import com.meldalor.kamityping.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** The foreground (8px, 20px at 400dpi) placed by gravity in the whole view or the padded area. */
@Config(qualifiers = "400dpi")
class ForegroundLayoutTest : AppTest() {
    private fun inflate(insidePadding: String) = c_2(
        ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat),
        Robolectric.buildAttributeSet().addAttribute(android.R.attr.foreground, "@drawable/reload")
            .addAttribute(android.R.attr.foregroundGravity, "top|left")
            .addAttribute(R.attr.foregroundInsidePadding, insidePadding).build()
    ).apply {
        setPadding(10, 10, 10, 10)
        place(100, 50)
    }

    /**
     * The bounds are read only after an exact measure, a layout at the origin and a draw into a
     * throwaway bitmap of the same size.
     */
    private fun c_2.place(w: Int, h: Int): Rect {
        val spec = { n: Int -> MeasureSpec.makeMeasureSpec(n, MeasureSpec.EXACTLY) }
        measure(spec(w), spec(h))
        layout(0, 0, w, h)
        draw(Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)))
        return foreground.bounds
    }

    @Test
    fun foregroundBoundsInViewOrPaddedArea() {
        assertEquals(Rect(10, 10, 30, 30), inflate("false").foreground.bounds)
        val view = inflate("true")
        assertEquals(Rect(0, 0, 20, 20), view.foreground.bounds)
        view.foregroundGravity = Gravity.BOTTOM
        // Worked: a 20px drawable in a 60x40 view with bottom gravity has top 40 - 20 = 20; with
        // right gravity in an 80-wide view, left is 80 - 20 = 60 and the top stays 0.
        assertEquals(Rect(0, 20, 20, 40), view.place(60, 40))
        view.foregroundGravity = Gravity.RIGHT
        assertEquals(Rect(60, 0, 80, 20), view.place(80, 40))
    }
}
