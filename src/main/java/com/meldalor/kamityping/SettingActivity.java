/*
 * Runs the settings screen, with three switches for miko, sound and click sound, and buttons to
 * open a site, share, ask for a review and go back. Each switch writes straight to
 * Settings.instance, so a change takes effect without a separate save step. Leaving by the back
 * button or the Back key runs finishWithResult, which clears the saved round and tells
 * MainActivity whether the miko switch changed.
 */
package com.meldalor.kamityping;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.meldalor.kamityping.kami.Settings;
import com.meldalor.kamityping.kami.SoundPlayer;

import app.common.util.AppUtil;
import app.review.ReviewPrompt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SettingActivity extends AppCompatActivity {
    /**
     * Becomes true when the miko switch listener fires and stays true even if the switch is turned
     * back, so the caller may redraw without a real change.
     */
    private boolean changed;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    private final void finishWithResult() {
        SoundPlayer.instance.playKokaon(this);
        MyApplication myApplication = MyApplication.Companion.getInstance();
        if (myApplication != null) {
            myApplication.setSavedRound(null);
        }
        // When no result is set, the caller receives RESULT_CANCELED with no intent, which
        // MainActivity treats as no change.
        if (this.changed) {
            Intent intent = new Intent();
            intent.putExtra("changed_miko_switch", true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private final void bindViews() {
        Switch mikoSwitch = (Switch) findCachedView(R.id.mikoSwitch);
        Settings settings = Settings.instance;
        // The switches get their current values before any listener is attached, so these
        // setChecked calls do not mark the screen as changed.
        mikoSwitch.setChecked(settings.isMikoEnabled());
        ((Switch) findCachedView(R.id.soundSwitch)).setChecked(settings.isSoundEnabled());
        ((Switch) findCachedView(R.id.clickSoundSwitch)).setChecked(settings.isClickSoundEnabled());
        ((Switch) findCachedView(R.id.mikoSwitch)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onMikoSwitchChanged(this, compoundButton, isChecked);
        });
        ((Switch) findCachedView(R.id.soundSwitch)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onSoundSwitchChanged(compoundButton, isChecked);
        });
        ((Switch) findCachedView(R.id.clickSoundSwitch)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onClickSoundSwitchChanged(compoundButton, isChecked);
        });
        findCachedView(R.id.openSiteButton).setOnClickListener(view -> {
            onOpenSiteClicked(this, view);
        });
        findCachedView(R.id.shareButton).setOnClickListener(view -> {
            onShareClicked(this, view);
        });
        findCachedView(R.id.feedbackButton).setOnClickListener(view -> {
            onFeedbackClicked(this, view);
        });
        findCachedView(R.id.backButton).setOnClickListener(view -> {
            onBackClicked(this, view);
        });
    }

    private static final void onMikoSwitchChanged(SettingActivity settingActivity, CompoundButton compoundButton, boolean isChecked) {
        Settings.instance.setMikoEnabled(isChecked);
        settingActivity.changed = true;
    }

    private static final void onSoundSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        Settings.instance.setSoundEnabled(isChecked);
    }

    private static final void onClickSoundSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        Settings.instance.setClickSoundEnabled(isChecked);
    }

    private static final void onOpenSiteClicked(SettingActivity settingActivity, View view) {
        AppUtil.openUrl(settingActivity, "https://typing-site.example/kamityping/");
    }

    private static final void onShareClicked(SettingActivity settingActivity, View view) {
        // The shared link comes from a string resource, while the message and hashtags are fixed
        // text.
        String string = settingActivity.getString(R.string.share_sns_url);
        AppUtil.shareText(settingActivity, "タイピングの神様ってアプリおすすめです！", "#kamityping #フリック入力 #フリック練習 #タイピング", string);
    }

    private static final void onFeedbackClicked(SettingActivity settingActivity, View view) {
        ReviewPrompt.instance.showReview(settingActivity);
    }

    private static final void onBackClicked(SettingActivity settingActivity, View view) {
        settingActivity.finishWithResult();
    }

    /**
     * Works like the MainActivity cache: found views are kept, and missing ones return null and
     * are searched for again on the next call.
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back goes through finishWithResult so the miko result is still delivered, and the event
        // is consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            // Key-up events and all other keys keep the default handling; only the Back press
            // itself triggers finishWithResult.
            return super.dispatchKeyEvent(event);
        }
        finishWithResult();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before bindViews looks up the switches and buttons.
        setContentView(R.layout.activity_setting);
        bindViews();
    }
}
