/*
 * Holds the app's user settings in the default shared preferences, read and written through one
 * shared instance. Each getter reads one key with a default for when nothing is saved, and each
 * setter saves with apply, which writes asynchronously. The preferences object is fetched once,
 * when the class is initialized, so the application instance is read at that point.
 */
package com.meldalor.kamityping.kami;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldalor.kamityping.MyApplication;

import java.util.Locale;

public final class Settings {
    @org.jetbrains.annotations.NotNull
    public static final com.meldalor.kamityping.kami.Settings instance = new Settings();
    private static final SharedPreferences preferences;

    static {
        Application application = MyApplication.Companion.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(application == null ? null
                : application.getApplicationContext());
    }

    // Language id derived from the device locale when none has been saved yet.
    private final int defaultLanguageId() {
        // Example: a Korean locale gives 1; Japanese, and any language not listed, gives 0.
        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            switch (language) {
                case "en":
                    return 2;
                case "ko":
                    return 1;
                case "ja":
                    return 0;
                case "zh":
                    return 3;
            }
        }
        return 0;
    }

    public final int getLanguageId() {
        // The locale default is worked out on every call but takes effect only while no LanguageId
        // is saved.
        return preferences.getInt("LanguageId", defaultLanguageId());
    }

    public final void setLanguageId(int value) {
        preferences.edit().putInt("LanguageId", value).apply();
    }

    public final boolean isMikoEnabled() {
        // Defaults differ by key: Miko and general sound start on, while click sound and ranking
        // start off.
        return preferences.getBoolean("MikoFlag", true);
    }

    public final void setMikoEnabled(boolean value) {
        preferences.edit().putBoolean("MikoFlag", value).apply();
    }

    public final boolean isClickSoundEnabled() {
        return preferences.getBoolean("isEnableClickSound", false);
    }

    public final void setClickSoundEnabled(boolean value) {
        preferences.edit().putBoolean("isEnableClickSound", value).apply();
    }

    public final boolean isSoundEnabled() {
        return preferences.getBoolean("Sound", true);
    }

    public final void setSoundEnabled(boolean value) {
        preferences.edit().putBoolean("Sound", value).apply();
    }

    public final boolean isRankingSystemEnabled() {
        return preferences.getBoolean("isEnableRankingSystem", false);
    }

    public final void setRankingSystemEnabled(boolean value) {
        preferences.edit().putBoolean("isEnableRankingSystem", value).apply();
    }

    private Settings() {
        super();
    }
}
