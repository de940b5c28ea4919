/*
 * Tests LiveWallpaperService.LayerEngine under Robolectric. The engine is given a proxy
 * SurfaceHolder whose lockCanvas returns a 72 by 128 bitmap canvas and whose other methods return
 * null, and a shadowed isPreview. setUp resets the AppHelper settings and the
 * ChooserWallpaperSettings statics, because they persist across tests. The tests cover loading the
 * applied layers, reloading them when changed is set, tilt and page offsets, and a preview engine
 * using the chooser's paths while leaving changed set. They also cover visibility starting and
 * stopping the sensor and frames, and the strength, invert, zoom, battery saver, double tap and
 * auto move settings. Setting changes are picked up through onVisibilityChanged(true).
 */
package com.fenrabex.mynameparallaxwallpaper.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveWallpaperServiceTest.ShadowEngine.class)
public class LiveWallpaperServiceTest {

    /** Engine.isPreview() reads the system's connection, which a test engine has none of. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        /**
         * Static so a test can set it before the engine exists. setUp resets it to false.
         */
        static boolean preview;

        @Implementation
        protected boolean isPreview() {
            return preview;
        }
    }

    LiveWallpaperService service;

    @Before
    public void setUp() {
        // Creates the service through its lifecycle, so onCreateEngine can be called on it.
        service = Robolectric.setupService(LiveWallpaperService.class);
        ShadowEngine.preview = false;
        ChooserWallpaperSettings.changed = false;
        ChooserWallpaperSettings.topPath = null;
        AppHelper.setImg1("");
        AppHelper.setImg2("");
        AppHelper.setImg3("");
        AppHelper.setImgEffect("");
        // A stored strength of 20 is the baseline the later tests compare against. A smaller
        // stored value moves the layers more.
        AppHelper.setEffectStrengthPer(20);
        AppHelper.setInvertAxis(false);
        AppHelper.setZoomOut(false);
        AppHelper.setAutoMove(false);
        AppHelper.setDoubleTap(true);
        AppHelper.setBatterySaver(false);
        AppHelper.setScrolling(false);
    }

    /**
     * Writes a blank ARGB PNG of the given size into myNameDir and returns its absolute path.
     */
    String png(String name, int w, int h) throws Exception {
        AppHelper.myNameDir.mkdirs();
        File f = new File(AppHelper.myNameDir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    LiveWallpaperService.LayerEngine engine() {
        // The engine draws into the returned 72 by 128 canvas, since lockCanvas is the only proxy
        // method that returns something.
        LiveWallpaperService.LayerEngine e = (LiveWallpaperService.LayerEngine) service.onCreateEngine();
        Canvas canvas = new Canvas(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        e.onCreate((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("lockCanvas") ? canvas : null));
        return e;
    }

    @Test
    public void appliedLayersLoadAgainWhenChangedAndMoveWithTiltAndPages() throws Exception {
        // A name wallpaper as AddTextWallpaperActivity stores it: three layers, no effect.
        String a = png("a.png", 40, 60), b = png("b.png", 30, 50), c = png("c.png", 20, 40);
        AppHelper.setImg1(a);
        AppHelper.setImg2(b);
        AppHelper.setImg3(c);
        LiveWallpaperService.LayerEngine e = engine();
        assertArrayEquals(new String[]{a, b, c, ""}, e.paths);
        // Layer sizes follow the files: a.png is 40 wide and c.png is 40 high.
        assertEquals(40, e.layers[0].getWidth());
        assertEquals(40, e.layers[2].getHeight());
        assertNull(e.layers[3]);

        // Then a layered one applied while active: the next frame loads it.
        e.onVisibilityChanged(true);
        String eff = png("eff.png", 10, 10);
        AppHelper.setImg2("");
        AppHelper.setImg3("");
        AppHelper.setImgEffect(eff);
        ChooserWallpaperSettings.changed = true;
        // 20 ms of looper time runs the posted frames. One of them reloads the layers and clears
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(ChooserWallpaperSettings.changed);
        assertArrayEquals(new String[]{a, "", "", eff}, e.paths);
        assertNull(e.layers[1]);
        assertEquals(10, e.layers[3].getWidth());

        // The first reading is the rest; later ones move each layer by the editor's rule.
        e.onTilt(new float[]{5, -3});
        assertArrayEquals(new float[]{0, 0}, e.offsets[3], 0);
        e.onTilt(new float[]{7, 1});
        for (int i = 0; i < 4; i++)
            assertArrayEquals(LayerPaths.layerOffset(i, 2, 4, 10, 20), e.offsets[i], 1e-6f);
        // The effect layer moves further than the bottom one.
        assertTrue(e.offsets[3][0] > e.offsets[0][0]);

        // Page offsets move the layers only with scrolling on.
        float dx = e.offsets[1][0];
        // A page offset of 0.25 is ignored while scrolling is off. After scrolling is turned on
        // and applied, it moves layer 1 to the left.
        e.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        assertEquals(dx, e.offsets[1][0], 0);
        AppHelper.setScrolling(true);
        e.onVisibilityChanged(true);
        e.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        assertTrue(e.offsets[1][0] < dx);
    }

    @Test
    public void previewShowsTheChooserLayersAndLeavesChangedToTheAppliedEngine() throws Exception {
        AppHelper.setImg1(png("old.png", 8, 8));
        String top = png("top.png", 16, 16);
        // The preview uses the chooser's paths rather than the applied old.png, so only top loads
        // and layer 0 stays null.
        ChooserWallpaperSettings.bottomPath = "";
        ChooserWallpaperSettings.middlePath = null;
        ChooserWallpaperSettings.topPath = top;
        ChooserWallpaperSettings.effectPath = "";
        ShadowEngine.preview = true;
        LiveWallpaperService.LayerEngine e = engine();
        assertEquals(top, e.paths[2]);
        assertNull(e.layers[0]);
        // A preview engine leaves changed set so the applied engine can reload.
        ChooserWallpaperSettings.changed = true;
        e.onVisibilityChanged(true);
        assertTrue(ChooserWallpaperSettings.changed);
        assertEquals(top, e.paths[2]);
    }

    @Test
    public void visibilityStartsAndStopsSensorAndFrames() {
        LiveWallpaperService.LayerEngine e = engine();
        // The sensor registers and drawRunner is posted only while the engine is visible. Hiding
        // the engine undoes both.
        assertFalse(e.sensorRegistered);
        e.onVisibilityChanged(true);
        assertTrue(e.sensorRegistered);
        assertTrue(e.handler.hasCallbacks(e.drawRunner));
        e.onVisibilityChanged(false);
        assertFalse(e.sensorRegistered);
        assertFalse(e.handler.hasCallbacks(e.drawRunner));
    }

    @Test
    public void settingsChangeTheEngine() {
        LiveWallpaperService.LayerEngine e = engine();
        e.onVisibilityChanged(true);
        // Rest at (0, 0), then a tilt of (4, 4), gives the baseline offsets.
        e.onTilt(new float[]{0, 0});
        e.onTilt(new float[]{4, 4});
        float[] normal = e.offsets[2].clone();
        long delay = e.frameDelay;
        int rate = e.sensorRate;
        float zoom = e.zoom;

        // Larger strength stores a smaller value: more movement.
        AppHelper.setEffectStrengthPer(10);
        AppHelper.setInvertAxis(true);
        AppHelper.setZoomOut(true);
        AppHelper.setBatterySaver(true);
        e.onVisibilityChanged(false);
        e.onVisibilityChanged(true);
        e.onTilt(new float[]{0, 0});
        e.onTilt(new float[]{4, 4});
        assertEquals(-2 * normal[0], e.offsets[2][0], 1e-6f);
        assertEquals(-2 * normal[1], e.offsets[2][1], 1e-6f);
        // Zooming out lowers the zoom but keeps it at 1 or more.
        assertTrue(e.zoom < zoom && e.zoom >= 1);
        // Battery saver lengthens the frame delay and raises the sensor rate value.
        assertTrue(e.frameDelay > delay);
        assertTrue(e.sensorRate > rate);

        // Double tap makes the current tilt the rest, unless turned off.
        long t = SystemClock.uptimeMillis();
        doubleTap(e, t);
        assertEquals(4, e.restPitch, 0);
        assertArrayEquals(new float[]{0, 0}, e.offsets[2], 0);
        // With double tap off, the same taps after a tilt of 9 leave the rest at 0.
        AppHelper.setDoubleTap(false);
        e.onVisibilityChanged(true);
        e.onTilt(new float[]{0, 0});
        e.onTilt(new float[]{9, 9});
        doubleTap(e, t + 1000);
        assertEquals(0, e.restPitch, 0);

        // Auto move drifts the layers with no tilt.
        AppHelper.setAutoMove(true);
        e.onVisibilityChanged(true);
        e.onTilt(new float[]{0, 0});
        float[] before = e.offsets[1].clone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotEquals(before[0], e.offsets[1][0], 1e-6f);
    }

    /**
     * Two down-and-up pairs at the same point, starting 150 ms apart.
     */
    void doubleTap(LiveWallpaperService.LayerEngine e, long t) {
        e.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        e.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        e.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        e.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
