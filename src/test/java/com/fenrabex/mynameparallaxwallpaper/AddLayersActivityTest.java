/*
 * Robolectric tests of the screen that picks an image for one layer and hands it to an editing
 * tool. Setup copies the four bundled images of folders p1 and p2 from the assets into the app
 * folder and fixes the screen at 720 by 1280. A test starts the picker for a layer name, taps a
 * list item or the gallery button, runs the tool that opens, and feeds its result back. The shared
 * finish check expects the picker to close with the layer name in "p1" and a new file under bg in
 * "p2", named by a given prefix and digits with a .png suffix. One test serves a layer from a
 * local HTTP server to check downloading on tap.
 */
package com.fenrabex.mynameparallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AddLayersActivityTest {

    /** The bundled layers, as the first run copies them from the assets. */
    static Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new AppHelper(app);
        // Fixing the screen size makes the crop output size predictable: a bottom layer comes out
        // 720 by 1280.
        AppHelper.screenWidth = 720;
        AppHelper.screenHeight = 1280;
        for (String dir : new String[]{"p1", "p2"}) {
            new File(AppHelper.myNameDir, dir).mkdirs();
            for (int i = 1; i <= 4; i++) {
                // The asset files are named 01.webp to 04.webp in each folder.
                try (InputStream in = app.getAssets().open("MyName/" + dir + "/0" + i + ".webp")) {
                    Files.copy(in, new File(AppHelper.myNameDir, dir + "/0" + i + ".webp").toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static AddLayersActivity start(String layer) {
        Intent intent = new Intent(app, AddLayersActivity.class).putExtra("p1", layer);
        return Robolectric.buildActivity(AddLayersActivity.class, intent).setup().get();
    }

    static View item(AddLayersActivity activity, int position) {
        // Setup has already laid out the list, so the view holder for a visible position is
        // available.
        return ((RecyclerView) activity.findViewById(R.id.rcLayers)).findViewHolderForAdapterPosition(position).itemView;
    }

    static IntentForResult next(Activity activity, Class<?> screen) {
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** Hands the tool's result back to the picker and checks the layer file it saved. */
    static void finish(AddLayersActivity activity, IntentForResult request, Activity tool, String layer, String prefix) {
        // Hands the tool's own result code and data to the picker, as the framework would when the
        // tool closes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(layer, result.getStringExtra("p1"));
        File file = new File(result.getStringExtra("p2"));
        assertTrue(file.exists());
        assertEquals(new File(AppHelper.myNameDir, "bg"), file.getParentFile());
        // For example a saved name such as IMG_123.png matches prefix IMG_ followed by digits.
        assertTrue(file.getName().matches(prefix + "\\d+\\.png"));
    }

    @Test
    public void bottomFromTheListIsCroppedToTheScreenRatioAndSaved() {
        AddLayersActivity activity = start("Bottom");
        // The bottom picker lists 20 entries in this setup.
        assertEquals(20, ((RecyclerView) activity.findViewById(R.id.rcLayers)).getAdapter().getItemCount());
        item(activity, 0).performClick();
        IntentForResult crop = next(activity, CropLayerActivity.class);
        CropLayerActivity tool = Robolectric.buildActivity(CropLayerActivity.class, crop.intent).setup().get();
        tool.findViewById(R.id.ivDone).performClick();
        // The crop tool leaves its output in AdjustLayerActivity's static resultBitmap, sized to
        // the screen.
        assertEquals(720, AdjustLayerActivity.resultBitmap.getWidth());
        assertEquals(1280, AdjustLayerActivity.resultBitmap.getHeight());
        finish(activity, crop, tool, "Bottom", "IMG_");
    }

    @Test
    public void middleFromTheListIsAdjustedAndSavedAsList() {
        AddLayersActivity activity = start("Middle");
        item(activity, 1).performClick();
        IntentForResult adjust = next(activity, AdjustLayerActivity.class);
        // A middle layer from the list goes to the adjust tool with type "list", and its saved
        // file then takes the prefix "list".
        assertEquals("list", adjust.intent.getStringExtra("type"));
        AdjustLayerActivity tool = Robolectric.buildActivity(AdjustLayerActivity.class, adjust.intent).setup().get();
        tool.findViewById(R.id.ivDone).performClick();
        finish(activity, adjust, tool, "Middle", "list");
    }

    @Test
    public void galleryAsksForStorageThenCutsOutAndErasesAMiddleOrCropsABottom() throws Exception {
        AddLayersActivity activity = start("Middle");
        activity.findViewById(R.id.ivGallery).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without storage permission the first tap requests it.
        assertEquals(storage[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Takes whatever the first tap queued, so the later lookup returns the second tap's
        // request.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onRequestPermissionsResult(102, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied request shows an explaining dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app).grantPermissions(storage);
        activity.findViewById(R.id.ivGallery).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        // Writes a 300 by 500 PNG with the JVM's ImageIO so the picked file is a real image on
        // disk.
        ImageIO.write(new BufferedImage(300, 500, BufferedImage.TYPE_INT_ARGB), "png", photo);
        Intent picked = new Intent().setData(Uri.fromFile(photo));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        IntentForResult freehand = next(activity, FreeHandCropActivity.class);
        // The picked photo is decoded at its full height of 500 for the freehand tool.
        assertEquals(500, FreeHandCropActivity.sourceBitmap.getHeight());

        // The freehand cut leads to the crop step, which opens the eraser; the eraser's result is
        // fed back to the cut tool, whose result then reaches the picker.
        FreeHandCropActivity cut = LayerToolsTest.freehand(FreeHandCropActivity.sourceBitmap);
        Intent erase = LayerToolsTest.crop(cut);
        EraseLayerActivity eraser = Robolectric.buildActivity(EraseLayerActivity.class, erase).setup().get();
        eraser.findViewById(R.id.ivDone).performClick();
        shadowOf(cut).receiveResult(erase, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        finish(activity, freehand, cut, "Middle", "IMG_");

        AddLayersActivity bottom = start("Bottom");
        bottom.findViewById(R.id.ivGallery).performClick();
        // For a bottom layer the same gallery pick goes to the crop tool instead of the freehand
        // one.
        shadowOf(bottom).receiveResult(shadowOf(bottom).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        next(bottom, CropLayerActivity.class);
        bottom.findViewById(R.id.ivBack).performClick();
        assertTrue(bottom.isFinishing());
        // Back closes the picker with no layer.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bottom).getResultCode());
    }

    @Test
    public void servedLayerIsDownloadedWhenTapped() throws Exception {
        byte[] body = Files.readAllBytes(new File(AppHelper.myNameDir, "p2/01.webp").toPath());
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The app reads this property as the base address of its served layers.
        System.setProperty("content.url", "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            AddLayersActivity activity = start("Middle");
            // With the server set, the middle list shows 14 entries.
            assertEquals(14, ((RecyclerView) activity.findViewById(R.id.rcLayers)).getAdapter().getItemCount());
            assertEquals(View.GONE, item(activity, 3).findViewById(R.id.ivDownload).getVisibility());
            // Entry 3 is already on disk, while entry 4 is not and so shows the download icon.
            assertEquals(View.VISIBLE, item(activity, 4).findViewById(R.id.ivDownload).getVisibility());
            item(activity, 4).performClick();
            assertEquals(AdjustLayerActivity.class.getName(), LayerToolsTest.await(activity).getComponent().getClassName());
            // The tapped entry is written as p2/05.webp with exactly the served bytes, then opened
            // in the adjust tool.
            assertEquals(body.length, new File(AppHelper.myNameDir, "p2/05.webp").length());
        } finally {
            // Stopping the server and clearing the property keeps other tests from reaching it.
            server.stop(0);
            System.clearProperty("content.url");
        }
    }
}
