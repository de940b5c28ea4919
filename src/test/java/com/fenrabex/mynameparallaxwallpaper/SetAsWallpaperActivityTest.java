/*
 * Robolectric test that SetAsWallpaperActivity shows the layer images named by
 * ActiveWallpaperSettings' static paths. It also checks that apply finishes with RESULT_OK and
 * back finishes with RESULT_CANCELED.
 */
package com.fenrabex.mynameparallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenrabex.mynameparallaxwallpaper.wallpaper.ActiveWallpaperSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SetAsWallpaperActivityTest {

    @Test
    public void showsTheNewLayersAndApplyOrBackReturnsTheResult() throws Exception {
        // A real 30x20 PNG in the app's files folder gives the top layer a file to decode, so its
        // width can be checked.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "top.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the top path names a file. The bottom and effect views are expected to end up with
        // no drawable.
        ActiveWallpaperSettings.bottomPath = "";
        ActiveWallpaperSettings.middlePath = null;
        ActiveWallpaperSettings.topPath = f.getAbsolutePath();
        ActiveWallpaperSettings.effectPath = "";

        SetAsWallpaperActivity activity = Robolectric.buildActivity(SetAsWallpaperActivity.class).setup().get();
        // The drawable must hold the decoded file, 30 px wide as written.
        BitmapDrawable top = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivTop)).getDrawable();
        assertEquals(30, top.getBitmap().getWidth());
        assertNull(((ImageView) activity.findViewById(R.id.ivBottom)).getDrawable());
        assertNull(((ImageView) activity.findViewById(R.id.ivEffect)).getDrawable());
        activity.findViewById(R.id.tvApply).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A fresh activity over the same static settings, because the first one has already
        // finished.
        activity = Robolectric.buildActivity(SetAsWallpaperActivity.class).setup().get();
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
