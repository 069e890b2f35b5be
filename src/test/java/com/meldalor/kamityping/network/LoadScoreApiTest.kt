package com.meldalor.kamityping.network

import android.widget.ListView
import android.widget.TextView
import com.meldalor.kamityping.AppTest
import com.meldalor.kamityping.R
import com.meldalor.kamityping.UserAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** parseRanking's rules, and the marks UserAdapter puts on the rows it returns. */
class LoadScoreApiTest : AppTest() {
    @Test
    fun parseRankingSkipsBadRowsAndBadTopLevelGivesNull() {
        val r = LoadScoreApi.parseRanking("""{"yourNo":"-1","totalNo":"13","page":"1","data":[
            {"no":11,"score":"90.5","username":"-1","isSoftKeyboard":0},
            {"no":12,"score":80,"isSoftKeyboard":0},
            {"no":null,"score":"","username":"Bob","isSoftKeyboard":0},
            {"no":13,"score":30,"username":"Ann","isSoftKeyboard":1}]}""")!!
        assertEquals(listOf(-1, 13, 1), listOf(r.yourNo, r.totalNo, r.page))
        assertEquals(listOf("" to 90.5f, "Ann" to 30f), r.data.map { it.username to it.score })
        val list = ListView(app)
        val adapter = UserAdapter(app, 0, r.data, -1)
        assertEquals(listOf("No.11", "\uD83D\uDC46 No.13"),
            r.data.indices.map { adapter.getView(it, null, list).findViewById<TextView>(R.id.list_no).text.toString() })
        for (bad in listOf("Bad request", """{"yourNo":null,"totalNo":"1","page":"0","data":[]}""", """{"yourNo":"1","totalNo":"1","page":"0"}"""))
            assertNull(bad, LoadScoreApi.parseRanking(bad))
    }
}
