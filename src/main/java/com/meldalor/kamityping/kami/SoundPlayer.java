/*
 * Maps the game's sound names to raw resources and plays them through the shared
 * app.sound.SoundPlayer, gating each play on the user's settings. loadSounds hands the
 * name-to-resource table to that player, and each play method passes one of those names for the
 * given context. The click sound follows the click-sound setting, while every other sound follows
 * the general sound setting.
 */
package com.meldalor.kamityping.kami;

import com.meldalor.kamityping.R;

import kotlin.collections.MapsKt;

import static kotlin.TuplesKt.to;

import java.util.Map;

public final class SoundPlayer {
    @org.jetbrains.annotations.NotNull
    public static final com.meldalor.kamityping.kami.SoundPlayer instance = new SoundPlayer();

    private final void playSound(android.content.Context context, java.lang.String key) {
        // Looks up the shared player for the given context on each call.
        app.sound.SoundPlayer.companion.getOrCreate(context).playSound(key);
    }

    public final void loadSounds(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        // Some names differ from their resource names: "kokaon" is koka2, "new_record" is levelup
        // and "ring" is tirin.
        Map map = MapsKt.mapOf(to("taiko", R.raw.taiko), to("click", R.raw.click), to("hototogisu", R.raw.hototogisu),
                to("kokaon", R.raw.koka2), to("new_record", R.raw.levelup), to("paper", R.raw.paper),
                to("reverse", R.raw.reverse), to("ring", R.raw.tirin));
        app.sound.SoundPlayer.companion.getOrCreate(context).loadSounds(map);
    }

    public final void playClick(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        // Click sounds depend only on the click-sound setting, not on the general sound setting.
        if (Settings.instance.isClickSoundEnabled()) {
            playSound(context, "click");
        }
    }

    public final void playKokaon(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        if (Settings.instance.isSoundEnabled()) {
            playSound(context, "kokaon");
        }
    }

    public final void playHototogisu(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        if (Settings.instance.isSoundEnabled()) {
            playSound(context, "hototogisu");
        }
    }

    public final void playNewRecord(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        if (Settings.instance.isSoundEnabled()) {
            playSound(context, "new_record");
        }
    }

    public final void playPaper(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        if (Settings.instance.isSoundEnabled()) {
            playSound(context, "paper");
        }
    }

    public final void playReverse(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        if (Settings.instance.isSoundEnabled()) {
            playSound(context, "reverse");
        }
    }

    public final void playTaiko(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        if (Settings.instance.isSoundEnabled()) {
            playSound(context, "taiko");
        }
    }

    private SoundPlayer() {
        super();
    }
}
