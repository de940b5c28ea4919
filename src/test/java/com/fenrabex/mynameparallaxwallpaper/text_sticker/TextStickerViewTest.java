/*
 * Tests the text sticker views under Robolectric on a 1000 by 1600 dp mdpi screen, where one dp is
 * one pixel. The tests cover TextAutoResized's search for the largest fitting text size,
 * OutlineView keeping strongly curved text within its bounds, and TextStickerView's drag, rotate
 * and resize handles with their limits. They also cover when the close button shows. The listener
 * appends each callback's name to calls, so a test can assert which callbacks ran and in what
 * order. Touches and looper idling use helpers from AddTextWallpaperActivityTest.
 */
package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import static com.fenrabex.mynameparallaxwallpaper.AddTextWallpaperActivityTest.idle;
import static com.fenrabex.mynameparallaxwallpaper.AddTextWallpaperActivityTest.touch;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1600dp-mdpi")
public class TextStickerViewTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and an empty
     * calls.
     */
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    StringBuilder calls = new StringBuilder();
    /**
     * Records only which callbacks ran. The view argument is ignored.
     */
    TextStickerView.TextStickerListener listener = new TextStickerView.TextStickerListener() {
        public void onEdit(TextStickerView v) { calls.append("edit "); }
        public void onRemove(TextStickerView v) { calls.append("remove "); }
        public void onSelect(TextStickerView v) { calls.append("select "); }
    };

    @Test
    public void textTakesTheLargestSizeThatFitsItsBox() {
        TextAutoResized tv = new TextAutoResized(a);
        tv.setText("Name");
        // fitsAtSize returns -1 when the text fits the rectangle at that size and 1 when it does
        // not. A width of 3 is too narrow at size 20.
        assertEquals(-1, new TextSizeFitter(tv).fitsAtSize(20, new RectF(0, 0, 400, 300)));
        assertEquals(1, new TextSizeFitter(tv).fitsAtSize(20, new RectF(0, 0, 3, 300)));

        // Legacy graphics measure no glyph sizes: here a text fits while size * length <= width.
        int[] searches = {0};
        // ++searches[0] > 0 is always true and only counts calls. A size fits while size times the
        // text length is at most rect.right.
        tv.sizeTester = (size, rect) -> ++searches[0] > 0 && size * tv.getText().length() <= rect.right ? -1 : 1;
        // 4000 lies far above any size that fits, so the sizes asserted below come from the
        // search.
        tv.setTextSize(4000);
        tv.setPadding(10, 0, 10, 0);
        // The padding leaves 380 px of width. "Name" fits up to 380 / 4 = 95 and "Names" up to 380
        // / 5 = 76. The 31-character text would allow about 12, yet 20 is expected, so the search
        // stops there.
        tv.layout(0, 0, 400, 300);
        assertEquals(95, (int) tv.getTextSize());
        tv.setText("Names");
        assertEquals(76, (int) tv.getTextSize());
        tv.setText("A name far too long for its box");
        assertEquals(20, (int) tv.getTextSize());
        // Setting "Name" again gives 95 with no new sizeTester calls, so the size already found
        // for that text is reused.
        int count = searches[0];
        tv.setText("Name");
        assertEquals(95, (int) tv.getTextSize());
        assertEquals(count, searches[0]);
        // An explicit size of 50 fits, and it is kept as it is.
        tv.setTextSize(50);
        assertEquals(50, (int) tv.getTextSize());
    }

    @Test
    public void stronglyCurvedTextShrinksIntoItsView() {
        RelativeLayout container = new RelativeLayout(a);
        TextAutoResized tv = new TextAutoResized(a);
        tv.setText("Ana");
        tv.getPaint().setTextSize(200);
        container.addView(tv);
        OutlineView outline = new OutlineView(a, container);
        // A 584 by 300 outline view wrapping a container that holds 200 px text.
        outline.layout(0, 0, 584, 300);
        // Curves in both directions must stay inside the view.
        for (int curve : new int[]{160, -160}) {
            outline.setTextCurveRotateProg(curve);
            Matrix m = new Matrix();
            // The ink bounds start as the single centre point and grow with each glyph's top and
            // bottom ends.
            RectF ink = new RectF(292, 150, 292, 150);
            // Legacy graphics keep no transform, so this canvas follows it.
            outline.draw(new Canvas(Bitmap.createBitmap(584, 300, Bitmap.Config.ARGB_8888)) {
                @Override
                public void concat(Matrix matrix) {
                    // Gathers every transform the view applies into m, so path points can be
                    // mapped to view coordinates.
                    m.preConcat(matrix);
                }

                @Override
                public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
                    // Along the arc, each glyph stands the text size up from it (to the left of
                    // its way) and hangs its descent below.
                    float[] p = path.approximate(0.01f);
                    float up = paint.getTextSize(), down = paint.descent();
                    // Path.approximate returns triples of fraction, x and y. Starting at index 4
                    // pairs each point's x and y with the previous point's, giving the direction
                    // of travel.
                    for (int i = 4; i < p.length; i += 3) {
                        float dx = p[i] - p[i - 3], dy = p[i + 1] - p[i - 2], length = (float) Math.hypot(dx, dy);
                        // Moving by (dy, -dx) / length times up goes to the left of travel, and
                        // (-dy, dx) / length times down goes to its right.
                        float[] ends = {p[i] + dy / length * up, p[i + 1] - dx / length * up, p[i] - dy / length * down, p[i + 1] + dx / length * down};
                        m.mapPoints(ends);
                        ink.union(ends[0], ends[1]);
                        ink.union(ends[2], ends[3]);
                    }
                }
            });
            // The message shows the ink bounds when they leave the 584 by 300 view.
            assertTrue(ink.toString(), new RectF(0, 0, 584, 300).contains(ink));
        }
    }

    @Test
    public void dragRotateResizeKeepTheirLimits() {
        FrameLayout parent = new FrameLayout(a);
        a.setContentView(parent);
        TextStickerView s = new TextStickerView(a, listener);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(400, 400);
        lp.leftMargin = lp.topMargin = 100;
        // The sticker is 400 by 400 at (100, 100), so its centre is (300, 300) in the parent.
        parent.addView(s, lp);
        idle();
        int[] at = new int[2];
        parent.getLocationOnScreen(at);

        // A drag through the parent reaches the text; a third of the sticker stays inside.
        touch(parent, ACTION_DOWN, at[0] + 150, at[1] + 150);
        // A shift of 850 px would leave 50 px of a 400 px sticker inside the 1000 px parent, less
        // than a third, so the margin stays at 100. A shift of 450 px is allowed, giving 550.
        touch(parent, ACTION_MOVE, at[0] + 1000, at[1] + 150);
        assertEquals(100, lp.leftMargin);
        touch(parent, ACTION_MOVE, at[0] + 600, at[1] + 150);
        assertEquals(550, lp.leftMargin);
        lp.leftMargin = 100;

        // From the right of the centre (300, 300) to below it: a quarter turn clockwise.
        touch(s.rotateButton, ACTION_DOWN, at[0] + 500, at[1] + 300);
        touch(s.rotateButton, ACTION_MOVE, at[0] + 300, at[1] + 500);
        assertEquals(90, s.getRotation(), 0.01);

        // Turned 90°, a drag left runs along the sticker's height, which grows by twice the drag.
        idle();
        // With a quarter turn, a drag of 50 px left grows the height from 400 to 500. topMargin
        // drops by 50 so the centre stays put, and the width does not change.
        touch(s.zoomButton, ACTION_DOWN, 500, 500);
        touch(s.zoomButton, ACTION_MOVE, 450, 500);
        assertArrayEquals(new int[]{400, 500, 50}, new int[]{lp.width, lp.height, lp.topMargin});
        // Unrotated, a drag of 50 px right grows the width from 400 to 500, and leftMargin moves
        // from 100 to 50.
        s.setRotation(0);
        idle();
        touch(s.zoomButton, ACTION_DOWN, 500, 500);
        touch(s.zoomButton, ACTION_MOVE, 550, 500);
        assertArrayEquals(new int[]{500, 500, 50}, new int[]{lp.width, lp.height, lp.leftMargin});
        // Width 400 - 600 and height 500 - 200 are both out of range: nothing moves.
        idle();
        touch(s.zoomButton, ACTION_DOWN, 500, 500);
        touch(s.zoomButton, ACTION_MOVE, 200, 400);
        assertArrayEquals(new int[]{500, 500, 50, 50}, new int[]{lp.width, lp.height, lp.leftMargin, lp.topMargin});
        // All of the gestures above produced exactly one onSelect and no edit or remove.
        assertEquals("select ", calls.toString());
    }

    @Test
    public void closeShowsOnlyForAddedStickersAndRemoves() {
        TextStickerView s = new TextStickerView(a, listener);
        // A sticker with no tag name shows no close button. After setTagName(1) it does.
        s.showControls();
        assertEquals(View.GONE, s.closeButton.getVisibility());
        s.setTagName(1);
        s.showControls();
        s.editButton.performClick();
        // Close hides the whole sticker, and onRemove follows the earlier onEdit.
        s.closeButton.performClick();
        assertEquals(View.VISIBLE, s.closeButton.getVisibility());
        assertEquals(View.GONE, s.getVisibility());
        assertEquals("edit remove ", calls.toString());
    }
}
