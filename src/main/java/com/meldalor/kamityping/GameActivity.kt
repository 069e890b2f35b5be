/*
 * Runs a timed typing round of ten word pairs. onReset picks or restores the pairs, showKami shows
 * the current and next pair, and a TextWatcher checks each edit of the input field. An edit that
 * appears inside the current text blanks the typed part, and an exact match advances pairIndex and
 * clears the field on a posted task. The first non-empty edit starts the clock and shrinking edits
 * add misses. After the tenth match, onWin turns the elapsed time into a per-minute score and
 * opens ResultActivity. The watcher is detached while onReset clears the field, removed in onPause
 * and re-added once in onResume.
 */
package com.meldalor.kamityping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meldalor.kamityping.kami.KamiLoader
import com.meldalor.kamityping.kami.KotodamaPrefs
import com.meldalor.kamityping.kami.PlayerProfile
import com.meldalor.kamityping.kami.ScoreManager
import com.meldalor.kamityping.kami.Settings
import com.meldalor.kamityping.kami.SoundPlayer
import com.meldalor.kamityping.kami.StringPair

class GameActivity: AppCompatActivity() {
    /**
     * The current round's pairs are also stored in MyApplication.savedRound. A later onReset reuses
     * that same round only while isKotodamaUsed is true.
     */
    private var round: ArrayList<StringPair>? = null
    /**
     * Wall-clock milliseconds: startTime is set by the first counted edit and endTime when
     * getScore runs.
     */
    private var startTime = 0L
    private var endTime = 0L
    /**
     * Misses in the current round; missCounted keeps one deletion run from adding more than one
     * miss before the next match.
     */
    private var miss = 0
    private var missCounted = false
    /**
     * False until the first non-empty edit; while false, an empty field does not start the clock.
     */
    private var started = false
    private val profile = PlayerProfile()
    private val kotodamaPref = KotodamaPrefs()
    private val scoreManager = ScoreManager.getInstance()
    /**
     * Index into round of the pair being typed; reaching 10 ends the round.
     */
    private var pairIndex = 0
    /**
     * Set after a full match so the change that clears the field is skipped and not counted.
     */
    var done = false
    /**
     * True only while the posted task clears the field after a match, so the watcher ignores that
     * change.
     */
    var isClearing = false

    /**
     * Leaving also drops the saved round and the kotodama flag, so the next start draws a fresh
     * round.
     */
    private fun onExit(){
        val editText = findViewById<EditText>(R.id.editText)
        hideKeyboard(editText)
        SoundPlayer.instance.playKokaon(this)
        MyApplication.getInstance()?.savedRound = null
        kotodamaPref.isKotodamaUsed = false
        finish()
    }

    private fun onWin(score: Float){
        val intent = Intent(application, ResultActivity::class.java)
        // The top score is read before the new score is added, so the result screen gets the
        // previous best rather than one that may include this run.
        val topScore = recordScore(score)
        val accuracy = getAccuracy(miss)
        intent.putExtra(ResultActivity.RESULT_PARAMS, ResultActivity.ResultParams(score, topScore, accuracy, miss, isClean))
        startActivity(intent)
        SoundPlayer.instance.playTaiko(this)
    }

    private fun recordScore(score: Float): Float{
        val topScore = scoreManager.getTopScore()
        scoreManager.addScore(score, miss)
        return topScore
    }

    private fun onReset() {
        // Resets every per-round counter and the hint, then builds the round; the field is cleared
        // with the watcher detached so the clear is not taken as typing.
        started = false
        done = false
        pairIndex = 0
        startTime = 0
        endTime = 0
        miss = 0
        isClean = true
        findViewById<TextView>(R.id.hintView).visibility = View.GONE
        val onEditorText = findViewById<EditText>(R.id.editText)
        onEditorText.removeTextChangedListener(textWatcher)
        onEditorText.setText("")
        onEditorText.addTextChangedListener(textWatcher)
        // Any key other than left, right, enter or delete shows the hint and marks the run as not
        // clean; returning false lets the key reach the field as usual.
        onEditorText.setOnKeyListener(object: View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (!(
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_ENTER ||
                    keyCode == KeyEvent.KEYCODE_DEL)) {
                    val text = findViewById<TextView>(R.id.hintView)
                    text.visibility = View.VISIBLE
                    isClean = false
                }
                return false
            }
        })
        // Keeps the soft keyboard shown for the whole round.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        if (!kotodamaPref.isKotodamaUsed) {
            MyApplication.getInstance()?.savedRound = null
        }

        val db = KamiLoader.getInstance()
        val kamis: ArrayList<StringPair> = db.loadWords(Settings.instance.languageId)
        // A round takes 10 pairs; a shorter list leaves the game.
        if (kamis.size < 10){ onExit(); return }
        round = ArrayList<StringPair>()
        if (MyApplication.getInstance()?.savedRound != null){
            round = MyApplication.getInstance()!!.savedRound!!
        }else{
            // Shuffling the full list and taking its first ten gives ten distinct entries in
            // random order.
            kamis.shuffle()
            for (i in 0..9) {
                round!!.add(kamis[i])
            }
        }
        showKami()
        // Stored so that a later reset with isKotodamaUsed set replays the same ten pairs.
        MyApplication.getInstance()?.savedRound = round
    }

    // 入力文字数とミス数から精度(%)を算出
    private fun getAccuracy(miss: Int): Float {
        // Counts each miss as one lost character out of the round's total length: 200 characters
        // with 10 misses gives (200 - 10) / 200 * 100 = 95.
        var accuracy = countLength().toFloat()
        accuracy = (accuracy - miss)
        val length = countLength()
        return (accuracy / length) * 100f
    }

    private var isClean = true
    /**
     * Created in onCreate before onReset, which is its first use.
     */
    private lateinit var textWatcher : TextWatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        textWatcher = (object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (done) {
                    done = false
                    return
                }
                if (isClearing) {
                    return
                }
                // An empty field before the round starts is ignored, so clearing it does not start
                // the clock.
                if (started == false && s.toString() == "") {
                    return
                }
                // The clock and miss check run before the pair check, so edits that match nothing
                // still start the round and can count as misses.
                startTimer()
                addMissCount(before, count)
                // Edits that arrive after the last pair has been matched stop here instead of
                // indexing past the end of round.
                if (pairIndex >= round!!.size) {
                    return
                }
                val sp = round!![pairIndex]
                val inputText = s.toString()
                val question = sp.text!!
                // An emptied field brings back the unblanked text.
                if (inputText == "") {
                    val answerTextView = findViewById<TextView>(R.id.answerView)
                    answerTextView.text = question
                }
                // A half-width comma is changed to the ideographic comma before comparing, so
                // either form matches.
                val input = inputText.replace("､", "、")
                val match = match(question, input)
                if (match) {
                    // A match ends the current deletion run, so the next shrinking edit can count
                    // as a miss again.
                    missCounted = false
                    SoundPlayer.instance.playClick(this@GameActivity)
                    var underBar = ""
                    // One blank per typed character: a half-width space for language 2, an
                    // ideographic space otherwise. For example, question "あいう" with input "あい"
                    // shows two ideographic spaces and then "う". replace blanks every occurrence
                    // of the input.
                    for (i in 0 until input.length) {
                        underBar += if (isHalfWidthLanguage()) {
                            " "
                        } else {
                            "\u3000"
                        }
                    }
                    val blanked = question.replace(input, underBar)
                    val view = findViewById<TextView>(R.id.answerView)
                    view.text = blanked
                }
                // Only an exact match of the whole text completes the pair.
                if (input == question) {
                    done = true
                    pairIndex++
                    if (pairIndex < 10) {
                        // The clear and the next pair run on a posted task, after this callback
                        // has returned, instead of editing the field from inside its own listener.
                        findViewById<EditText>(R.id.editText).post {
                            isClearing = true
                            findViewById<EditText>(R.id.editText).setText("")
                            showKami()
                            isClearing = false
                            SoundPlayer.instance.playPaper(this@GameActivity)
                        }
                    } else {
                        // After the tenth pair the score is computed on a posted task, so the
                        // elapsed time ends when that task runs.
                        findViewById<EditText>(R.id.editText).post { onWin(getScore()) }
                    }
                }
            }
        })
        // onReset needs textWatcher, so it runs only after the watcher exists.
        onReset()
        findViewById<Button>(R.id.exitButton).setOnClickListener { view -> onExit() }
        findViewById<Button>(R.id.resetButton).setOnClickListener { view ->
            MyApplication.getInstance()?.savedRound = null
            kotodamaPref.isKotodamaUsed = false
            SoundPlayer.instance.playKokaon(this)
            onReset()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val onEditText = findViewById<EditText>(R.id.editText)
        onEditText?.removeTextChangedListener(textWatcher)
    }

    override fun onPause() {
        super.onPause()
        val onEditText = findViewById<EditText>(R.id.editText)
        onEditText?.removeTextChangedListener(textWatcher)
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps the watcher registered once, even if it is already attached.
        findViewById<EditText>(R.id.editText).removeTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.editText).addTextChangedListener(textWatcher)
        if (profile.isRetryFromResultActivity) {
            // The retry flag is cleared before resetting, so it triggers one reset only.
            profile.isRetryFromResultActivity = false
            onReset()
        }
    }

    /**
     * Total characters of every text in round; getScore and getAccuracy both use this as the typed
     * length.
     */
    private fun countLength(): Int {
        var length = 0
        for (sp in round!!) {
            val s = sp.text!!
            length += s.length
        }
        return length
    }

    private fun match(question: String, input: String): Boolean {
        // Empty input is rejected explicitly, since contains("") would be true.
        return if (input == "") {
            false
        } else question.contains(input)
    }

    // 言語IDが2のときは半角スペースで消し込み、読み仮名を表示しない
    private fun isHalfWidthLanguage(): Boolean {
        return Settings.instance.languageId == 2
    }

    private fun startTimer() {
        // Only the first call starts the clock; later calls do nothing.
        if (started == false) {
            started = true
            findViewById<TextView>(R.id.goTextView).visibility = View.VISIBLE
            val goTextView = findViewById<TextView>(R.id.goTextView)
            // The "go" label appears and fades over one second; fillAfter keeps it transparent
            // afterwards.
            fadeOut(goTextView)
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * A miss is a change that shrinks non-empty text (before > count). It is counted at most once
     * until the next match. The first change after showKami is exempt because firstChangeExempt is
     * set there; it is cleared after every call.
     */
    private fun addMissCount(before: Int, count: Int) {
        // For example, with "あい" in the field, deleting one character gives before = 1 and count =
        // 0, which counts a miss. A second deletion before the next match does not count, and
        // inserting a character (before = 0) never counts.
        if (!isMissExempt(before, count)) {
            if (before != 0) {
                if (before > count && !missCounted) {
                    missCounted = true
                    miss++
                }
            }
        }
        // The exemption covers only the first edit after showKami.
        firstChangeExempt = false
    }

    private fun isMissExempt(before: Int, count: Int): Boolean {
        return firstChangeExempt || before == 0 && count == 1
    }

    private fun showKami() {
        // Set so that the edit starting the new pair is not counted as a miss.
        firstChangeExempt = true
        // Past the last pair the views are blanked instead of indexing out of range.
        if (round!!.size <= pairIndex) {
            val questionView = findViewById<TextView>(R.id.questionView)
            questionView.text = ""
            val questionTextView = findViewById<TextView>(R.id.questionTextView)
            questionTextView.text = ""
            val answerView = findViewById<TextView>(R.id.answerView)
            answerView.text = ""
        } else {
            val sp = round!![pairIndex]
            val questionView = findViewById<TextView>(R.id.questionView)
            questionView.text = sp.name
            if (!isHalfWidthLanguage()) {
                val nextTextView = findViewById<TextView>(R.id.questionTextView)
                nextTextView.text = sp.text
            }
            val answerView = findViewById<TextView>(R.id.answerView)
            answerView.text = sp.text
            // 次の神
            if (round!!.size > pairIndex + 1) {
                val nextSP = round!![pairIndex + 1]
                val nextTextView = findViewById<TextView>(R.id.nextQuestionView)
                nextTextView.text = nextSP.name
                val nextAnswerView = findViewById<TextView>(R.id.nextAnswerView)
                nextAnswerView.text = nextSP.text
            } else {
                val nextTextView = findViewById<TextView>(R.id.nextQuestionView)
                nextTextView.text = ""
                val nextAnswerView = findViewById<TextView>(R.id.nextAnswerView)
                nextAnswerView.text = ""
            }
        }
    }

    private var firstChangeExempt = true

    private fun getScore(): Float {
        // Characters per minute: 300 characters in 90 s gives 300 / 90 * 60 = 200.
        endTime = System.currentTimeMillis()
        val elapsedTime = (endTime - startTime) / 1000.0f
        val length = countLength()
        return length / elapsedTime * 60f
    }

    private fun fadeOut(view: View) {
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = 1_000
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    private fun hideKeyboard(view: View){
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard before the activity finishes.
        im.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
