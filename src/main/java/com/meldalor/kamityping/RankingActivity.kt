/*
 * Shows one page at a time of a score ranking loaded through LoadScoreApi, with prev and next
 * buttons and a title giving the language, the total count and the player's rank. onCreate binds
 * the buttons, requests the page held in currentPage, which starts at -1, and may then ask for a
 * player name. Each download calls LoadScoreApi.cancelRequest, takes a new request number and runs
 * in a coroutine. A parsed result replaces the list adapter and sets currentPage from the
 * response.
 */
package com.meldalor.kamityping

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meldalor.kamityping.kami.KamiUtil
import com.meldalor.kamityping.kami.PlayerProfile
import com.meldalor.kamityping.kami.Settings
import com.meldalor.kamityping.network.LoadScoreApi
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlinx.coroutines.launch

class RankingActivity : ScopedActivity() {

    /**
     * Stays -1 until a parsed response arrives, so the first request sends -1 and the shown page
     * is whatever page the server reports back.
     */
    private var currentPage = -1

    /**
     * Counts page requests, so only the latest one hides the spinner.
     */
    private var requestCount = 0

    private fun onPrevClicked(activity: RankingActivity, view: View) {
        // Only acts when currentPage is at least 1, so it does nothing on page 0 or before the
        // first load.
        if (activity.currentPage - 1 >= 0) {
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            activity.downloadScoreRanking(activity.currentPage - 1)
        }
    }

    private fun onNextClicked(activity: RankingActivity, view: View) {
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Has no upper bound, and from -1 it asks for page 0.
        activity.downloadScoreRanking(activity.currentPage + 1)

    }

    private fun showNameDialog() {
        // No dialog when the ranking system is off or the stored name already passes isValidName.
        if (!Settings.instance.isRankingSystemEnabled) return

        val profile = PlayerProfile()
        if (isValidName(profile.userName)) return

        val editView = EditText(this)
        editView.requestFocus()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.ranking_name_alert_title))
        builder.setMessage(getString(R.string.ranking_name_alert_detail))
        builder.setView(editView)
        builder.setPositiveButton(
            "OK"
        ) { dialog, id ->
            saveNameIfValid(editView, profile)
        }
            .setNegativeButton(
                "Cancel"
            ) { dialog, id ->
                onNameCancelled(dialog, id)
            }

        builder.show()
    }

    private fun isValidName(s: String): Boolean {
        // Accepts 1 to 15 ASCII letters or digits. For example "Kami01" passes, while "Kami_01"
        // fails on the underscore and a 16-character name fails on length.
        if (s.isEmpty() || s.count() > 15) return false
        if (!Pattern.compile("[a-zA-Z0-9]+").matcher(s).matches()) return false

        return true
    }

    private fun saveNameIfValid(editView: EditText, profile: PlayerProfile) {
        val newName = editView.text.toString()
        if (isValidName(newName)) {
            profile.userName = newName
        } else {
            // An invalid entry reopens the dialog, so it keeps coming back until a valid name is
            // saved or Cancel is pressed.
            showNameDialog()
        }
    }

    private fun onNameCancelled(dialog: DialogInterface, id: Int) {

    }

    fun downloadScoreRanking(page: Int) {
        LoadScoreApi.cancelRequest()
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // The number is taken before launching. If next is tapped twice, requests 1 and 2 run, and
        // when request 1 ends it sees requestCount 2 and leaves the spinner visible.
        val request = ++requestCount
        launch {
            try {
                val result = LoadScoreApi.request(page)
                val parsed = LoadScoreApi.parseRanking(result)

                // A null parse leaves the list, currentPage and the title unchanged, but the
                // spinner is still hidden below.
                if (parsed != null) {
                    val listAdapter = UserAdapter(this@RankingActivity, 0, parsed.data, parsed.yourNo)
                    findViewById<ListView>(R.id.rankingList).adapter = listAdapter
                    currentPage = parsed.page
                    showRankingTitle(parsed.yourNo, parsed.totalNo)
                }
            } catch (e: CancellationException) {
                println("コルーチンキャンセル！ $e")
            }catch (e: IOException) {
                println("ネットワークエラー！ $e")
            }
            // Reached after success and after either caught error, so the spinner is hidden in
            // each of these cases, unless a newer request is still loading.
            if (request == requestCount) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    fun bindButtons() {
        val activity = this
        findViewById<Button>(R.id.prevButton)
            .setOnClickListener { view ->
                onPrevClicked(activity, view)
            }

        findViewById<Button>(R.id.nextButton)
            .setOnClickListener { view ->
                onNextClicked(activity, view)
            }
    }

    fun showRankingTitle(yourRank:Int, totalNo: Int) {
        val langName = KamiUtil.getLanguageName(Settings.instance.languageId)
        val messageFormat = getString(R.string.ranking_title)

        val titleTextView = findViewById<TextView>(R.id.titleText)
        // A rank of -1 shows "---" in the rank slot, and both branches pass three strings to the
        // ranking_title format.
        val titleText = if (yourRank == -1) {
            String.format(messageFormat, langName, totalNo.toString(), "---")
        } else {
            String.format(messageFormat, langName, totalNo.toString(), yourRank.toString())
        }
        titleTextView.text = titleText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)

        bindButtons()

        downloadScoreRanking(currentPage)

        showNameDialog()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Called after super.onDestroy so no request continues once the activity is gone.
        LoadScoreApi.cancelRequest()
    }
}
