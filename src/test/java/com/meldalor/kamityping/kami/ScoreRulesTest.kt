package com.meldalor.kamityping.kami

import com.meldalor.kamityping.AppTest
import com.meldalor.kamityping.ResultActivity.ResultParams
import com.meldalor.kamityping.kami.ResultTextFormatter.ScoreType.*
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules under the result screen: top-ten ranks and order, the message, the levels. */
class ScoreRulesTest : AppTest() {
    @Test
    fun insertScoreRanksAndKeepsTen() {
        val scores = ScoreManager.getInstance()
        Settings.instance.languageId = 0
        EncryptedStorage.companion.getOrCreateInstance().putValue("highScores0", "3.0,10.0,5.5")
        assertEquals(listOf(10f, 5.5f, 3f), scores.getHighScoreList())
        assertEquals(listOf(UPDATED_BEST3, UPDATED_BEST1, UPDATED_BEST3, UPDATED_BEST7, UPDATED_BEST8,
            UPDATED_BEST9, UPDATED_BEST10, DEFAULT, UPDATED_BEST3),
            listOf(4f, 11f, 5.5f, 2f, 1f, 0.5f, 0.25f, 0.1f, 7f).map(scores::insertScore))
        assertEquals(listOf(11f, 10f, 7f, 5.5f, 5.5f, 4f, 3f, 2f, 1f, 0.5f), scores.getHighScoreList())
    }

    @Test
    fun formatResultMissTexts() {
        fun f(type: ResultTextFormatter.ScoreType, rate: Float, miss: Int) = ResultTextFormatter.instance
            .formatResult(type, ResultParams(1f, 0f, rate, miss), "B%d", "N", "P", "F%s", "M%s")
        assertEquals("N\n正解率 100.00%\nP", f(UPDATED_BEST1, 100f, 0))
        assertEquals("B3\n正解率 90.00%\nF3", f(UPDATED_BEST3, 90f, 3))
        assertEquals("正解率 89.99%\nM7", f(DEFAULT, 89.99f, 7))
    }

    @Test
    fun kamiForTimeBounds() {
        assertEquals(listOf(0, 1, 4, 5, 66, 67, 166, -1),
            listOf(5.9f, 6f, 29.9f, 30f, 401.9f, 402f, 1000f, -6f).map { KamiUtil.getKamiForTime(it).level })
        assertEquals(Kami("巫女志願", "みこしがん", 5), KamiUtil.getKamiForTime(30f))
        assertEquals(Kami("異世界神柱 ゼウス", "", 166), KamiUtil.getKamiForTime(1000f))
        assertEquals(Kami("", "", -1), KamiUtil.getKamiForTime(-6f))
    }
}
