/*
 * Robolectric tests of the app's start: the splash screen's timed hand-off to home and the home
 * screen's four entries. They also cover the first-start data install and the screen-size capture
 * that launching home performs.
 */
package com.fenrabex.mynameparallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashOpensHomeAfterThreeSecondsOnly() {
        // Frames then advance no clock: only the idling below does.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2950 ms of main-looper time is just under the 3 s delay, so no screen may be started and
        // the splash must stay open.
        ShadowLooper.idleMainLooper(2950, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // 100 ms more takes the clock to 3050 ms, past the delay: home is started and the splash
        // finishes itself.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.btnNameWallpaper, R.id.btnCreate, R.id.btnMyWallpaper, R.id.ivSetting};
        Class<?>[] targets = {WallpaperActivity.class, AddEditWallpaperActivity.class, MyWallpaperActivity.class, SettingActivity.class};
        // ids and targets pair up by index. getNextStartedActivity takes each intent off the
        // queue, so each tap's intent is read on its own.
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(targets[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void firstStartInstallsTheDataOnceAndTakesTheScreenSize() {
        // Starting from 1 lets the check below show that launching home wrote the display's real
        // size into AppHelper.
        AppHelper.screenWidth = 1;
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Point real = new Point();
        home.getWindowManager().getDefaultDisplay().getRealSize(real);
        assertEquals(real.x, AppHelper.screenWidth);
        assertEquals(real.y, AppHelper.screenHeight);

        File dir = AppHelper.myNameDir;
        assertTrue(AppHelper.isDataLoad());
        // The install is expected to give 3 fonts, 3 gradients, an effect and the preview image.
        // For each category in WallpaperActivity.categories it gives items 01 and 02, with four
        // files each.
        assertEquals(3, new File(dir, "font").list().length);
        assertEquals(3, new File(dir, "gradients").list().length);
        assertTrue(new File(dir, "effect/10.webp").exists());
        assertTrue(new File(dir, "preview_image.webp").exists());
        for (String category : new WallpaperActivity().categories) {
            for (String item : new String[]{"01", "02"}) {
                for (String name : new String[]{"a.webp", "b.webp", "thumb.webp", "note.txt"}) {
                    assertTrue(category + item + name, new File(dir, "wallpaper/" + category + "/" + item + "/" + name).exists());
                }
            }
        }
        assertEquals(90, BitmapFactory.decodeFile(dir + "/wallpaper/Baby Shower/01/a.webp").getWidth());

        File deleted = new File(dir, "preview_image.webp");
        assertTrue(deleted.delete());
        // The second launch must not copy the deleted file back, because isDataLoad is already
        // true.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(deleted.exists());
    }
}
