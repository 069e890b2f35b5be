/*
 * Holds the process-wide application object and the saved round, a list of StringPair values that
 * MainActivity and SettingActivity clear by setting it to null. The static instance is assigned in
 * onCreate, so getInstance returns null before that, which is why callers check for null.
 */
package com.meldalor.kamityping;

import android.app.Application;

import com.meldalor.kamityping.kami.SoundPlayer;
import com.meldalor.kamityping.kami.StringPair;

import java.util.ArrayList;

public final class MyApplication extends Application {
    private static MyApplication instance;
    public static final Companion Companion = new Companion();
    private ArrayList<StringPair> savedRound;

    public static final class Companion {
        private Companion() {
        }

        public final MyApplication getInstance() {
            return MyApplication.instance;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public final ArrayList<StringPair> getSavedRound() {
        return this.savedRound;
    }

    public final void setSavedRound(ArrayList<StringPair> list) {
        this.savedRound = list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SoundPlayer.instance.loadSounds(this);
    }
}
