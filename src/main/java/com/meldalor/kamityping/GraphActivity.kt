/*
 * Shows the player's score history in two ways. A line chart holds two series: the scores, and the
 * miss counts scaled to the same height. A list holds the high scores, each with the level that
 * KamiUtil assigns to it. Both read from the ScoreManager singleton. A list row is highlighted
 * when its score equals the "mThisScore" extra passed in by the caller.
 */
package com.meldalor.kamityping

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.meldalor.kamityping.kami.Kami
import com.meldalor.kamityping.kami.KamiUtil
import com.meldalor.kamityping.kami.ScoreManager
import com.meldalor.kamityping.kami.Settings
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class GraphActivity : AppCompatActivity() {
    private var scoreHistory: ScoreManager? = null
    private var score = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_graph)
        scoreHistory = ScoreManager.getInstance()

        setupChart()
        // The score of the run just finished, used only to highlight matching rows; it is 0 when
        // no extra is passed.
        score = intent.getFloatExtra("mThisScore", 0f)

        val kamilist = ArrayList<ScoreEntry>()

        //スコア履歴をリストに格納
        for (i in scoreHistory!!.getHighScoreList().indices) {
            val scoreHistoryEntry = ScoreEntry()
            val entryScore = scoreHistory!!.getHighScoreList()[i]
            val kami = KamiUtil.getKamiForTime(entryScore)
            scoreHistoryEntry.score = entryScore
            scoreHistoryEntry.number = i + 1
            scoreHistoryEntry.level = kami
            kamilist.add(scoreHistoryEntry)
        }
        // With no high scores, no adapter is set and the list stays empty.
        if(kamilist.size == 0) { return }
        val listView = findViewById<ListView>(R.id.scoreList)
        listView.adapter = ScoreAdapter(this, 0, kamilist)
    }

    private fun setupChart() {
        val entries = scoreHistory!!.getScoreEntries()
        // With no history, the chart receives no data at all.
        if (entries.isEmpty()) {
            return
        }
        val label: MutableList<String?> = ArrayList()
        val chartEntries = ArrayList<Entry>()
        val chartEntries2 = ArrayList<Entry>()

        //スコアとミス数の最大値を取得
        var maxScore = 0f
        var maxMiss = 0
        for (i in entries.indices) {
            // Entries are read from the end, so the last stored entry is drawn at x = 0.
            val scoreHistoryEntry = entries[entries.size - 1 - i]
            if (scoreHistoryEntry.score > maxScore) {
                maxScore = scoreHistoryEntry.score
            }
            if (scoreHistoryEntry.miss > maxMiss) {
                maxMiss = scoreHistoryEntry.miss
            }
        }

        //各項目のエントリ。ミス数はスコアの最大値に合わせた比率でグラフ化
        val missScale = if (maxMiss == 0) 0f else maxScore / maxMiss
        for (i in entries.indices) {
            val scoreHistoryEntry = entries[entries.size - 1 - i]
            val entry = Entry(i.toFloat(), scoreHistoryEntry.score)
            val entry2 = Entry(i.toFloat(), scoreHistoryEntry.miss * missScale)
            chartEntries.add(entry)
            chartEntries2.add(entry2)
            label.add((entries.size - 1 - i).toString())
        }
        // The score line is labelled with the current language's name; the miss line is drawn in
        // red.
        val lineDataSet = LineDataSet(chartEntries, KamiUtil.getLanguageName(Settings.instance.languageId))
        lineDataSet.setDrawValues(false)

        val lineDataSet2 = LineDataSet(chartEntries2, getString(R.string.graph_type_miss))
        lineDataSet2.setDrawValues(false)
        lineDataSet2.color = Color.argb(255, 230, 30, 30)
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(lineDataSet)
        dataSets.add(lineDataSet2)
        val lineData = LineData(dataSets)
        lineData.setHighlightEnabled(false)
        val lineChart = findViewById<LineChart>(R.id.lineChart)
        if (lineChart != null) {
            // The chart is display-only: touch, drag, scale and highlighting are all turned off.
            lineChart.setTouchEnabled(false)
            lineChart.setDragEnabled(false)
            lineChart.setScaleEnabled(false)
            lineChart.setDrawGridBackground(false)
            lineChart.description.isEnabled = false
            lineChart.data = lineData

            lineChart.legend.textColor = Color.WHITE
            lineChart.xAxis.textColor = Color.WHITE
            lineChart.axisLeft.textColor = Color.WHITE
            lineChart.axisRight.textColor = Color.WHITE
        }
    }

    /**
     * Rows are inflated from score_list_item in getView, not from the resource id passed to
     * ArrayAdapter.
     */
    internal inner class ScoreAdapter(
        context: Context,
        textViewResourceId: Int,
        objects: ArrayList<ScoreEntry>
    ) :
        ArrayAdapter<ScoreEntry>(context, textViewResourceId, objects) {
        private val inflater: LayoutInflater

        init {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused when one is given, so every field below is set again on
            // each call.
            val view = convertView ?: inflater.inflate(
                R.layout.score_list_item,
                parent,
                false
            )

            val textViewScore = view.findViewById<TextView>(R.id.list_score)
            val textViewNumber = view.findViewById<TextView>(R.id.list_no)
            val textViewKami = view.findViewById<TextView>(R.id.kamiTextView)
            val textViewUsername = view.findViewById<TextView>(R.id.list_username)
            val entryContainer = view.findViewById<LinearLayout>(R.id.list_container)

            val item = getItem(position)!!
            textViewNumber.text = String.format("No.%d", item.number)
            textViewScore.text =
                String.format("%.2f %s", item.score, getString(R.string.wpm))
            var kami = ""
            // The level text is filled only when a level was found; otherwise the row shows an
            // empty string.
            item.level?.let {
                kami = String.format("Lv %d %s", it.getLevel(), it.name)
            }


            textViewKami.text = kami
            // Cleared explicitly so a recycled row shows no leftover name.
            textViewUsername.text = ""


            //最新スコアの行の色を変える
            val colorID: Int = if (item.score == score) R.color.colorAccent else R.color.color2
            entryContainer.setBackgroundColor(ContextCompat.getColor(context, colorID))
            return view
        }
    }

    inner class ScoreEntry {
        /**
         * The 1-based position in the high-score list; it stays -1 until set.
         */
        var number: Int = -1
        var score: Float = 0f
        var level: Kami? = null
    }
}
