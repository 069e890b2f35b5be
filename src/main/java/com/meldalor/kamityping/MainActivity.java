/*
 * Runs the home screen: it shows a background chosen by the miko setting and the orientation,
 * steps through language ids with the next and previous buttons, and opens the game and settings
 * screens. onCreate runs one-time setup only on a fresh start and then wires the buttons in
 * setupViews, which ends with refreshUi. Every language change passes through refreshUi, which
 * relabels the start button, clears the kotodama flag and the saved round, and reloads the words
 * and the score cache. Settings is opened with request code 9, and the background is redrawn only
 * when its result reports a miko switch change.
 */
package com.meldalor.kamityping;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.meldalor.kamityping.kami.KamiLoader;
import com.meldalor.kamityping.kami.KamiUtil;
import com.meldalor.kamityping.kami.KotodamaPrefs;
import com.meldalor.kamityping.kami.EncryptedStorage;
import com.meldalor.kamityping.kami.ScoreManager;
import com.meldalor.kamityping.kami.Settings;
import com.meldalor.kamityping.kami.SoundPlayer;
import com.meldalor.kamityping.kami.PlayerProfile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class MainActivity extends AppCompatActivity {
    private PlayerProfile profile = new PlayerProfile();
    private KamiLoader wordLoader = KamiLoader.Companion.getInstance();
    /**
     * Views looked up by id; findCachedView fills this map on the first successful lookup.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    private final void updateBackground() {
        int drawableId;
        if (Settings.instance.isMikoEnabled()) {
            // With miko on, landscape and portrait use separate drawables. With miko off, one
            // image serves both orientations.
            drawableId = isLandscape() ? R.drawable.background_landscape : R.drawable.background;
        } else {
            drawableId = R.drawable.jinjya;
        }
        ((ImageView) findCachedView(R.id.background)).setImageResource(drawableId);
    }

    private final void reloadWords() {
        this.wordLoader.loadWords(Settings.instance.getLanguageId());
        // The score cache is cleared after the new word list loads, so scores cached for the
        // previous language are dropped once the new words are in place.
        ScoreManager.Companion.getInstance().clearCache();
    }

    private final void refreshUi() {
        ((Button) findCachedView(R.id.startButton)).setText(KamiUtil.getLanguageName(Settings.instance.getLanguageId()));
        // Each refresh resets the kotodama flag and drops the saved round.
        new KotodamaPrefs().setKotodamaUsed(false);
        MyApplication myApplication = MyApplication.Companion.getInstance();
        if (myApplication != null) {
            myApplication.setSavedRound(null);
        }
        reloadWords();
    }

    private final void cycleLanguage(boolean toRight) {
        int languageId;
        int currentId = Settings.instance.getLanguageId();
        if (toRight) {
            // Going right steps through ids in the order 0, 1, 3, 2, 7, 6, 5, 4 and back to 0. Any
            // other id, and 4 itself, maps to 0.
            languageId = currentId != 0 ? currentId != 1 ? currentId != 2 ? currentId != 3 ? currentId != 5 ? currentId != 6 ? currentId != 7 ? 0 : 6 : 5 : 4 : 2 : 7 : 3 : 1;
        } else {
            // Going left walks the same cycle backwards (0 to 4, 4 to 5, and so on until 1 to 0),
            // so next followed by previous returns to the start. Unknown ids also fall to 0.
            switch (currentId) {
                case 0:
                    languageId = 4;
                    break;
                case 1:
                default:
                    languageId = 0;
                    break;
                case 2:
                    languageId = 3;
                    break;
                case 3:
                    languageId = 1;
                    break;
                case 4:
                    languageId = 5;
                    break;
                case 5:
                    languageId = 6;
                    break;
                case 6:
                    languageId = 7;
                    break;
                case 7:
                    languageId = 2;
                    break;
            }
        }
        Settings.instance.setLanguageId(languageId);
        refreshUi();
    }

    private static final void onStartClicked(MainActivity mainActivity, View view) {
        // The button stays disabled for 700 ms, so rapid repeated taps cannot open several game
        // screens.
        view.setEnabled(false);
        // A Handler built without a looper posts to the current thread's looper, which here is the
        // main thread that delivered the click.
        new Handler().postDelayed(() -> {
            reenableView(view);
        }, 700L);
        mainActivity.startActivity(new Intent(mainActivity.getApplication(), GameActivity.class));
        SoundPlayer.instance.playKokaon(mainActivity);
    }

    private static final void reenableView(View view) {
        view.setEnabled(true);
    }

    private static final void onNextClicked(MainActivity mainActivity, View view) {
        mainActivity.cycleLanguage(true);
    }

    private static final void onPrevClicked(MainActivity mainActivity, View view) {
        mainActivity.cycleLanguage(false);
    }

    private static final void onSettingsClicked(MainActivity mainActivity, View view) {
        SoundPlayer.instance.playKokaon(mainActivity);
        mainActivity.startActivityForResult(new Intent(mainActivity.getApplication(), SettingActivity.class), 9);
    }

    /**
     * Returns the cached view or looks it up. A missing view returns null and is not cached, so
     * later calls search for it again.
     */
    public View findCachedView(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View cachedView = map.get(Integer.valueOf(viewId));
        if (cachedView == null) {
            View foundView = findViewById(viewId);
            if (foundView == null) {
                return null;
            }
            map.put(Integer.valueOf(viewId), foundView);
            return foundView;
        }
        return cachedView;
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Stores the app version, the platform and the device locale language in encrypted storage,
     * requests the player's unique id and prepares the ranking. onCreate calls it only when there
     * is no saved state.
     */
    public final void setupOnce() {
        Log.d("applog", "oncedSetup一度だけ実行する");
        EncryptedStorage storage = EncryptedStorage.companion.getOrCreateInstance();
        String language = Locale.getDefault().getLanguage();
        Log.d("Applog", storage.readFileEncrypted());
        storage.putValue("versionCode", String.valueOf(65));
        storage.putValue("versionName", "1.9.3");
        storage.putValue("device", "Android");
        storage.putValue("localeLanguage", language);
        this.profile.getUniqueId();
        ScoreManager.Companion.getInstance().initRanking();
    }

    public final void setupViews() {
        updateBackground();
        findCachedView(R.id.startButton).setOnClickListener(view -> {
            onStartClicked(this, view);
        });
        findCachedView(R.id.nextButton).setOnClickListener(view -> {
            onNextClicked(this, view);
        });
        findCachedView(R.id.prevButton).setOnClickListener(view -> {
            onPrevClicked(this, view);
        });
        findCachedView(R.id.settingsButton).setOnClickListener(view -> {
            onSettingsClicked(this, view);
        });
        // setupViews runs on every creation, so this call also resets the kotodama flag and the
        // saved round each time the screen is rebuilt.
        refreshUi();
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) findCachedView(R.id.adView)).loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9 is the request code used when opening SettingActivity; results for any other request
        // are ignored.
        if (requestCode != 9) {
            return;
        }
        // Both RESULT_OK and RESULT_CANCELED are accepted, so the extra decides whether to act.
        // SettingActivity sets the extra only when the miko switch was touched.
        if ((resultCode == RESULT_OK || resultCode == RESULT_CANCELED) && data != null && data.getBooleanExtra("changed_miko_switch", false)) {
            updateBackground();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because findCachedView searches it.
        setContentView(R.layout.activity_main);
        // A null bundle means a fresh start rather than a recreation such as after rotation, so
        // one-time setup is skipped when the activity is recreated.
        if (savedInstanceState == null) {
            setupOnce();
        }
        setupViews();
    }
}
