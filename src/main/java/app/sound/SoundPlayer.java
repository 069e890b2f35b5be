/*
 * Plays short sound effects through one SoundPool held by a lazily created shared instance. The
 * constructor builds a pool suited to the running API level, capped at three simultaneous streams.
 * loadSounds loads resource IDs and keeps the pool's sound IDs under caller-chosen keys, and
 * playSound looks up a key and plays it once at full volume. Sounds must be loaded before they are
 * played, because a key that was never loaded is silently ignored. getOrCreate uses its context
 * only when no instance exists yet.
 */
package app.sound;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SoundPlayer {
   private static SoundPlayer instance;
   private final int maxStreams;
   public static final SoundPlayer.Companion companion = new SoundPlayer.Companion(null);
   private SoundPool soundPool;
   /**
    * Maps each key to a SoundPool sound ID; if a key repeats, the last ID loaded for it wins.
    */
   private Map<String, Integer> soundIds;
   /**
    * Used only by loadSounds to resolve resource IDs; the context that first creates the shared
    * instance is kept for as long as that instance is.
    */
   private Context context;

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   private final void createSoundPoolApi21() {
      AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
      attributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
      attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
      AudioAttributes attributes = attributesBuilder.build();
      SoundPool.Builder poolBuilder = new SoundPool.Builder();
      poolBuilder.setMaxStreams(this.maxStreams);
      poolBuilder.setAudioAttributes(attributes);
      SoundPool pool = poolBuilder.build();
      this.soundPool = pool;
   }

   private final void createSoundPoolLegacy() {
      // The legacy constructor plays on the music stream; its last argument is the sample-rate
      // converter quality.
      SoundPool pool = new SoundPool(this.maxStreams, AudioManager.STREAM_MUSIC, 0);
      this.soundPool = pool;
   }

   private final void initSoundPool() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         this.createSoundPoolApi21();
      } else {
         this.createSoundPoolLegacy();
      }

   }

   public final void loadSounds(Map<String, Integer> map) {
      Intrinsics.checkNotNullParameter(map, "map");
      SoundPool pool = this.soundPool;
      if (pool != null) {
         for (Map.Entry<String, Integer> entry : map.entrySet()) {
            String key = entry.getKey();
            int resId = entry.getValue();
            // Loads with priority 1; SoundPool loads asynchronously, so playing a key immediately
            // afterwards may find its sample not yet ready.
            this.soundIds.put(key, pool.load(this.context, resId, 1));
         }
      }
   }

   public final void playSound(String soundKey) {
      Intrinsics.checkNotNullParameter(soundKey, "soundKey");
      Integer soundId = this.soundIds.get(soundKey);
      if (soundId != null) {
         int id = soundId.intValue();
         SoundPool pool = this.soundPool;
         if (pool != null) {
            // Left and right volume 1.0, priority 1, loop 0 so it plays once, and rate 1.0 for
            // normal speed.
            pool.play(id, 1.0F, 1.0F, 1, 0, 1.0F);
         }
      }

   }

   public SoundPlayer(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.maxStreams = 3;
      this.soundIds = new LinkedHashMap<>();
      // initSoundPool reads maxStreams, so maxStreams must be assigned before this call.
      this.initSoundPool();
      this.context = context;
   }

   public static final SoundPlayer getInstance() {
      return instance;
   }

   public static final void setInstance(SoundPlayer player) {
      instance = player;
   }

   public static final class Companion {
      private Companion() {
      }

      public final SoundPlayer getInstance() {
         return SoundPlayer.getInstance();
      }

      public final SoundPlayer getOrCreate(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         SoundPlayer existing = this.getInstance();
         SoundPlayer player = existing;
         if (existing == null) {
            player = new SoundPlayer(context);
            // Storing the new player makes every later call return this same player.
            SoundPlayer.companion.setInstance(player);
         }

         return player;
      }

      public final void setInstance(SoundPlayer player) {
         SoundPlayer.setInstance(player);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
