package com.meldalor.kamityping.kami

import android.util.Base64
import androidx.preference.PreferenceManager
import com.meldalor.kamityping.AppTest
import com.meldalor.kamityping.EncryptManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import scoreserver.ScoreServer
import java.io.File
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Salted AES, the key:value lines of dat1.txt, and old preference values moved into it once. */
class EncryptedStorageTest : AppTest() {
    private val crypt get() = EncryptManager.getOrCreateInstance()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val file get() = File(app.filesDir, "dat1.txt")
    private fun stored(key: String) = EncryptedStorage().getValue(key)

    @Test
    fun encryptIsSaltedAesThatDecryptReverses() {
        val text = "かみ typing:1"
        val a = crypt.encrypt(text)
        val b = crypt.encrypt(text)
        assertNotEquals(a, b)
        assertEquals(listOf(text, text), listOf(crypt.decrypt(a), crypt.decrypt(b)))
        val raw = Base64.decode(a, 0)
        assertEquals("Salted__", String(raw, 0, 8))
        val md5 = { x: ByteArray -> MessageDigest.getInstance("MD5").digest(x) }
        val pw = ScoreServer.PASSWORD.toByteArray() + raw.copyOfRange(8, 16)
        val key = md5(pw)
        val aes = Cipher.getInstance("AES/CBC/PKCS5Padding")
        aes.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(md5(key + pw)))
        assertEquals(text, String(aes.doFinal(raw, 16, raw.size - 16)))
        assertEquals(listOf("", ""), listOf(crypt.encrypt(""), crypt.decrypt("")))
    }

    @Test
    fun storageLinesAndFileRoundTrip() {
        file.mkdirs()
        val s = EncryptedStorage()
        assertEquals("", s.getValue("a"))
        assertTrue(ShadowLog.getLogsForTag("[bugfix]").any { it.msg.startsWith("[readAll error]") })
        file.delete()
        file.writeText(crypt.encrypt("a:1\n\na:3\nab:2\n"))
        assertEquals(listOf("3", "2", ""), listOf("a", "ab", "b").map(s::getValue))
        s.putValue("a", "9")
        s.putValue("b", "4")
        assertEquals("a:9\na:9\nab:2\nb:4\n", EncryptedStorage().readFileEncrypted())
    }

    @Test
    fun profileMovesOldPreferencesOnce() {
        prefs.edit().putString("userName", "Miko").putInt("PlayCount", 7)
            .putString("encryptedUniqueId", crypt.encrypt("123_id")).commit()
        val p = PlayerProfile()
        assertEquals(listOf("Miko", 7, "123_id"), listOf(p.userName, p.playCount, p.uniqueId))
        prefs.edit().clear().commit()
        p.incrementPlayCount()
        assertEquals(listOf("Miko", "8", "123_id"), listOf("userName", "playCount", "uniqueId").map(::stored))
    }

    @Test
    fun profileWithoutOldIdMakesUniqueName() {
        val id = PlayerProfile().uniqueId!!
        assertTrue(id.matches(Regex("\\d+_[a-zA-Z]{12}")))
        assertEquals(id, stored("uniqueId"))
    }

    @Test
    fun scoresMoveFromOldPreferencesOnce() {
        val json = """[{"score": "90.0", "miss": "3", "timestamp": "5"}]"""
        val sm = ScoreManager.getInstance()
        Settings.instance.languageId = 2
        prefs.edit().putString("highScores2", "80.0,90.0").putString("scoreJSON2", json)
            .putFloat("TopScore2", 95f).putFloat("TopMojisuPerMin", 60f).commit()
        assertEquals(listOf(90f, 80f), sm.getHighScoreList())
        assertEquals(listOf(3, 95f), listOf(sm.getScoreEntries()[0].miss, sm.getTopScore()))
        Settings.instance.languageId = 0
        assertEquals(60f, sm.getTopScore())
        prefs.edit().clear().putBoolean("isEnableRankingSystem", true).putString("scoreJSON3", "[]")
            .putString("encryptedScoreJSON3", crypt.encrypt(json)).putFloat("TopScore3", 1f)
            .putString("encryptedTopScore3", crypt.encrypt("77.5")).commit()
        Settings.instance.languageId = 3
        assertEquals(listOf(77.5f, json), listOf(sm.getTopScore(), sm.getScoreJson()))
        prefs.edit().clear().commit()
        assertEquals(listOf("80.0,90.0", json, "95.0", "60.0", "77.5", json),
            listOf("highScores2", "scoreJSON2", "topScore2", "topScore0", "topScore3", "scoreJSON3").map(::stored))
    }
}
