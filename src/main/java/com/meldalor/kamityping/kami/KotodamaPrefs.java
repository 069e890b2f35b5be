/*
 * Stores one boolean flag, whether kotodama has been used, in the app's default SharedPreferences;
 * reads return false when the flag was never written.
 */
package com.meldalor.kamityping.kami;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldalor.kamityping.MyApplication;

public final class KotodamaPrefs {
    private final SharedPreferences prefs;

    public KotodamaPrefs() {
        Application application = MyApplication.Companion.getInstance();
        Context applicationContext = application == null ? null : application.getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    public boolean isKotodamaUsed() {
        return prefs.getBoolean("isUsedKotodama", false);
    }

    public void setKotodamaUsed(boolean used) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        prefs.edit().putBoolean("isUsedKotodama", used).apply();
    }

}
