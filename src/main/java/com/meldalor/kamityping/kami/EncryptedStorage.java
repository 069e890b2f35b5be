/*
 * Keeps a small key/value store as newline-separated "key:value" lines in one file under the app's
 * files directory, encrypted as a whole through the shared EncryptManager. Reads go through
 * getCachedText, which decrypts the whole file once and keeps the plain text until a successful
 * write clears it. getValue scans that text line by line, and putValue rebuilds the full text with
 * the key replaced or appended and writes it back. The readFailed flag links readFile to the cache
 * and to putValue, so text from a failed read is not written back over the stored data.
 */
package com.meldalor.kamityping.kami;

import android.app.Application;
import android.util.Log;

import com.meldalor.kamityping.EncryptManager;
import com.meldalor.kamityping.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.io.TextStreamsKt;

/**
 * Key/value store kept as "key:value" lines in an encrypted file inside the app's files directory.
 */
public final class EncryptedStorage {
    public static final Companion companion = new Companion();
    /**
     * Shared instance, created by Companion.getOrCreateInstance and replaceable through
     * setInstance.
     */
    private static EncryptedStorage instance;
    @org.jetbrains.annotations.NotNull
    private final java.lang.String fileName = "dat1.txt";
    private final java.io.File filesDir;
    private com.meldalor.kamityping.EncryptManager encryptManager;
    /**
     * Decrypted contents of the file, or null when it must be read again: null after construction
     * and after each successful writeFile.
     */
    private java.lang.String cachedText;
    /**
     * Set when the last read of the file failed. Its "" is then neither cached nor written back.
     */
    private boolean readFailed;

    /**
     * The files directory is read here at once, so MyApplication's instance must already be set
     * when the first storage is built.
     */
    public EncryptedStorage() {
        super();
        Application application = MyApplication.Companion.getInstance();
        filesDir = application.getApplicationContext().getFilesDir();
        encryptManager = EncryptManager.Companion.getOrCreateInstance();
    }

    private final void clearCache() {
        cachedText = null;
    }

    /**
     * Reads and decrypts the file only when nothing is cached. Later calls reuse that text until
     * the next write; a failed read is not cached.
     */
    private final java.lang.String getCachedText() {
        if (cachedText == null) {
            String text = decrypt(readFile());
            // On a failed read, readFile sets readFailed, so the decrypted result goes back to
            // this caller but stays uncached and the next call tries the file again.
            if (readFailed) {
                return text;
            }
            cachedText = text;
        }
        return cachedText;
    }

    private final java.lang.String decrypt(java.lang.String str) {
        return encryptManager.decrypt(str);
    }

    private final java.lang.String encrypt(java.lang.String str) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return encryptManager.encrypt(str);
    }

    /**
     * Overwrites the whole file with the encrypted text. On any exception it only logs and keeps
     * the cache; otherwise the cache is cleared so the next read reloads from disk.
     */
    private final void writeFile(java.lang.String str) {
        String path = filesDir + "/" + fileName;
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(path)),
                StandardCharsets.UTF_8)) {
            writer.write(encrypt(str));
        } catch (Exception exception) {
            Log.d("bugfix", exception.toString());
            return;
        }
        clearCache();
    }

    @org.jetbrains.annotations.NotNull
    public final java.lang.String getValue(@org.jetbrains.annotations.NotNull
    java.lang.String key) {
        String text = getCachedText();
        String result = "";
        // If the key is on several lines, the last one wins, and an absent key gives "". Example:
        // key "a" on text "a:1\nb:2\na:3" gives "3".
        for (String line : new kotlin.text.Regex("\n").split(text, 0)) {
            if (line.startsWith(key + ":")) {
                result = new kotlin.text.Regex(key + ":").replace(line, "");
            }
        }
        return result;
    }

    @org.jetbrains.annotations.NotNull
    public final java.lang.String readFile() {
        String path = filesDir + "/" + fileName;
        // Reset before each attempt so the flag reflects only this read; a missing file counts as
        // empty, not as a failure.
        readFailed = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return "";
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 8192)) {
                return TextStreamsKt.readText(reader);
            }
        } catch (Exception exception) {
            Log.d("bugfix", exception.toString());
            new DataDumper().logLine("[readAll error]" + exception);
            readFailed = true;
            return "";
        }
    }

    @org.jetbrains.annotations.NotNull
    public final java.lang.String readFileEncrypted() {
        // Returns decrypted text read straight from disk, bypassing cachedText and leaving it
        // unchanged.
        return decrypt(readFile());
    }

    public final void putValue(@org.jetbrains.annotations.NotNull
    java.lang.String key, @org.jetbrains.annotations.NotNull
    java.lang.String value) {
        String text = getCachedText();
        if (cachedText == null) {
            // The file could not be read; writing now would drop every other key.
            return;
        }
        String result = "";
        boolean found = false;
        // Rebuilds the text: each line for the key becomes the new pair, empty lines are dropped,
        // and other lines are kept with a trailing newline. Example: on "a:1\nb:2", put("b","5")
        // writes "a:1\nb:5\n" and put("c","7") writes "a:1\nb:2\nc:7\n".
        for (String line : new kotlin.text.Regex("\n").split(text, 0)) {
            if (line.startsWith(key + ":")) {
                result = result + key + ":" + value + "\n";
                found = true;
                continue;
            }
            if (!line.equals("")) {
                result = result + line + "\n";
            }
        }
        writeFile(found ? result : result + key + ":" + value + "\n");
    }

    public static final class Companion {

        @org.jetbrains.annotations.Nullable
        public final com.meldalor.kamityping.kami.EncryptedStorage getInstance() {
            return instance;
        }

        public final void setInstance(@org.jetbrains.annotations.Nullable
        com.meldalor.kamityping.kami.EncryptedStorage value) {
            instance = value;
        }

        @org.jetbrains.annotations.NotNull
        public final com.meldalor.kamityping.kami.EncryptedStorage getOrCreateInstance() {
            EncryptedStorage storage = getInstance();
            if (storage == null) {
                storage = new EncryptedStorage();
                EncryptedStorage.companion.setInstance(storage);
            }
            return storage;
        }

        private Companion() {
            super();
        }
    }
}
