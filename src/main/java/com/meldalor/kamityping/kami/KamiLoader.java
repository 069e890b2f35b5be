/*
 * Loads word pairs for one category from a comma-separated asset file and keeps them in one shared
 * instance. loadWords drops the cache when the category changes, picks the file with
 * fileNameThisCategoryId and turns each line into a StringPair. It then records and logs an MD5
 * checksum of the text read. Later calls for the same category return the cached list without
 * opening the asset again.
 */
package com.meldalor.kamityping.kami;

import android.app.Application;
import android.content.res.AssetManager;

import com.meldalor.kamityping.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import kotlin.text.Charsets;

public final class KamiLoader {
    public static final Companion Companion = new Companion();
    private static final KamiLoader instance = new KamiLoader();
    private ArrayList<StringPair> words;
    /**
     * -1 marks that no category has been loaded yet; it falls into the default case of the file
     * mapping.
     */
    private int category = -1;
    private String contentHash;

    /**
     * get instance
     */
    public static KamiLoader getInstance() {
        return instance;
    }


    private void clearCache() {
        words = null;
    }


    public String fileNameThisCategoryId() {
        String fileName;
        // Ids 0 to 7 each pick their own file; any other id, including the initial -1, falls back
        // to the English file.
        switch (category) {
            case 0:
                fileName = "ja1.csv";
                break;
            case 1:
                fileName = "ko1.csv";
                break;
            case 2:
                fileName = "en1.csv";
                break;
            case 3:
                fileName = "zh_CH.csv";
                break;
            case 4:
                fileName = "ja2.csv";
                break;
            case 5:
                fileName = "kanji1.csv";
                break;
            case 6:
                fileName = "kotowaza1.csv";
                break;
            case 7:
                fileName = "haiku.csv";
                break;
            default:
                fileName = "en1.csv";
                break;
        }
        return fileName;
    }

    public static final class Companion {
        private Companion() {
        }

        public KamiLoader getInstance() {
            return KamiLoader.getInstance();
        }
    }

    public ArrayList<StringPair> loadWords(int categoryId) {
        // The cache must be cleared before the new id is stored, otherwise a list loaded for the
        // previous category would be returned for this one.
        if (category != categoryId) {
            clearCache();
        }
        this.category = categoryId;
        // Callers receive the cached list object itself, so changes they make to it show up in
        // later calls.
        if (words != null) {
            //noinspection ConstantConditions
            return words;
        }
        ArrayList<StringPair> loaded = new ArrayList<>();
        Application app = MyApplication.Companion.getInstance();
        AssetManager assetManager = app.getResources().getAssets();
        try {
            InputStream ins = assetManager.open(fileNameThisCategoryId());
            InputStreamReader inputreader = new InputStreamReader(ins);
            BufferedReader reader = new BufferedReader(inputreader);
            String str = reader.readLine();
            String line = "";
            while (str != null) {
                // StringTokenizer skips empty fields, so for "a,,b,c" name is "a" and text is "b".
                // Fields after the second are ignored, and a line with fewer than two fields
                // throws NoSuchElementException, which is not caught here.
                StringTokenizer st = new StringTokenizer(str, ",");
                String name = st.nextToken();
                String text = st.nextToken();
                StringPair sp = new StringPair();
                sp.setName(name);
                sp.setText(text);
                loaded.add(sp);
                // Lines are appended without separators, so the checksum covers the file text with
                // its line breaks removed.
                line += str;
                str = reader.readLine();
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] encodedDigest = md.digest(line.getBytes(Charsets.UTF_8));
            String checksum = com.google.android.gms.common.util.Hex.bytesToStringLowercase(encodedDigest);
            contentHash = checksum;

            // dump MD5 hash
            new DataDumper().logLine("[MD5]" + contentHash);

            ins.close();
            inputreader.close();
            reader.close();
        } catch (IOException e) {
            // After a read failure the lines read so far, possibly none, are still cached and
            // returned below.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }

        words = loaded;
        return loaded;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original checked exception is thrown unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
