/*
 * Robolectric tests of the text wallpaper editor on a 540 by 960 mdpi screen. Setup installs two
 * fonts and a gradient, and builds a bundled item, Love/01, with two small layer images and a note
 * whose tv2 array holds two stickers, OLD and NEW. The tests check how the note's stickers are
 * placed, that done writes the text layer c.webp and records the original stickers in tv1 and the
 * current ones in tv2, how applying stores the layer paths, and that reopening restores the
 * stickers and reset brings back the originals. Other tests cover the set-as-wallpaper route when
 * this service is active, colour syncing when a sticker is selected, the tools with no sticker,
 * and the top-layer mode that returns a file under bg.
 */
package com.fenrabex.mynameparallaxwallpaper;

import static org.junit.Assert.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrabex.mynameparallaxwallpaper.text_sticker.TextStickerView;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LayerPaths;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LiveWallpaperService;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class AddTextWallpaperActivityTest {
    /**
     * The sticker fields OLD and NEW share; org.json accepts the single-quoted JSON.
     */
    static final String REST = "'style':0,'shadowColor':-16777216,'shadowBlur':1,'opacity':100,'shadowOpacity':0,"
            + "'shadowPos':18,'borderColor':-1,'borderWd':0,'curve':200}";
    /**
     * OLD has flag 1 and a hex colour string, and its sizes and margins are scaled to the screen,
     * as the first test checks.
     */
    static final String OLD = "{'flag':1,'text':'Old','wd':400,'ht':200,'rotation':0,'leftMargin':160,'topMargin':640,"
            + "'color':'ff0000','gradient':-1," + REST;
    /**
     * NEW has tag 0, an ARGB int colour and gradient 0; its sizes and margins are used as they
     * are.
     */
    static final String NEW = "{'tag':0,'text':'New','wd':300,'ht':360,'rotation':30,'leftMargin':50,'topMargin':100,"
            + "'color':-16711936,'gradient':0," + REST;
    File item;

    @Before
    public void setUp() throws Exception {
        new AppHelper(RuntimeEnvironment.getApplication());
        new File(AppHelper.myNameDir, "font").mkdirs();
        for (String f : new String[]{"a", "b"}) {
            // Needs the DejaVu Sans font at this path on the machine running the tests; the same
            // file serves as both fonts.
            Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(),
                    new File(AppHelper.myNameDir, "font/" + f + ".ttf").toPath());
        }
        item = new File(AppHelper.myNameDir, "wallpaper/Love/01");
        png(new File(AppHelper.myNameDir, "gradients/g1.png"));
        png(new File(item, "a.webp"));
        png(new File(item, "b.webp"));
        // The note holds only tv2, so these stickers have no recorded originals yet.
        write(new File(item, "note.txt"), "{'tv2':[" + OLD + "," + NEW + "]}");
    }

    static void png(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes PNG data even when the file name ends in .webp; the layer files only need to
            // decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes());
    }

    static JSONObject read(File f) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(f.toPath())));
    }

    AddTextWallpaperActivity open(Intent intent) {
        return Robolectric.buildActivity(AddTextWallpaperActivity.class, intent).setup().get();
    }

    AddTextWallpaperActivity openItem() {
        return open(new Intent(RuntimeEnvironment.getApplication(), AddTextWallpaperActivity.class)
                .putExtra("bottom", new File(item, "a.webp").getPath()).putExtra("middle", new File(item, "b.webp").getPath()));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times at 20 ms, idling the main looper each time, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.call());
    }

    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends a single touch event at x, y with no meta state; its down and event times are both
        // now.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static TextStickerView sticker(Activity a, int i) {
        // Stickers are the children of flTop in the order they were added.
        return (TextStickerView) ((FrameLayout) a.findViewById(R.id.flTop)).getChildAt(i);
    }

    static int stickers(Activity a) {
        return ((FrameLayout) a.findViewById(R.id.flTop)).getChildCount();
    }

    static void clickItem(Activity a, int list, int position, int view) {
        // Idles first so the list has bound its items before a view holder is looked up.
        idle();
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static ShadowActivity.IntentForResult done(Activity a) throws Exception {
        a.findViewById(R.id.ivDone).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    static void enterText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et1)).setText(text);
        d.findViewById(R.id.ivOk).performClick();
    }

    @Test
    public void bundledItemEditsSaveAppliesReloadsAndResets() throws Exception {
        AddTextWallpaperActivity a = openItem();
        // Both stickers of the note's tv2 array are shown.
        assertEquals(2, stickers(a));
        TextStickerView old = sticker(a, 0);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) old.getLayoutParams();
        // design units: 540 * 400 / 720 + 24, 960 * 200 / 1280 + 24, 540 * 160 / 720 - 12, 960 * 640 / 1280 - 12
        assertArrayEquals(new int[]{324, 174, 108, 468}, new int[]{p.width, p.height, p.leftMargin, p.topMargin});
        assertEquals(0xFFFF0000, old.getColorText());
        p = (FrameLayout.LayoutParams) sticker(a, 1).getLayoutParams();
        assertArrayEquals(new int[]{300, 360, 50, 100}, new int[]{p.width, p.height, p.leftMargin, p.topMargin});
        // NEW keeps its gradient 0.
        assertEquals(0, sticker(a, 1).getGradientPos());

        a.findViewById(R.id.ivDone).performClick();
        // The bundled stickers alone do not let done save; text has to be added first.
        assertEquals("Please enter name text to save wallpaper", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ivAddText).performClick();
        enterText("Sam");
        a.findViewById(R.id.ivStyle).performClick();
        clickItem(a, R.id.rcStyle, 1, R.id.tvFont);
        a.findViewById(R.id.ivGradient).performClick();
        clickItem(a, R.id.rcTxtGradient, 0, R.id.iv2);
        ((SeekBar) a.findViewById(R.id.sbTxtShadowOpacity)).setProgress(120);
        ((SeekBar) a.findViewById(R.id.sbTxtOpacity)).setProgress(50);
        ((SeekBar) a.findViewById(R.id.sbBorder)).setProgress(40);
        ((SeekBar) a.findViewById(R.id.sbCurve)).setProgress(300);
        // The curve bar at progress 300 is labelled 100.
        assertEquals("100", ((TextView) a.findViewById(R.id.tvCurve)).getText().toString());

        ShadowActivity.IntentForResult started = done(a);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
        // 101 is the chooser's request code in this editor when the service is not active.
        assertEquals(101, started.requestCode);
        File c = new File(item, "c.webp");
        assertTrue(c.exists());
        JSONObject note = read(new File(item, "note.txt"));
        // The note now records the two bundled stickers as tv1, and the added one follows them in
        // tv2 with tag 1.
        assertEquals(2, note.getJSONArray("tv1").length());
        assertEquals(1, note.getJSONArray("tv2").getJSONObject(2).getInt("tag"));

        setActive();
        // A successful result stores the new text layer as the top image and the item's first
        // image as the bottom one.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(c.getPath(), AppHelper.getImg3());
        assertEquals(new File(item, "a.webp").getPath(), AppHelper.getImg1());

        a = openItem();
        assertEquals(3, stickers(a));
        TextStickerView sam = sticker(a, 2);
        assertEquals("Sam", sam.getText());
        // The added sticker reopens with the font, gradient, opacity, shadow opacity, border and
        // curve values chosen above.
        assertArrayEquals(new int[]{1, 0, 50, 120, 40, 300}, new int[]{sam.getFontPos(), sam.getGradientPos(),
                sam.getOpacity(), sam.getShadowOpacity(), sam.getBorderWidth(), sam.getCurveRotateProg()});
        a.findViewById(R.id.ivReset).performClick();
        confirm();
        // Reset drops the added sticker and restores only the two originals.
        assertEquals(2, stickers(a));
        assertEquals("Old", sticker(a, 0).getText());
        assertEquals("New", sticker(a, 1).getText());
    }

    static void setActive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // The permission is granted first because setting the wallpaper component needs it.
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, LiveWallpaperService.class));
    }

    @Test
    public void activeWallpaperGoesThroughSetAsWallpaper() throws Exception {
        // Here the note already records tv1, and done goes to SetAsWallpaperActivity with request
        // 102 because the service is active.
        write(new File(item, "note.txt"), "{'tv1':[" + OLD + "],'tv2':[" + OLD + "," + NEW + "]}");
        setActive();
        AddTextWallpaperActivity a = openItem();
        ShadowActivity.IntentForResult started = done(a);
        assertEquals(SetAsWallpaperActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.requestCode);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(new File(item, "c.webp").getPath(), AppHelper.getImg3());
    }

    @Test
    public void syncsFromStickersAreSkippedAndTheFirstPickApplies() throws Exception {
        AddTextWallpaperActivity a = openItem();
        a.findViewById(R.id.ivColor).performClick();
        idle();
        View bar = a.findViewById(R.id.sbTxtColor);
        // Touching near the right end of the colour bar sets the selected sticker, the last one
        // added, to white and clears its gradient.
        touch(bar, ACTION_DOWN, bar.getWidth() - 5, 20);
        assertEquals(0xFFFFFFFF, sticker(a, 1).getColorText());
        assertEquals(-1, sticker(a, 1).getGradientPos());

        a.findViewById(R.id.ivReset).performClick();
        confirm();
        TextStickerView old = sticker(a, 0), fresh = sticker(a, 1);
        touch(old.artTextView, ACTION_DOWN, 10, 10);
        // Selecting each sticker syncs the tools to it without writing back, so OLD keeps red and
        // NEW keeps gradient 0.
        touch(fresh.artTextView, ACTION_DOWN, 10, 10);
        assertEquals(0xFFFF0000, old.getColorText());
        assertEquals(0, fresh.getGradientPos());
        // Touching the bar's left end afterwards does apply: black, with no gradient.
        touch(bar, ACTION_DOWN, 5, 20);
        assertEquals(0xFF000000, fresh.getColorText());
        assertEquals(-1, fresh.getGradientPos());
    }

    @Test
    public void withNoStickerTheToolsWaitAndNewTextIsKept() throws Exception {
        // A template without a note opens empty; what is then added is saved, with an empty original.
        new File(item, "note.txt").delete();
        AddTextWallpaperActivity a = openItem();
        assertEquals(0, stickers(a));
        useToolsWithNoSticker(a);
        a.findViewById(R.id.ivAddText).performClick();
        enterText("Sam");
        done(a);
        JSONObject note = read(new File(item, "note.txt"));
        // No bundled stickers existed, so the recorded originals are empty.
        assertEquals(0, note.getJSONArray("tv1").length());
        assertEquals("Sam", note.getJSONArray("tv2").getJSONObject(0).getString("text"));

        // In background mode closing the last sticker leaves none selected.
        LayerPaths.bottomPath = new File(item, "a.webp").getPath();
        LayerPaths.middlePath = new File(item, "b.webp").getPath();
        LayerPaths.topPath = new File(AppHelper.myNameDir, "bg/IMG_1.webp").getPath();
        a = open(new Intent(RuntimeEnvironment.getApplication(), AddTextWallpaperActivity.class)
                .putExtra("flag", true).putExtra("isForEdit", true));
        a.findViewById(R.id.ivAddText).performClick();
        enterText("Top");
        // The sticker's close button removes it, leaving no sticker for the tools.
        sticker(a, 0).closeButton.performClick();
        assertEquals(0, stickers(a));
        useToolsWithNoSticker(a);
    }

    static void useToolsWithNoSticker(Activity a) {
        a.findViewById(R.id.ivStyle).performClick();
        clickItem(a, R.id.rcStyle, 1, R.id.tvFont);
        a.findViewById(R.id.ivGradient).performClick();
        clickItem(a, R.id.rcTxtGradient, 0, R.id.iv2);
        a.findViewById(R.id.ivCurve).performClick();
        a.findViewById(R.id.ivCurveReset).performClick();
        // With no sticker, the style, gradient and curve tools change nothing and curve reset only
        // reports that there is nothing to reset.
        assertEquals("No more reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topLayerStartsFromNameSavesUnderBgAndReopens() throws Exception {
        LayerPaths.bottomPath = new File(item, "a.webp").getPath();
        LayerPaths.middlePath = new File(item, "b.webp").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTextWallpaperActivity.class)
                .putExtra("flag", true).putExtra("p1", "first");
        AddTextWallpaperActivity a = open(intent);
        enterText("");
        // An empty name is refused with an error on the field and the dialog stays open.
        assertEquals("Please enter name", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et1)).getError().toString());
        enterText("Top");
        assertEquals(1, stickers(a));
        a.findViewById(R.id.ivDone).performClick();
        waitFor(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("first", result.getStringExtra("p1"));
        File top = new File(result.getStringExtra("p2"));
        assertEquals(new File(AppHelper.myNameDir, "bg"), top.getParentFile());
        assertTrue(top.getName().matches("IMG_\\d+\\.webp") && top.exists());
        // A top layer saved in this mode gets a note under the path webpToTxt derives, holding no
        // tv1.
        assertFalse(read(new File(AppHelper.webpToTxt(top.getPath()))).has("tv1"));

        LayerPaths.topPath = top.getPath();
        // With topPath set and isForEdit, the saved sticker is restored from the note.
        a = open(new Intent(intent).putExtra("isForEdit", true));
        assertEquals(1, stickers(a));
        assertEquals("Top", sticker(a, 0).getText());

        a = open(intent);
        // Cancelling the first name dialog closes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCancel).performClick();
        assertTrue(a.isFinishing());
    }
}
