/*
 * Gives access to the player's profile values: the name, play count and unique id live in
 * EncryptedStorage, and the retry flag lives in the default shared preferences. When an encrypted
 * value is empty, its getter falls back to the older shared-preferences value, copies it into
 * EncryptedStorage and returns it. Setters for those values write only to EncryptedStorage.
 */
package com.meldalor.kamityping.kami;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldalor.kamityping.EncryptManager;
import com.meldalor.kamityping.MyApplication;

public final class PlayerProfile {
    private android.content.SharedPreferences preferences;

    @org.jetbrains.annotations.NotNull
    public final java.lang.String getUserName() {
        EncryptedStorage.Companion storage = EncryptedStorage.companion;
        String userName = storage.getOrCreateInstance().getValue("userName");
        if (userName.equals("")) {
            // Migrate the name kept in the shared preferences into the encrypted storage.
            storage.getOrCreateInstance().putValue("userName", getStoredUserName());
            // If the preferences hold no name either, an empty name is stored, so this migration
            // runs again on every call.
            return getStoredUserName();
        }
        return userName;
    }

    public final boolean isRetryFromResultActivity() {
        return preferences.getBoolean("retryFromResultActivity", false);
    }

    public final void setRetryFromResultActivity(boolean value) {
        preferences.edit().putBoolean("retryFromResultActivity", value).apply();
    }

    public final int getPlayCount() {
        EncryptedStorage.Companion storage = EncryptedStorage.companion;
        String playCount = storage.getOrCreateInstance().getValue("playCount");
        if (playCount.equals("")) {
            // Migrate the count kept in the shared preferences into the encrypted storage.
            storage.getOrCreateInstance().putValue("playCount", String.valueOf(loadPlayCount()));
            return loadPlayCount();
        }
        // Integer.parseInt throws NumberFormatException if the stored text is not a whole number.
        return Integer.parseInt(playCount);
    }

    public final void setPlayCount(int value) {
        EncryptedStorage.companion.getOrCreateInstance().putValue("playCount", String.valueOf(value));
    }

    public final void incrementPlayCount() {
        // Example: a stored count of 4 becomes 5; with nothing stored, the preference count is
        // copied in first and then increased.
        setPlayCount(getPlayCount() + 1);
    }

    @org.jetbrains.annotations.NotNull
    public final java.lang.String getDecryptedUniqueId() {
        String encryptedUniqueId = preferences.getString("encryptedUniqueId", "");
        if (encryptedUniqueId.equals("")) {
            // With no stored id in the preferences, the id comes from KamiUtil.createUniqueName,
            // and getUniqueId saves whatever this returns.
            return KamiUtil.createUniqueName();
        }
        return EncryptManager.Companion.getOrCreateInstance().decrypt(encryptedUniqueId);
    }

    @org.jetbrains.annotations.NotNull
    public final java.lang.String getStoredUserName() {
        return preferences.getString("userName", "");
    }

    public final void setUserName(@org.jetbrains.annotations.NotNull
    java.lang.String value) {
        EncryptedStorage.companion.getOrCreateInstance().putValue("userName", value);
    }

    @org.jetbrains.annotations.Nullable
    public final java.lang.String getUniqueId() {
        EncryptedStorage.Companion storage = EncryptedStorage.companion;
        String uniqueId = storage.getOrCreateInstance().getValue("uniqueId");
        if (uniqueId.equals("")) {
            uniqueId = getDecryptedUniqueId();
            storage.getOrCreateInstance().putValue("uniqueId", uniqueId);
        }
        return uniqueId;
    }

    public final int loadPlayCount() {
        return preferences.getInt("PlayCount", 0);
    }

    public PlayerProfile() {
        super();
        Application application = MyApplication.Companion.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(application == null ? null
                : application.getApplicationContext());
    }
}
