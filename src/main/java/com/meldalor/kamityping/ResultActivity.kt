/*
 * Shows the outcome of one typing round, read from a ResultParams extra, and acts on it once in
 * onCreate. onCreate records the score, which yields a score type that drives the result message,
 * the soft-keyboard record and the new-record sound. It also fires off a score upload and a rank
 * lookup, and wires buttons that leave for the main, graph, ranking or previous screen. The
 * kotodama preference is shared between the toggle button, the button artwork refreshed in
 * onResume and the sound played on retry.
 */
package com.meldalor.kamityping

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.review.ReviewPrompt
import app.common.util.AppUtil
import com.meldalor.kamityping.kami.KamiUtil
import com.meldalor.kamityping.kami.KotodamaPrefs
import com.meldalor.kamityping.kami.PlayerProfile
import com.meldalor.kamityping.kami.ResultTextFormatter
import com.meldalor.kamityping.kami.ScoreManager
import com.meldalor.kamityping.kami.Settings
import com.meldalor.kamityping.kami.SoundPlayer
import com.meldalor.kamityping.network.RankInApi
import com.meldalor.kamityping.network.SendScoreApi
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.launch
import java.io.Serializable

/**
 * The results screen that is shown after one round
 */
class ResultActivity : ScopedActivity() {

    private val logTag = "ResultActivity"

    private val profile = PlayerProfile()
    private val kotodamaPrefs = KotodamaPrefs()
    private val scoreRepository = ScoreManager.getInstance()

    /**
     * Keeps the ResultParams defaults when the start-up intent carries no RESULT_PARAMS extra.
     */
    private var playParams = ResultParams()
    /**
     * Stays null until the load callback in onCreate succeeds, so the `?.show` calls skip the ad
     * silently until then.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Parameters passed to ResultActivity as a Serializable intent extra.
     */
    class ResultParams(
        val wpm: Float = 1.0f,
        val levelScore: Float = 0.0f,
        val correctRate: Float = 0f,
        val missTotal: Int = 0,
        val isNewRecord: Boolean = true
    ) : Serializable

    /**
     * Flips the stored flag first so that updateButtonBackgrounds reads the new value.
     */
    private fun toggleKotodama() {
        kotodamaPrefs.isKotodamaUsed = !kotodamaPrefs.isKotodamaUsed
        updateButtonBackgrounds()
    }

    /**
     * The rank text changes only when the reply parses to a positive integer: "12" shows rank 12,
     * while "0" or a non-numeric reply leaves the layout's text as is.
     */
    private fun fetchYourRankingNumber() {
        launch {
            try {
                val reply = RankInApi.request()
                val rank = reply.toIntOrNull()
                if (rank != null && rank > 0)
                    findViewById<TextView>(R.id.netRankingText)
                        .text = getString(R.string.result_net_ranking, rank.toString())
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                Log.d("Tracer", "コルーチンキャンセル！ $e")
            } catch (e: java.io.IOException) {
                Log.d("Tracer", "ネットワークエラー！ $e")
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and closes the
     * activities above it, including this one, instead of stacking a new instance.
     */
    private fun goToMainActivity() {
        SoundPlayer.instance.playKokaon(this@ResultActivity)
        val intent = Intent(this@ResultActivity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /**
     * finish returns to whichever activity started this one, with the sound chosen by the current
     * kotodama setting.
     */
    private fun retryRound() {
        if (kotodamaPrefs.isKotodamaUsed) {
            SoundPlayer.instance.playReverse(this@ResultActivity)
        } else {
            SoundPlayer.instance.playKokaon(this@ResultActivity)
        }
        // Set only on the retry path and cleared by every fresh onCreate, so it holds true only
        // after leaving through retryRound.
        profile.isRetryFromResultActivity = true
        finish()
    }

    /**
     * The reply is only logged, and network or cancellation failures are swallowed, so the screen
     * never waits on or reacts to the upload.
     */
    private fun sendYourScores() {
        launch {
            try {
                val reply = SendScoreApi.request()
                Log.d("tracer", reply)
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                Log.d("Tracer", "コルーチンキャンセル！ $e")
            } catch (e: java.io.IOException) {
                Log.d("Tracer", "ネットワークエラー！ $e")
            }
        }
    }

    /**
     * Both buttons are reset to their default drawables before the kotodama check; without the
     * reset, the red variants would remain after the mode is switched off.
     */
    private fun updateButtonBackgrounds() {
        findViewById<Button>(R.id.kotodamaButton).background =
            ResourcesCompat.getDrawable(resources, R.drawable.kotodama, null)
        findViewById<Button>(R.id.retryButton).background =
            ResourcesCompat.getDrawable(resources, R.drawable.reload, null)

        if (kotodamaPrefs.isKotodamaUsed) {
            findViewById<Button>(R.id.kotodamaButton).background =
                ResourcesCompat.getDrawable(resources, R.drawable.kotodama_red, null)
            findViewById<Button>(R.id.retryButton).background =
                ResourcesCompat.getDrawable(resources, R.drawable.reload_back, null)
        }
    }

    /**
     * Handles only the key-down of Back, sending the user to the main screen and consuming the
     * event; every other key and action goes to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    goToMainActivity()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // Pre-load next interstitial ad
        val adRequest = AdRequest.Builder().build()
        // The ad load starts before the savedInstanceState check, so it also runs when a recreated
        // instance immediately leaves.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(logTag, adError.message)
                interstitialAd = null
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }
        })

        // A recreated instance leaves at once. Rerunning the rest would insert the score, upload
        // it and increment the play count a second time.
        if (savedInstanceState != null) {
            goToMainActivity()
            return
        }

        // Get the result data from start-up intent
        intent.getSerializableExtra(RESULT_PARAMS)?.let { playParams = it as ResultParams }

        // Cleared on every fresh result screen, so only retryRound can leave it true.
        profile.isRetryFromResultActivity = false

        //変数準備
        val kamiTime = KamiUtil.getKamiForTime(playParams.wpm)
        // The level shown in the best-score line comes from levelScore, passed through the same
        // lookup used for this round's wpm.
        val kamiScore = KamiUtil.getKamiForTime(playParams.levelScore)
        // insertScore runs exactly once per fresh onCreate. Its returned type feeds the message
        // formatter, the soft-keyboard record below and the new-record sound check.
        val scoreType = scoreRepository.insertScore(playParams.wpm)
        val levelScore = playParams.levelScore

        //得点発表のテロップをセット
        findViewById<TextView>(R.id.bestScoreText).text = String.format("Best\nLv %d %s\n%.2f %s",
            kamiScore.level, kamiScore.name, playParams.levelScore, getString(R.string.wpm))

        //結果のテロップをセット
        val resultMessage = ResultTextFormatter.instance.formatResult(scoreType,
            playParams,
            getString(R.string.result_your_best),
            getString(R.string.result_new_record),
            getString(R.string.result_no_miss),
            getString(R.string.result_type_miss1),
            getString(R.string.result_type_miss2))
        findViewById<TextView>(R.id.resultMessageText).text = resultMessage

        findViewById<TextView>(R.id.levelText).text = String.format("Lv %d %s",
            kamiTime.level, kamiTime.name)
        findViewById<TextView>(R.id.wpmText).text = String.format("%.2f %s",
            playParams.wpm, getString(R.string.wpm))
        findViewById<TextView>(R.id.rubyText).text = kamiTime.ruby

        // Only the UPDATED_BEST1 type stores a value, and the value stored is
        // playParams.isNewRecord.
        if (scoreType == ResultTextFormatter.ScoreType.UPDATED_BEST1) {
            //最高得点を更新した場合はソフトキーボードの使用有無を記録する
            scoreRepository.setSoftKeyboardEnabled(playParams.isNewRecord)
        }

        // Both requests are launched in the activity's scope and run concurrently, so the rank may
        // be looked up before the upload finishes.
        sendYourScores()        // ランキングサーバーに提出
        fetchYourRankingNumber()  // 順位情報をゲット

        // プレイ回数加算
        profile.incrementPlayCount()

        // Opens the app's web page
        findViewById<Button>(R.id.webPageButton).setOnClickListener {
            AppUtil.openUrl(this@ResultActivity, "https://app-home.example/typing/")
        }

        // 戻るボタンが押された時
        findViewById<Button>(R.id.backButton).setOnClickListener {
            // The ad is shown only if already loaded, and navigation follows right away without
            // waiting for the ad to close.
            interstitialAd?.show(this@ResultActivity)
            goToMainActivity()
        }

        //再挑戦ボタンが押された時
        findViewById<Button>(R.id.retryButton).setOnClickListener {
            interstitialAd?.show(this@ResultActivity)
            retryRound()
        }

        // SNSに共有ボタンが押された時
        findViewById<Button>(R.id.shareButton).setOnClickListener {
            // Built from the on-screen TextViews, so it repeats what onCreate set. For example,
            // with title T it gives "T 45.20 <wpm> (Lv 3 <name>)".
            val shareText = getString(R.string.app_title) +
                    " " + findViewById<TextView>(R.id.wpmText).text +
                    " (" + findViewById<TextView>(R.id.levelText).text + ")"

            val commonHashTag = "#kamityping #フリック入力 #フリック練習 #タイピング"
            val companyUrl = getString(R.string.share_sns_url)

            AppUtil.shareText(this@ResultActivity, shareText, commonHashTag, companyUrl)
        }

        // グラフ画面へボタンが押された時
        findViewById<Button>(R.id.graphButton).setOnClickListener {
            val intent = Intent(application, GraphActivity::class.java)
            // Passes this round's wpm as a Float extra under the key "mThisScore".
            intent.putExtra("mThisScore", playParams.wpm)
            startActivity(intent)
        }

        //みんなのランキング画面へボタンが押された時
        findViewById<Button>(R.id.rankingButton).setOnClickListener {
            interstitialAd?.show(this@ResultActivity)
            // The ranking flag is set before RankingActivity starts, so that screen sees it
            // enabled.
            Settings.instance.isRankingSystemEnabled = true
            val intent = Intent(application, RankingActivity::class.java)
            startActivity(intent)
        }

        //カミモード切替ボタンが押された時
        findViewById<Button>(R.id.kotodamaButton).setOnClickListener {
            toggleKotodama()
        }

        //一発ミスなしのためホトトギス再生
        if (playParams.missTotal == 0)
            // Plays only on a round with zero misses.
            SoundPlayer.instance.playHototogisu(this@ResultActivity)

        //新記録のため歓声再生
        if (ResultTextFormatter.instance.isTopRecord(scoreType))
            // Plays only when the formatter classifies the score type as a top record.
            SoundPlayer.instance.playNewRecord(this@ResultActivity)

        //少し待ってからレビュー依頼ウィンドウ表示
        AppUtil.runDelayed(100) {
            // Deferred 100 ms through AppUtil.runDelayed rather than run inside onCreate.
            ReviewPrompt.instance.showReviewIfDue(this@ResultActivity,
                15, 8)
        }

        loadBannerAd()
    }

    //アクティビティが破棄されるとき
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending rank lookup so its coroutine does not write into the views of a
        // destroyed activity.
        RankInApi.cancelRequest()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to this screen, so the button artwork matches the stored kotodama
        // flag after visiting other screens.
        updateButtonBackgrounds()
    }

    companion object {
        //serializableなデータを送るときに使うキー
        const val RESULT_PARAMS = "result_params_key"
    }

    /**
     * Needs setContentView to have run first, since it looks up the adView in the result layout.
     */
    fun loadBannerAd() {
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        val resultAdView = findViewById<AdView>(R.id.adView)
        resultAdView.loadAd(adRequest)
    }
}
