/*
 * Robolectric tests for the layer editing screens: the fixed-ratio crop box, rotate and flip, the
 * freehand outline cut, the erase stroke, and the adjust preview's drag and pinch. Screens take
 * and hand on bitmaps through static fields such as sourceBitmap and resultBitmap. Each test
 * therefore assigns the input field before building its activity and reads the next screen's field
 * afterwards. touch sends one-finger events and two builds two-finger ones. freehand, await and
 * crop drive the freehand screen, whose cut finishes in background work.
 */
package com.fenrabex.mynameparallaxwallpaper;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.fenrabex.mynameparallaxwallpaper.crop.CropLayer;
import com.fenrabex.mynameparallaxwallpaper.freehand.CropState;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LayerToolsTest {

    @Before
    public void setUp() {
        new AppHelper(RuntimeEnvironment.getApplication());
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void cropBoxKeepsTheRatioInsideTheImage() {
        CropLayer crop = new CropLayer(RuntimeEnvironment.getApplication(), null);
        crop.setImageBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        // A 1 : 1280/720 ratio, about 1 : 1.78, is taller than wide. On the 1000x1000 image the
        // largest box is therefore full height and 1000 * 720 / 1280 = 562.5 wide, read back as
        // 563.
        crop.setAspectRatio(1, 1280 / 720f);
        crop.setFixedAspectRatio(true);
        Bitmap out = crop.getCroppedImage();
        assertEquals(563, out.getWidth());
        assertEquals(1000, out.getHeight());

        // Shown at half size: a drag inside moves the box only as far as the image's edge.
        crop.layout(0, 0, 500, 500);
        // At 500x500 each view pixel covers two image pixels, so this 400 px drag asks for an 800
        // px move. That is more than the 437 px of room a 563-wide box can have.
        touch(crop, ACTION_DOWN, 250, 250);
        touch(crop, ACTION_MOVE, 650, 250);
        touch(crop, ACTION_UP, 650, 250);
        // The bottom-right corner, dragged in, shrinks the box at the ratio about the top-left.
        touch(crop, ACTION_DOWN, 500, 500);
        // Moving the corner from view (500, 500) to (300, 300) puts it at image (600, 600). A
        // 600-high box at the ratio is 600 * 720 / 1280 = 337.5 wide, read back as 338.
        touch(crop, ACTION_MOVE, 300, 300);
        out = crop.getCroppedImage();
        assertEquals(338, out.getWidth());
        assertEquals(600, out.getHeight());
    }

    @Test
    public void flipAndRotateTurnTheCropSource() {
        CropLayerActivity.sourceBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        CropLayerActivity activity = Robolectric.buildActivity(CropLayerActivity.class).setup().get();
        Bitmap before = CropLayerActivity.sourceBitmap;
        activity.findViewById(R.id.ivRotate).performClick();
        assertEquals(before.getWidth(), CropLayerActivity.sourceBitmap.getHeight());
        assertEquals(before.getHeight(), CropLayerActivity.sourceBitmap.getWidth());
        before = CropLayerActivity.sourceBitmap;
        activity.findViewById(R.id.ivFlip).performClick();
        // Flip is only checked to replace the bitmap object; its size and pixels are not compared.
        assertNotSame(before, CropLayerActivity.sourceBitmap);
    }

    static FreeHandCropActivity freehand(Bitmap source) {
        FreeHandCropActivity.sourceBitmap = source;
        FreeHandCropActivity activity = Robolectric.buildActivity(FreeHandCropActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /** Waits for the activity's background task to start the next screen. */
    static Intent await(Activity activity) throws InterruptedException {
        Intent next = null;
        // Polls up to 300 times, 10 ms apart, for about 3 s in all, running the main looper each
        // round so that what the background work posts gets delivered. Returns null if no screen
        // started in that time.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    static Intent crop(FreeHandCropActivity activity) throws InterruptedException {
        activity.findViewById(R.id.ivDone).performClick();
        return await(activity);
    }

    @Test
    public void freehandOutlineCutsOutItsBoundsAndNarrowOnesKeepTheImage() throws Exception {
        FreeHandCropActivity activity = freehand(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        // The image lies unmoved under the surface the finger draws on, so the outline's pixels
        // are the image's (fit-centre would shift its 242x364 fit 39 px right).
        assertTrue(((ImageView) activity.findViewById(R.id.imgCrop)).getImageMatrix().isIdentity());
        // The stroke runs (50, 60) to (150, 60) to (150, 260) and lifts at (50, 260), a rectangle
        // outline in image pixels.
        touch(activity.drawView, ACTION_DOWN, 50, 60);
        touch(activity.drawView, ACTION_MOVE, 150, 60);
        touch(activity.drawView, ACTION_MOVE, 150, 260);
        touch(activity.drawView, ACTION_UP, 50, 260);
        assertEquals(1, CropState.paths.size());
        assertArrayEquals(new int[]{50, 60, 150, 260}, new int[]{CropState.minX, CropState.minY, CropState.maxX, CropState.maxY});

        assertEquals(EraseLayerActivity.class.getName(), crop(activity).getComponent().getClassName());
        // The cut is the outline's bounds: 150 - 50 = 100 wide and 260 - 60 = 200 high.
        assertEquals(100, EraseLayerActivity.sourceBitmap.getWidth());
        assertEquals(200, EraseLayerActivity.sourceBitmap.getHeight());

        // A retry starts a fresh outline; one no wider than 5px falls back to the whole image.
        assertEquals(0, CropState.paths.size());
        // This stroke spans x 100..103, only 3 px wide, although it is 180 px high.
        touch(activity.drawView, ACTION_DOWN, 100, 20);
        touch(activity.drawView, ACTION_MOVE, 103, 200);
        touch(activity.drawView, ACTION_UP, 100, 200);
        // minY 20 rather than the earlier 60 shows the bounds were reset along with the paths.
        assertEquals(20, CropState.minY);
        crop(activity);
        assertSame(FreeHandCropActivity.sourceBitmap, EraseLayerActivity.sourceBitmap);

        // So does a flat stroke, wide but with no height.
        EraseLayerActivity.sourceBitmap = null;
        // EraseLayerActivity.sourceBitmap was cleared above, so the check below passes only if
        // this crop sets it again. The stroke stays at y 100 across x 20..180.
        touch(activity.drawView, ACTION_DOWN, 20, 100);
        touch(activity.drawView, ACTION_MOVE, 180, 100);
        touch(activity.drawView, ACTION_UP, 180, 100);
        crop(activity);
        assertSame(FreeHandCropActivity.sourceBitmap, EraseLayerActivity.sourceBitmap);
    }

    @Test
    public void eraseRubsAlongTheMappedPathOnACopy() {
        Bitmap source = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        EraseLayerActivity.sourceBitmap = source;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraseLayerActivity.class).putExtra("isFromMiddle", true);
        EraseLayerActivity activity = Robolectric.buildActivity(EraseLayerActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.ivErase);
        touch(image, ACTION_DOWN, 100, 50);
        touch(image, ACTION_MOVE, 160, 300);
        touch(image, ACTION_UP, 160, 300);

        Matrix inverse = new Matrix();
        // The inverted image matrix maps the touched view points back into bitmap space, the space
        // erasePath is compared in.
        image.getImageMatrix().invert(inverse);
        float[] ends = {100, 50, 160, 300};
        inverse.mapPoints(ends);
        RectF bounds = new RectF();
        activity.erasePath.computeBounds(bounds, true);
        // The second end lies right of and below the first, and the mapped ends are used directly
        // as left, top, right, bottom. That order holds only while the image matrix neither
        // mirrors nor rotates.
        assertEquals(new RectF(ends[0], ends[1], ends[2], ends[3]), bounds);

        activity.findViewById(R.id.ivDone).performClick();
        assertNotSame(source, AdjustLayerActivity.resultBitmap);
        assertTrue(AdjustLayerActivity.resultBitmap.isMutable());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isFromMiddle", false));
    }

    @Test
    public void adjustDragsAndPinchZoomsThePreview() {
        AdjustLayerActivity.resultBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        AdjustLayerActivity activity = Robolectric.buildActivity(AdjustLayerActivity.class).setup().get();
        ImageView preview = activity.findViewById(R.id.iv1);
        // A one-finger drag of (30, 50) is expected to become exactly the matrix translation.
        touch(preview, ACTION_DOWN, 100, 100);
        touch(preview, ACTION_MOVE, 130, 150);
        touch(preview, ACTION_UP, 130, 150);
        float[] v = new float[9];
        preview.getImageMatrix().getValues(v);
        assertEquals(30f, v[Matrix.MTRANS_X], 0.01f);
        assertEquals(50f, v[Matrix.MTRANS_Y], 0.01f);

        // A new down starts the pinch. Fingers at x 100 and 200 are 100 apart; moving them to 50
        // and 250 makes them 200 apart, a scale of 2.
        touch(preview, ACTION_DOWN, 100, 100);
        preview.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        preview.dispatchTouchEvent(two(ACTION_MOVE, 50, 250));
        preview.getImageMatrix().getValues(v);
        // Scaling by 2 about x 150 turns the earlier translation of 30 into 2 * 30 + 150 * (1 - 2)
        // = -90.
        assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
        // Scaled twice about the fingers' midpoint (150, 100).
        assertEquals(-90f, v[Matrix.MTRANS_X], 0.01f);
    }

    static MotionEvent two(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer ids are 0 and 1 and both fingers sit at y 100, so their distance is just the gap
        // between x0 and x1.
        props[1].id = 1;
        coords[0].x = x0;
        coords[1].x = x1;
        coords[0].y = coords[1].y = 100;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
