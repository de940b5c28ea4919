/*
 * Robolectric tests that drive the wallpaper editor from adding layers to applying the result.
 * Each test starts from a reset state: the helper is rebuilt, the bg folder exists, the applied id
 * is 0 and the static LayerPaths fields are cleared. The helpers start the editor, click after the
 * editor's guard, answer the layer screen as it would, and press done and then wait for the next
 * screen. The tests cover a new wallpaper sent to the live-wallpaper chooser, an existing record
 * edited from the list, the set-as-wallpaper screen used when this service is already the
 * wallpaper, and which files remove and back delete.
 */
package com.fenrabex.mynameparallaxwallpaper;

import static com.fenrabex.mynameparallaxwallpaper.wallpaper.LayerPathsTest.png;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperApplier;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperBean;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LayerPaths;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LiveWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddEditWallpaperActivityTest {
    Context app = RuntimeEnvironment.getApplication();
    File bg;

    @Before
    public void setUp() {
        new AppHelper(app);
        // Picked layers are expected under this folder, so the tests write their images here.
        bg = new File(AppHelper.myNameDir, "bg");
        bg.mkdirs();
        AppHelper.setWallId(0);
        // These static paths survive from test to test in the same process, so each test clears
        // them before the editor reads them.
        LayerPaths.bottomPath = LayerPaths.middlePath = LayerPaths.topPath = LayerPaths.effectPath = null;
    }

    AddEditWallpaperActivity start(Intent intent) {
        AddEditWallpaperActivity a = Robolectric.buildActivity(AddEditWallpaperActivity.class, intent).setup().get();
        // Runs 200 ms of main-looper work so that startup work the editor posts has finished
        // before the test acts.
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        return a;
    }

    /** Clicks after the editor's 500 ms double-tap guard. */
    void click(Activity a, int id) {
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        a.findViewById(id).performClick();
    }

    /** Answers the layer screen the add button opens as that screen does. */
    void addLayer(Activity a, int id, String layer, String path) {
        click(a, id);
        // The add button starts the layer screen for a result, with the layer name in "p1"; the
        // reply echoes "p1" and carries the image path in "p2".
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(layer, i.getStringExtra("p1"));
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("p1", layer).putExtra("p2", path));
    }

    IntentForResult done(Activity a) throws Exception {
        click(a, R.id.ivDone);
        // Done does its saving off the main thread, so this polls up to 200 times at 20 ms (about
        // 4 s), idling the looper each time, until a started activity is queued.
        for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void layersAndEffectGiveThumbnailAndRecordThenMyWallpapers() throws Exception {
        AddEditWallpaperActivity a = start(new Intent());
        String bottom = png(bg, "b.png"), middle = png(bg, "m.png");
        // Effect 3's file is effect/03.webp; it is created so the record can point at it.
        String effect = png(new File(AppHelper.myNameDir, "effect"), "03.webp");
        addLayer(a, R.id.ivAddBottom, "Bottom", bottom);
        addLayer(a, R.id.ivAddMiddle, "Middle", middle);
        click(a, R.id.tvEffect);
        // The third entry of the effect dialog chooses effect index 3, whose name then labels the
        // effect button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        assertEquals("Blue Flare Effect", ((TextView) a.findViewById(R.id.tvEffect)).getText().toString());

        IntentForResult chooser = done(a);
        // 102 is the request code used when this app's service is not the current wallpaper, so
        // done opens the system chooser.
        assertEquals(102, chooser.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        List<WallpaperBean> saved = new WallpaperApplier(app).getWallpapers();
        assertEquals(1, saved.size());
        WallpaperBean w = saved.get(0);
        assertEquals(bottom, w.getBottomPath());
        assertEquals(middle, w.getMiddlePath());
        // No top layer was added, so the record holds null for it.
        assertNull(w.getTopPath());
        assertEquals(effect, w.getEffectPath());
        assertEquals(3, w.getEffectIndex());
        assertTrue(new File(AppHelper.myNameDir, "thumb/" + new File(w.getThumbPath()).getName()).isFile());

        // A successful chooser result applies the record: its id and layer paths are stored, My
        // Wallpapers opens and the editor finishes.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(w.getId(), AppHelper.getWallId());
        assertEquals(bottom, AppHelper.getImg1());
        assertEquals("", AppHelper.getImg3());
        assertEquals(effect, AppHelper.getImgEffect());
        assertEquals(MyWallpaperActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void openedFromMyWallpapersAChangedLayerUpdatesTheSameRecord() throws Exception {
        String oldBottom = png(bg, "old.png"), newBottom = png(bg, "new.png");
        String oldThumb = png(AppHelper.myNameDir, "thumb.png");
        WallpaperBean bean = new WallpaperBean();
        bean.setBottomPath(oldBottom);
        bean.setThumbPath(oldThumb);
        // The record is stored as already applied, so the list marks it as active.
        int id = new WallpaperApplier(app).addWallpaper(bean);
        AppHelper.setWallId(id);
        ActivityController<MyWallpaperActivity> my = Robolectric.buildActivity(MyWallpaperActivity.class).setup();
        View item = ((RecyclerView) my.get().findViewById(R.id.rcWallpaper)).getChildAt(0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.ivActive).getVisibility());
        // Tapping the thumbnail reopens the editor with isForEdit set.
        item.findViewById(R.id.ivThumb).performClick();
        IntentForResult open = shadowOf(my.get()).getNextStartedActivityForResult();
        assertTrue(open.intent.getBooleanExtra("isForEdit", false));

        AddEditWallpaperActivity a = start(open.intent);
        // Opening for edit loads the record's layers into LayerPaths.
        assertEquals(oldBottom, LayerPaths.bottomPath);
        click(a, R.id.ivRemoveBottom);
        // Removing a layer of a saved record keeps its file until done.
        assertTrue(new File(oldBottom).exists());
        addLayer(a, R.id.ivAddBottom, "Bottom", newBottom);
        IntentForResult chooser = done(a);
        // Done deletes the replaced bottom file and the old thumbnail, and rewrites the same
        // record rather than adding one.
        assertFalse(new File(oldBottom).exists());
        assertFalse(new File(oldThumb).exists());
        List<WallpaperBean> saved = new WallpaperApplier(app).getWallpapers();
        assertEquals(1, saved.size());
        assertEquals(id, saved.get(0).getId());
        assertEquals(newBottom, saved.get(0).getBottomPath());

        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Passing the result on and resuming the list makes it reload, so its item shows the new
        // thumbnail.
        shadowOf(my.get()).receiveResult(open.intent, Activity.RESULT_OK, null);
        my.pause().resume();
        assertEquals(saved.get(0).getThumbPath(), my.get().wallpapers.get(0).getThumbPath());
    }

    @Test
    public void whileOurWallpaperIsActiveDoneConfirmsThroughSetAsWallpaper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // Making this service the current wallpaper needs the permission granted above; the call
        // goes through reflection.
        ReflectionHelpers.callInstanceMethod(WallpaperManager.getInstance(app), "setWallpaperComponent",
                ClassParameter.from(ComponentName.class, new ComponentName(app, LiveWallpaperService.class)));
        AddEditWallpaperActivity a = start(new Intent());
        String bottom = png(bg, "b.png");
        addLayer(a, R.id.ivAddBottom, "Bottom", bottom);
        IntentForResult set = done(a);
        // With the service already active, done asks for confirmation through request 104 instead
        // of the chooser.
        assertEquals(104, set.requestCode);
        shadowOf(a).receiveResult(set.intent, Activity.RESULT_OK, null);
        assertEquals(new WallpaperApplier(app).getWallpapers().get(0).getId(), AppHelper.getWallId());
        assertEquals(bottom, AppHelper.getImg1());
    }

    @Test
    public void emptyDoneIsRefusedAndRemoveOrBackDeleteOnlyTheEditorsOwnFiles() throws Exception {
        AddEditWallpaperActivity a = start(new Intent());
        // With no layer added, done only shows a toast and starts nothing.
        click(a, R.id.ivDone);
        assertEquals("Please select layer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The top layer gets a note file at the path webpToTxt derives, so removing it can be
        // checked to delete both.
        String top = png(bg, "t.webp"), note = AppHelper.webpToTxt(top), bottom = png(bg, "b.png");
        new File(note).createNewFile();
        // A file in the list folder is not one the editor created.
        String outside = png(new File(AppHelper.myNameDir, "list"), "m.png");
        addLayer(a, R.id.ivAddTop, "Top", top);
        addLayer(a, R.id.ivAddMiddle, "Middle", outside);
        addLayer(a, R.id.ivAddBottom, "Bottom", bottom);
        click(a, R.id.ivRemoveTop);
        assertFalse(new File(top).exists());
        assertFalse(new File(note).exists());
        click(a, R.id.ivRemoveMiddle);
        // Removing a layer taken from the list leaves its file in place.
        assertTrue(new File(outside).exists());

        click(a, R.id.ivBack);
        // Back first asks for confirmation; only the positive button discards the editor's files
        // and finishes.
        assertFalse(a.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(bottom).exists());
        assertTrue(a.isFinishing());
    }
}
