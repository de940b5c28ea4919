/*
 * Tests LayerPaths, which draws up to four layer images (bottom, middle, top, effect) named by
 * static paths, and shifts each layer by tilt. The static paths, the changed flag and the base
 * pitch and roll outlive a test, so reset clears them before each one. One test checks that a
 * frame loads the set layers only while changed is true. Another checks the tilt offset
 * arithmetic, scaled by depth and sensitivity and applied only between resume and pause. The last
 * drives AddEditWallpaperActivity's rotation-vector listener, which takes its first reading as the
 * rest and unregisters on destroy.
 */
package com.fenrabex.mynameparallaxwallpaper.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.fenrabex.mynameparallaxwallpaper.AddEditWallpaperActivity;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayerPathsTest {
    /**
     * The application context, which both LayerPaths and AppHelper use.
     */
    Context context = RuntimeEnvironment.getApplication();
    int frames;

    @Before
    public void reset() {
        new AppHelper(context);
        LayerPaths.bottomPath = LayerPaths.middlePath = LayerPaths.topPath = LayerPaths.effectPath = null;
        LayerPaths.changed = false;
        LayerPaths.basePitch = LayerPaths.baseRoll = 0;
    }

    /**
     * Writes a blank 8 by 16 PNG with ImageIO. Type 2 is BufferedImage.TYPE_INT_ARGB. The method
     * returns the absolute path the layers are set to.
     */
    public static String png(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 16, 2), "png", f);
        return f.getAbsolutePath();
    }

    @Test
    public void drawFrameLoadsTheSetLayersOnlyWhenChanged() throws Exception {
        // The callback counts the frames LayerPaths requests.
        LayerPaths r = new LayerPaths(context, () -> frames++);
        // The surface callbacks get null arguments, and the size is set before any frame is drawn.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 100, 200);
        LayerPaths.bottomPath = png(context.getFilesDir(), "b.png");
        LayerPaths.effectPath = png(context.getFilesDir(), "e.png");
        // Only bottom (index 0) and effect (index 3) have paths, so only those two load, and the
        // frame clears changed.
        r.onDrawFrame(null);
        assertArrayEquals(new boolean[]{true, false, false, true}, r.loaded);
        assertFalse(LayerPaths.changed);

        // With changed false, clearing a path leaves the loaded layer in place. Only the next
        // frame with changed true drops it.
        LayerPaths.bottomPath = null;
        r.onDrawFrame(null);
        assertEquals(true, r.loaded[0]);
        LayerPaths.changed = true;
        r.onDrawFrame(null);
        assertArrayEquals(new boolean[]{false, false, false, true}, r.loaded);
        // release frees the effect layer as well.
        r.release();
        assertFalse(r.loaded[3]);
    }

    @Test
    public void tiltShiftsLayersByDepthAndSensitivityOnlyWhileResumed() {
        LayerPaths r = new LayerPaths(context, () -> frames++);
        // The rest is pitch 1 and roll 2, so a tilt of (6, 12) is 5 and 10 degrees away from it.
        r.setDepth(20);
        r.setSensitivity(10);
        LayerPaths.basePitch = 1;
        LayerPaths.baseRoll = 2;
        // Before resume, the tilt neither moves layers nor requests frames.
        r.onTilt(6, 12);
        assertEquals(0, frames);
        assertArrayEquals(new float[]{0, 0}, r.offsets[0], 0);

        r.resume();
        r.onTilt(6, 12);
        // Two frame requests are counted across resume and the tilt. Each layer's offset is roll
        // then pitch: layer 0 uses 0.02, giving 10 times 0.02 and 5 times 0.02.
        assertEquals(2, frames);
        // 20 * (layer + 1) / (10 * 100) of the tilt: 10 and 5 degrees from the rest.
        assertArrayEquals(new float[]{0.2f, 0.1f}, r.offsets[0], 1e-5f);
        // Layer 2 uses 20 * 3 / 1000 = 0.06, and layer 3 uses 0.08.
        assertArrayEquals(new float[]{0.6f, 0.3f}, r.offsets[2], 1e-5f);
        assertArrayEquals(new float[]{0.8f, 0.4f}, r.offsets[3], 1e-5f);
        // After pause, tilts leave the offsets where they were.
        r.pause();
        r.onTilt(30, 30);
        assertArrayEquals(new float[]{0.2f, 0.1f}, r.offsets[0], 1e-5f);
    }

    @Test
    public void sensorReadingsInTheEditorSetTheRestThenShiftNearerLayersFurther() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager ssm = shadowOf(sm);
        // The editor needs a rotation vector sensor to register its listener.
        ssm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        ActivityController<AddEditWallpaperActivity> c = Robolectric.buildActivity(AddEditWallpaperActivity.class).setup();
        AddEditWallpaperActivity activity = c.get();
        // previewRenderer and tiltSensor are private fields of the editor, so ReflectionHelpers
        // reads them.
        LayerPaths r = ReflectionHelpers.getField(activity, "previewRenderer");

        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The first reading becomes the rest, which clears captureBase and leaves the offsets at
        // zero.
        ssm.sendSensorEventToListeners(rotation(sensor, 0f, 0f));
        assertFalse(LayerPaths.captureBase);
        assertArrayEquals(new float[]{0, 0}, r.offsets[2], 1e-5f);
        // Offsets are again roll then pitch: 5.82 times 0.005 and -11.46 times 0.005 for layer 0,
        // and times 0.015 for layer 2.
        ssm.sendSensorEventToListeners(rotation(sensor, 0.1f, 0.05f));
        // Pitch -11.46 and roll 5.82 degrees, times depth 10 * (layer + 1) / (sensitivity 20 * 100).
        assertArrayEquals(new float[]{0.0291f, -0.0573f}, r.offsets[0], 1e-4f);
        assertArrayEquals(new float[]{0.0873f, -0.1720f}, r.offsets[2], 1e-4f);

        // Destroying the editor must unregister its sensor listener.
        c.pause().stop().destroy();
        assertFalse(ssm.hasListener(ReflectionHelpers.getField(activity, "tiltSensor")));

        // A second editor, held at about 30 degrees, takes its first reading as the new rest.
        activity = Robolectric.buildActivity(AddEditWallpaperActivity.class).setup().get();
        r = ReflectionHelpers.getField(activity, "previewRenderer");
        // The old rest was 0, yet the offsets stay zero, so the new editor took this reading as
        // its rest.
        ssm.sendSensorEventToListeners(rotation(sensor, 0.26f, 0f));
        assertArrayEquals(new float[]{0, 0}, r.offsets[2], 1e-5f);
    }

    /**
     * A unit rotation quaternion with w = sqrt(1 - x² - y²). x² + y² must not exceed 1.
     */
    static SensorEvent rotation(Sensor sensor, float x, float y) {
        return SensorEventBuilder.newBuilder(sensor, new float[]{x, y, 0, (float) Math.sqrt(1 - x * x - y * y)}).build();
    }
}
