/*
 * Robolectric tests that the settings screen's switches, rows and effect strength bar write their
 * values into AppHelper. They also check that the scrolling notice appears only when scrolling is
 * turned on.
 */
package com.fenrabex.mynameparallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchesRowsAndStrengthBarStoreTheirValues() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat doubleTap = activity.findViewById(R.id.switchDoubleTap);
        // Double tap starts on, so the row click below turns it off.
        assertTrue(doubleTap.isChecked());

        // Battery saver, zoom out and double tap are changed by clicking their rows, the others by
        // setting their switches directly. Each route is checked to store its value.
        activity.findViewById(R.id.llBatterySaver).performClick();
        ((SwitchCompat) activity.findViewById(R.id.switchInvertAxis)).setChecked(true);
        activity.findViewById(R.id.llZoomOut).performClick();
        ((SwitchCompat) activity.findViewById(R.id.switchAutoMove)).setChecked(true);
        activity.findViewById(R.id.llDoubleTap).performClick();
        assertTrue(AppHelper.isBatterySaver());
        assertTrue(AppHelper.isInvertAxis());
        assertTrue(AppHelper.isZoomOut());
        assertTrue(AppHelper.isAutoMove());
        assertFalse(AppHelper.isDoubleTap());

        ((SeekBar) activity.findViewById(R.id.sbEffectStrength)).setProgress(50);
        // Progress 50 is stored as it is. getEffectStrengthPer is expected to give 22, and the
        // label shows the raw progress as 50%.
        assertEquals(50, AppHelper.getEffectStrength());
        assertEquals(22, AppHelper.getEffectStrengthPer());
        assertEquals("50%", ((TextView) activity.findViewById(R.id.tvEffectStrength)).getText().toString());
    }

    @Test
    public void scrollingToastShowsOnlyWhenTurnedOn() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.llScrolling).performClick();
        assertTrue(AppHelper.isScrolling());
        assertEquals("Works only on launchers supporting scrolling wallpapers.", ShadowToast.getTextOfLatestToast());

        // Clearing the toast record lets the null check below show that turning scrolling off
        // brings no notice.
        ShadowToast.reset();
        ((SwitchCompat) activity.findViewById(R.id.switchScrolling)).setChecked(false);
        assertFalse(AppHelper.isScrolling());
        assertNull(ShadowToast.getLatestToast());
    }
}
