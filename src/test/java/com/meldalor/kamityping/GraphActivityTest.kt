/*
 * Fills ScoreManager with three runs, opens the result screen for the last one and follows its
 * graph button. The chart is expected to hold the scores and a second series, and the top list to
 * rank runs best first with this run's row highlighted.
 */
package com.meldalor.kamityping

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.meldalor.kamityping.kami.ScoreManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The score history screen, reached from the result screen's graph button. */
class GraphActivityTest : AppTest() {
    @Test
    fun historyChartAndTopListHighlightThisRun() {
        val scores = ScoreManager.getInstance()
        // Each pair goes into the history with its miss count and into the top list.
        for ((s, m) in listOf(50f to 2, 80f to 4)) {
            scores.addScore(s, m)
            scores.insertScore(s)
        }
        // 65 goes through addScore only, yet the top list is expected to show it, as the
        // highlighted row.
        scores.addScore(65f, 1)
        val params = ResultActivity.ResultParams(65f, 80f, 0.9f, 1, false)
        val result = Robolectric.buildActivity(ResultActivity::class.java,
            Intent(app, ResultActivity::class.java).putExtra(ResultActivity.RESULT_PARAMS, params)).setup().get()
        result.findViewById<Button>(R.id.graphButton).performClick()
        val graph = Robolectric.buildActivity(GraphActivity::class.java,
            shadowOf(result).nextStartedActivity).setup().get()

        val sets = graph.findViewById<LineChart>(R.id.lineChart).data.dataSets
        // The second series is expected to be 20 times each run's miss count: 2, 4 and 1 give 40,
        // 80 and 20.
        assertEquals(listOf(listOf(50f, 80f, 65f), listOf(40f, 80f, 20f)),
            sets.map { set -> set.values.map { it.y } })
        assertEquals(listOf(0f, 1f, 2f), sets[1].values.map { it.x })

        val list = graph.findViewById<ListView>(R.id.scoreList)
        assertEquals(3, list.adapter.count)
        val rows = listOf("80.00" to "Lv 13 伊邪那美", "65.00" to "Lv 10 素戔男尊", "50.00" to "Lv 8 巫女中級")
        rows.forEachIndexed { i, (wpm, lv) ->
            val row = list.adapter.getView(i, null, list)
            fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
            assertEquals("No.${i + 1}", text(R.id.list_no))
            assertEquals("$wpm ${graph.getString(R.string.wpm)}", text(R.id.list_score))
            assertEquals(lv, text(R.id.kamiTextView))
            // Only row 1, the 65.00 run matching this result, gets the accent color.
            val color = if (i == 1) R.color.colorAccent else R.color.color2
            assertEquals(ContextCompat.getColor(graph, color),
                (row.findViewById<View>(R.id.list_container).background as ColorDrawable).color)
        }
    }

    @Test
    fun emptyHistoryOpensEmpty() {
        // With no stored scores, neither the list adapter nor the chart data is set.
        val graph = Robolectric.buildActivity(GraphActivity::class.java,
            Intent(app, GraphActivity::class.java).putExtra("mThisScore", 30f)).setup().get()
        assertNull(graph.findViewById<ListView>(R.id.scoreList).adapter)
        assertNull(graph.findViewById<LineChart>(R.id.lineChart).data)
    }
}
