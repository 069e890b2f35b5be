package com.meldalor.kamityping.kami

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.meldalor.kamityping.EncryptManager
import com.meldalor.kamityping.MyApplication
import com.meldalor.kamityping.kami.ResultTextFormatter.ScoreType as RankUpdate
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Manager class for handling typing test scores and rankings.
 * Supports both legacy shared preferences and new encrypted storage.
 */
class ScoreManager {
    /**
     * Holds a single score entry.
     */
    class ScoreEntry {
        var score: Float = 0f
        var miss: Int = 0
        var timestamp: Long = 0
    }

    private var cachedTopScore: Float? = null
    private var cachedEntries: Array<ScoreEntry>? = null

    /**
     * MyApplication must already have an instance when this object is created, or the non-null
     * assertion throws.
     */
    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()?.applicationContext)!!

    private val encryptManager = EncryptManager.getOrCreateInstance()

    private val store = EncryptedStorage.companion.getOrCreateInstance()
    /**
     * This is read on every access, so storage keys follow the current language setting. The
     * cached entries and top score are not keyed by language.
     */
    private val categoryId: Int
        get() = Settings.instance.languageId

    /** Loads high scores from storage, with legacy migration support. */
    private fun loadHighScores(): String {
        val key = "highScores$categoryId"
        val value = store.getValue(key)
        // An empty value means the key has not been migrated. The legacy value is copied even when
        // empty, so the lookup falls back to legacy preferences again next time.
        return if (value == "") {
            val legacy = loadLegacyHighScores()
            store.putValue(key, legacy)
            legacy
        } else {
            value
        }
    }

    /** Loads high scores from legacy shared preferences. */
    private fun loadLegacyHighScores(): String {
        return prefs.getString("highScores$categoryId", "")!!
    }

    /** Loads score JSON from legacy preferences, decrypting it when the ranking system is enabled. */
    private fun loadScoreJson(): String {
        return if (isRankingEnabled()) {
            val encrypted = prefs.getString("encryptedScoreJSON$categoryId", "")!!
            encryptManager.decrypt(encrypted)
        } else {
            prefs.getString("scoreJSON$categoryId", "")!!
        }
    }

    /** Reads the top score from legacy preferences. */
    private fun readTopScore(): Float {
        return if (isRankingEnabled()) {
            cachedTopScore ?: run {
                val encrypted = prefs.getString("encryptedTopScore$categoryId", "")!!
                // A missing value returns 0 without caching it, so the preference is read again on
                // the next call.
                if (encrypted == "") 0f
                else {
                    val value = encryptManager.decrypt(encrypted).toFloat()
                    cachedTopScore = value
                    value
                }
            }
        } else {
            // Falls back to the older TopMojisuPerMin key when no per-language top score exists.
            prefs.getFloat("TopScore$categoryId", getTopMojisuPerMin())
        }
    }

    /** Gets the legacy top characters-per-minute score from preferences. */
    private fun getTopMojisuPerMin(): Float {
        return prefs.getFloat("TopMojisuPerMin", 0f)
    }

    /** Checks if ranking system is enabled. */
    private fun isRankingEnabled(): Boolean {
        return prefs.getBoolean("isEnableRankingSystem", false)
    }

    /** Parses score JSON string into score entries. */
    private fun parseScores(json: String, limit: Int): ArrayList<ScoreEntry> {
        val scores = ArrayList<ScoreEntry>()
        try {
            val scoreArray = JSONArray(json)

            for (i in 0 until scoreArray.length()) {
                if (i > limit) break

                // A malformed element is skipped on its own, while an unparsable array leaves the
                // result empty.
                try {
                    val currentScore = JSONObject(scoreArray[i].toString())

                    val entry = ScoreEntry()
                    entry.score = currentScore.getString("score").toFloat()
                    entry.miss = currentScore.getString("miss").toInt()
                    entry.timestamp = currentScore.getString("timestamp").toLong()

                    scores.add(entry)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return scores
    }

    /** Saves high scores string to storage. */
    private fun saveHighScores(scores: String) {
        val key = "highScores$categoryId"
        store.putValue(key, scores)
    }

    /** Clears cached score data. */
    fun clearCache() {
        cachedTopScore = null
        cachedEntries = null
    }

    /** Updates top score from current entries and high scores. */
    private fun updateTopScore() {
        var bestScore = 0f

        this.getScoreEntries().forEach { value ->
            if (value.score > bestScore) {
                bestScore = value.score
            }
        }

        this.getHighScoreList().forEach { value ->
            if (value > bestScore) {
                bestScore = value
            }
        }

        this.saveTopScore(bestScore)
    }

    /**
     * Gets the top score for the current language.
     *
     * @return Top score value
     */
    fun getTopScore(): Float {
        val key = "topScore$categoryId"
        val value = store.getValue(key)
        return if (value == "") {
            val score = readTopScore()
            store.putValue(key, score.toString())
            score
        } else {
            value.toFloat()
        }
    }

    /**
     * Gets the list of high scores for the current language, sorted descending.
     *
     * @return List of high score values
     */
    fun getHighScoreList(): List<Float> {
        val scores = ArrayList<Float>()

        // Splitting an empty string yields one empty element, and the check below drops it, so
        // empty storage gives an empty list.
        for (score in loadHighScores().split((","))) {
            if (score != "") {
                scores.add(score.toFloat())
            }
        }

        return scores.sortedWith(ScoreDescSorter())
    }

    /**
     * Gets all score entries for the current language, using cache if available.
     *
     * @return Array of score entries
     */
    fun getScoreEntries(): Array<ScoreEntry> {
        val cache = cachedEntries
        // An empty array does not count as cached, so having no entries always triggers a fresh
        // parse.
        if (cache != null && cache.isNotEmpty()) {
            return cache
        }

        val entries = parseScores(getScoreJson(), 1000)

        cachedEntries = entries.toTypedArray()
        return entries.toTypedArray()
    }

    /** Gets the raw score JSON string from storage. */
    fun getScoreJson(): String {
        val key = "scoreJSON$categoryId"
        val value = store.getValue(key)
        return if (value == "") {
            val json = loadScoreJson()
            store.putValue(key, json)
            json
        } else {
            value
        }
    }

    /**
     * Initializes the ranking system by migrating legacy top score if needed.
     */
    fun initRanking() {
        // This seeds the high-score list with the top score only when the list is empty and the
        // top score is positive. The second getTopScore call reads the value the first call
        // migrated into the store.
        if (loadHighScores() == "" && getTopScore() > 0) {
            insertScore(getTopScore())
        }
    }

    /**
     * Inserts a score into the high scores list if it qualifies.
     *
     * @param score The score to insert
     * @return The rank update result
     */
    fun insertScore(score: Float): RankUpdate {
        val newHighScores = ArrayList<Float>()
        // A score qualifies when fewer than ten are stored, or when it beats any stored score (set
        // in the loop below).
        var isQualified = getHighScoreList().size < 10

        getHighScoreList().forEach { value ->
            if (value < score) isQualified = true
            newHighScores.add(value)
        }

        if (isQualified) {
            newHighScores.add(score)

            val result = newHighScores.toList().sortedWith(ScoreDescSorter()).toMutableList()

            for (i in 0 until result.size) {
                if (10 <= i) {
                    result.removeAt(i)
                }
            }
            saveHighScores(result.joinToString(",") { it.toString() })

            for (i in 0 until result.size) {
                // Float equality picks the first matching slot, so a score that ties an existing
                // one reports the higher rank. Inserting 80 into [90, 80] sorts to [90, 80, 80]
                // and returns UPDATED_BEST2.
                if (result[i] == score) {
                    return when (i) {
                        0 -> RankUpdate.UPDATED_BEST1
                        1 -> RankUpdate.UPDATED_BEST2
                        2 -> RankUpdate.UPDATED_BEST3
                        3 -> RankUpdate.UPDATED_BEST4
                        4 -> RankUpdate.UPDATED_BEST5
                        5 -> RankUpdate.UPDATED_BEST6
                        6 -> RankUpdate.UPDATED_BEST7
                        7 -> RankUpdate.UPDATED_BEST8
                        8 -> RankUpdate.UPDATED_BEST9
                        9 -> RankUpdate.UPDATED_BEST10
                        else -> RankUpdate.DEFAULT
                    }
                }
            }
        }

        return RankUpdate.DEFAULT
    }

    /** Sorter for descending score order. */
    private class ScoreDescSorter : Comparator<Float> {
        override fun compare(a: Float, b: Float): Int {
            // Negating both sides turns the ascending compareValues into descending order.
            // compare(3f, 5f) compares -3 with -5, which is positive, so 5 sorts before 3.
            return (compareValues(-1f * a, -1f * b))
        }
    }

    /**
     * Adds a new score entry in front of at most 51 earlier entries.
     *
     * @param score The score to add
     * @param miss The miss count
     */
    fun addScore(score: Float, miss: Int) {
        val newEntries = ArrayList<ScoreEntry>()
        var i = 0
        getScoreEntries().forEach { value ->
            if (i > 50) {
                return@forEach
            }
            newEntries.add(value)
            i++
        }

        val newEntry = ScoreEntry()
        newEntry.score = score
        newEntry.timestamp = System.currentTimeMillis()
        newEntry.miss = miss
        newEntries.add(0, newEntry)

        val json = ArrayList<String>()
        newEntries.forEach { value ->
            json.add("{\"score\": \"${value.score}\", \"miss\": \"${value.miss}\", \"timestamp\": \"${value.timestamp}\"}")
        }
        saveScoreJson(json.joinToString(",", "[", "]"))

        // Runs after saveScoreJson has cleared the cache, so the best score is taken from the new
        // entries plus the high-score list.
        updateTopScore()
    }

    /**
     * Saves the score JSON string to storage.
     *
     * @param value The JSON string to save
     */
    fun saveScoreJson(value: String) {
        // Drops both caches so the next getScoreEntries call parses the JSON written here.
        clearCache()
        val key = "scoreJSON$categoryId"
        store.putValue(key, value)
    }

    /**
     * Sets whether software keyboard is enabled.
     *
     * @param flag True to enable software keyboard
     */
    fun setSoftKeyboardEnabled(flag: Boolean) {
        val key = "isSoftKeyboard$categoryId"
        store.putValue(key, flag.toString())
    }

    /**
     * Saves the top score to storage.
     *
     * @param score The score to save
     */
    fun saveTopScore(score: Float) {
        val key = "topScore$categoryId"
        store.putValue(key, score.toString())
    }

    companion object {
        /**
         * Created eagerly when the companion is first used, and it shares the caches across all
         * callers.
         */
        private var instance = ScoreManager()

        /**
         * Gets the singleton instance of ScoreManager.
         *
         * @return The ScoreManager instance
         */
        fun getInstance(): ScoreManager {
            return instance
        }
    }
}
