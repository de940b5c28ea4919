/*
 * Settings screen that shows and edits the wallpaper options kept behind AppHelper's static
 * getters and setters. onCreate loads a banner ad, creates an AppHelper with this activity, and
 * fills six switches and a seek bar from the stored values. Only then does it attach listeners, so
 * filling them writes nothing back. Tapping a row flips its switch, and the switch's change
 * listener is the single place that saves a boolean. Moving the seek bar stores its raw progress
 * and a value derived through AppHelper.lerp, and updates the percent label.
 */
package com.fenrabex.mynameparallaxwallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

public class SettingActivity extends AppCompatActivity {

    SeekBar effectStrengthBar;
    TextView effectStrengthText;
    /**
     * Each row layout pairs with the switch of the same name on the next line; a tap anywhere on
     * the row flips that switch.
     */
    LinearLayout batterySaverLayout, scrollingLayout, invertAxisLayout, zoomOutLayout, autoMoveLayout, doubleTapLayout;
    SwitchCompat batterySaverSwitch, scrollingSwitch, invertAxisSwitch, zoomOutSwitch, autoMoveSwitch, doubleTapSwitch;
    ImageView backButton;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The ads SDK is initialised with the app id from string resources before the banner on
        // the next lines requests an ad.
        MobileAds.initialize(this, getString(R.string.shining_app_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The AppHelper is created with this activity here, ahead of the static getter calls
        // below.
        new AppHelper(this);
        backButton = findViewById(R.id.ivBack);
        batterySaverLayout = findViewById(R.id.llBatterySaver);
        batterySaverSwitch = findViewById(R.id.switchBatterySaver);
        scrollingLayout = findViewById(R.id.llScrolling);
        scrollingSwitch = findViewById(R.id.switchScrolling);
        invertAxisLayout = findViewById(R.id.llInvertAxis);
        invertAxisSwitch = findViewById(R.id.switchInvertAxis);
        zoomOutLayout = findViewById(R.id.llZoomOut);
        zoomOutSwitch = findViewById(R.id.switchZoomOut);
        autoMoveLayout = findViewById(R.id.llAutoMove);
        autoMoveSwitch = findViewById(R.id.switchAutoMove);
        doubleTapLayout = findViewById(R.id.llDoubleTap);
        doubleTapSwitch = findViewById(R.id.switchDoubleTap);
        effectStrengthBar = findViewById(R.id.sbEffectStrength);
        effectStrengthText = findViewById(R.id.tvEffectStrength);
        // States are set before any listener exists, so these calls fire no change listener and
        // nothing is written back to AppHelper.
        batterySaverSwitch.setChecked(AppHelper.isBatterySaver());
        scrollingSwitch.setChecked(AppHelper.isScrolling());
        invertAxisSwitch.setChecked(AppHelper.isInvertAxis());
        zoomOutSwitch.setChecked(AppHelper.isZoomOut());
        autoMoveSwitch.setChecked(AppHelper.isAutoMove());
        doubleTapSwitch.setChecked(AppHelper.isDoubleTap());
        effectStrengthBar.setProgress(AppHelper.getEffectStrength());
        effectStrengthText.setText(AppHelper.getEffectStrength() + "%");
        backButton.setOnClickListener(createClickListener());
        batterySaverLayout.setOnClickListener(createClickListener());
        scrollingLayout.setOnClickListener(createClickListener());
        invertAxisLayout.setOnClickListener(createClickListener());
        zoomOutLayout.setOnClickListener(createClickListener());
        autoMoveLayout.setOnClickListener(createClickListener());
        doubleTapLayout.setOnClickListener(createClickListener());
        batterySaverSwitch.setOnCheckedChangeListener(createCheckedListener());
        scrollingSwitch.setOnCheckedChangeListener(createCheckedListener());
        invertAxisSwitch.setOnCheckedChangeListener(createCheckedListener());
        autoMoveSwitch.setOnCheckedChangeListener(createCheckedListener());
        zoomOutSwitch.setOnCheckedChangeListener(createCheckedListener());
        doubleTapSwitch.setOnCheckedChangeListener(createCheckedListener());
        effectStrengthBar.setOnSeekBarChangeListener(createSeekBarListener());

    }

    /**
     * Returns a listener that compares the clicked view by identity. The back arrow behaves like
     * the system back key, and each row inverts its switch. Nothing is saved here; setChecked with
     * a changed value fires the checked listener, which saves it. Clicks from any other view fall
     * through and do nothing.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == backButton) {
                    onBackPressed();
                } else if (view == batterySaverLayout) {
                    batterySaverSwitch.setChecked(!batterySaverSwitch.isChecked());
                } else if (view == scrollingLayout) {
                    scrollingSwitch.setChecked(!scrollingSwitch.isChecked());
                } else if (view == invertAxisLayout) {
                    invertAxisSwitch.setChecked(!invertAxisSwitch.isChecked());
                } else if (view == zoomOutLayout) {
                    zoomOutSwitch.setChecked(!zoomOutSwitch.isChecked());
                } else if (view == autoMoveLayout) {
                    autoMoveSwitch.setChecked(!autoMoveSwitch.isChecked());
                } else if (view == doubleTapLayout) {
                    doubleTapSwitch.setChecked(!doubleTapSwitch.isChecked());
                }
            }
        };
    }

    /**
     * Returns a listener that matches the source against the six switch fields and passes that
     * switch's current state, which equals b, to the matching AppHelper setter. It runs both for
     * direct taps on a switch and for row taps that call setChecked.
     */
    private CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton == batterySaverSwitch) {
                    AppHelper.setBatterySaver(batterySaverSwitch.isChecked());
                } else if (compoundButton == scrollingSwitch) {
                    AppHelper.setScrolling(scrollingSwitch.isChecked());
                    // The hint toast appears only when scrolling is turned on, not when it is
                    // turned off.
                    if (scrollingSwitch.isChecked()) {
                        Toast.makeText(SettingActivity.this, "Works only on launchers supporting scrolling wallpapers.", Toast.LENGTH_SHORT).show();
                    }
                } else if (compoundButton == invertAxisSwitch) {
                    AppHelper.setInvertAxis(invertAxisSwitch.isChecked());
                } else if (compoundButton == zoomOutSwitch) {
                    AppHelper.setZoomOut(zoomOutSwitch.isChecked());
                } else if (compoundButton == autoMoveSwitch) {
                    AppHelper.setAutoMove(autoMoveSwitch.isChecked());
                } else if (compoundButton == doubleTapSwitch) {
                    AppHelper.setDoubleTap(doubleTapSwitch.isChecked());
                }
            }
        };
    }

    /**
     * Returns a listener that acts only on progress changes. The fromUser flag b is ignored, so
     * setProgress calls made after the listener is attached are stored too.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (seekBar == effectStrengthBar) {
                    AppHelper.setEffectStrength(i);
                    // The derived value comes from AppHelper.lerp with the fixed arguments 100, 35
                    // and 10 around the progress; the cast drops any fractional part before it is
                    // stored.
                    int value = (int) AppHelper.lerp(100, i, 35.0f, 10.0f);
                    AppHelper.setEffectStrengthPer(value);
                    // The label shows the raw progress i, not the derived value just stored.
                    effectStrengthText.setText(i + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }

}
