/*
 * Sends debug text to the Android log under one fixed tag. It can also dump the decrypted contents
 * of an encrypted storage file line by line between start and end markers. The constructor runs
 * that dump, which happens only when both flags are set.
 */
package com.meldalor.kamityping.kami;

import android.util.Log;

import java.util.Iterator;

import kotlin.text.Regex;

public final class DataDumper {
    public static final Companion Companion = new Companion();

    private final double threshold = 20;
    private boolean dataLoaded;
    private boolean dumpEnabled;

    public DataDumper() {
        dumpData();
    }

    public void logLine(String value) {
        Log.d("[bugfix]", value);
    }

    public void dumpData() {
        if (dumpEnabled && dataLoaded) {
            EncryptedStorage storage = EncryptedStorage.companion.getInstance();
            logLine("\n\n📄📄📄 data.txt start 📄📄📄\n");
            String s = storage.readFileEncrypted();
            // Limit 0 places no cap on the number of pieces, so every newline-separated line is
            // logged as its own entry.
            Iterator<String> iterator = new Regex("\n").split(s, 0).iterator();
            while (iterator.hasNext()) {
                logLine(iterator.next());
            }
            logLine("\n📄📄📄 data.txt end 📄📄📄\n\n\n");
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
