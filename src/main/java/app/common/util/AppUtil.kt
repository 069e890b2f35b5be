package app.common.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.sound.LambdaRunnable

/**
 * Small helpers shared by the screens: open a web page, share a text, run a block later.
 */
object AppUtil {
    @JvmStatic
    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun shareText(activity: Activity, text: String, hashTags: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "$text $hashTags $url")
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Runs the block on the main thread after the given milliseconds. */
    @JvmStatic
    fun runDelayed(ms: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(LambdaRunnable(block), ms)
    }
}
