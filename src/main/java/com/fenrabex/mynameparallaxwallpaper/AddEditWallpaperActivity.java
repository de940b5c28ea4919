/*
 * Builds or edits a layered live wallpaper of an optional bottom, middle and top image plus an
 * optional flare effect, and previews it on a GL surface driven by tilt readings. The chosen file
 * paths sit in static LayerPaths fields: onActivityResult fills them from the layer-picking
 * activities, the click handlers clear or replace them, and each change raises LayerPaths.changed.
 * Edit mode is loaded from the launching intent only after the first layout pass. Done flattens
 * the layers into a PNG thumbnail off the main thread and saves the WallpaperBean through
 * WallpaperApplier. It then opens either SetAsWallpaperActivity or the system live wallpaper
 * picker, and the result of either persists the paths through AppHelper and finishes. onDestroy
 * clears the static paths so a later instance starts empty.
 */
package com.fenrabex.mynameparallaxwallpaper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.fenrabex.mynameparallaxwallpaper.sensor.TiltSensor;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperApplier;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperBean;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.ActiveWallpaperSettings;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.ChooserWallpaperSettings;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LayerPaths;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LiveWallpaperService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Creates a new layered wallpaper or edits an existing one. Layer and effect paths live in static
 * LayerPaths fields that the GL preview reads. Files the app wrote under myNameDir/bg are deleted
 * when they are dropped, except those still referenced by the wallpaper being edited.
 */
public class AddEditWallpaperActivity extends AppCompatActivity {
    ImageView ivRemoveBottom, ivAddTop, ivRemoveTop, ivEditTop;
    ImageView ivAddMiddle, ivRemoveMiddle, ivEditMiddle;
    ImageView ivEffect;
    FrameLayout previewFrame;
    ImageView ivBack, ivSetting, ivDone, ivPreview, ivBottom, ivAddBottom, ivMiddle, ivTop;
    TextView tvTitle, tvPreview, tvEffect;
    /**
     * Serves as the GLSurfaceView renderer. The static path fields of the same class hold the
     * layers the preview shows.
     */
    private LayerPaths previewRenderer;
    GLSurfaceView mySurface;
    TiltSensor tiltSensor;
    /**
     * Physical screen height: display height plus navigation bar height, plus status bar height on
     * Android P and later.
     */
    int screenHeight;
    /**
     * Stays false until restoreLayers runs, which is about 150 ms after the first layout pass, so
     * a click before then is treated as create mode.
     */
    boolean isEditMode;

    /**
     * 0 means no effect; 1 to 10 pick effName[effectIndex - 1] and the file effect/01.webp to
     * effect/10.webp under myNameDir.
     */
    int effectIndex = 0;
    /**
     * Set once in the first layout pass from the surface's measured height.
     */
    int previewWidth = 0;
    int previewHeight = 0;
    /**
     * Filled in composeThumbnail's onPostExecute and handed to AppHelper.setWallId only when
     * setting the wallpaper succeeds.
     */
    int wallpaperId = 0;
    /**
     * The bean being edited. It is null in create mode until composeThumbnail makes one, which is
     * why the delete checks test isEditMode before calling its getters.
     */
    WallpaperBean wlb;
    /**
     * Lets the global layout listener act on its first call only.
     */
    boolean layoutHandled = false;
    private AdView mAdView;
    /**
     * Shown after the settings screen is opened, if an ad has loaded by then.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Order matters: entry N - 1 labels dialog row tvN, effectIndex N and the file effect/0N.webp
     * (10.webp for the tenth).
     */
    String effName[] = {
            "Optics Camera Lens",
            "White Light Flashing",
            "Blue Flare Effect",
            "Golden Flare",
            "Neon Glow Blue Flare",
            "Gold Creative Flare",
            "Starlight Flare",
            "Tungsten Flare",
            "Lens Flare Light",
            "Purple Flare"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_wallpaper);

        // Ads are initialised before the interstitial and banner requests below are built.
        MobileAds.initialize(AddEditWallpaperActivity.this, getString(R.string.shining_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.shining_full_ads));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial can be shown once per load, so closing one starts loading the
                // next.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The instance is not kept; only what its constructor does matters here, and the rest of
        // the class uses AppHelper's static members.
        new AppHelper(this);
        ivBack = findViewById(R.id.ivBack);
        ivSetting = findViewById(R.id.ivSetting);
        ivDone = findViewById(R.id.ivDone);
        tvTitle = findViewById(R.id.tvTitle);
        tvPreview = findViewById(R.id.tvPreview);
        previewFrame = findViewById(R.id.flA);
        ivPreview = findViewById(R.id.ivPreview);
        ivPreview.setBackgroundColor(Color.BLACK);
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves only
        // the black background set just above.
        ivPreview.setImageBitmap(BitmapFactory.decodeFile(AppHelper.myNameDir + "/preview_image.webp"));
        mySurface = findViewById(R.id.mySurface);
        tvEffect = findViewById(R.id.tvEffect);
        ivEffect = findViewById(R.id.ivEffect);
        ivBottom = findViewById(R.id.ivBottom);
        ivAddBottom = findViewById(R.id.ivAddBottom);
        ivRemoveBottom = findViewById(R.id.ivRemoveBottom);
        ivMiddle = findViewById(R.id.ivMiddle);
        ivAddMiddle = findViewById(R.id.ivAddMiddle);
        ivRemoveMiddle = findViewById(R.id.ivRemoveMiddle);
        ivEditMiddle = findViewById(R.id.ivEditMiddle);
        ivTop = findViewById(R.id.ivTop);
        ivAddTop = findViewById(R.id.ivAddTop);
        ivRemoveTop = findViewById(R.id.ivRemoveTop);
        ivEditTop = findViewById(R.id.ivEditTop);

        // Every button shares one listener, which tells them apart by comparing the clicked view's
        // identity.
        ivBack.setOnClickListener(clickListener);
        ivSetting.setOnClickListener(clickListener);
        ivDone.setOnClickListener(clickListener);
        tvEffect.setOnClickListener(clickListener);
        ivEffect.setOnClickListener(clickListener);
        ivAddBottom.setOnClickListener(clickListener);
        ivRemoveBottom.setOnClickListener(clickListener);
        ivAddMiddle.setOnClickListener(clickListener);
        ivRemoveMiddle.setOnClickListener(clickListener);
        ivEditMiddle.setOnClickListener(clickListener);
        ivAddTop.setOnClickListener(clickListener);
        ivRemoveTop.setOnClickListener(clickListener);
        ivEditTop.setOnClickListener(clickListener);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes system decorations such as the navigation bar; the fallback getSize
        // below leaves them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        DisplayMetrics dm = AddEditWallpaperActivity.this.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Example: heightPixels 2160 and a navigation bar of 126 give 2286; on P and later a
        // status bar of 63 makes it 2349.
        screenHeight = dm.heightPixels + AppHelper.getNavigationBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            screenHeight += AppHelper.getStatusBarHeight(this);
        }


        // With the WHEN_DIRTY mode set below, frames are drawn only when requestRender is called,
        // so the renderer asks for frames through this callback.
        previewRenderer = new LayerPaths(getApplicationContext(), () -> mySurface.requestRender());

        // GLSurfaceView needs the client version chosen before setRenderer; 2 requests an OpenGL
        // ES 2.0 context.
        mySurface.setEGLContextClientVersion(2);
        mySurface.setRenderer(previewRenderer);
        mySurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // The callback receives pitch at index 0 and roll at index 1 and passes both on to the
        // preview.
        tiltSensor = new TiltSensor(getApplicationContext(), (pitchAndRoll) -> {
            // The first reading after a reset becomes the reference orientation
            if (LayerPaths.captureBase) {
                LayerPaths.basePitch = pitchAndRoll[0];
                LayerPaths.baseRoll = pitchAndRoll[1];
                LayerPaths.captureBase = false;
            }
            previewRenderer.onTilt(pitchAndRoll[0], pitchAndRoll[1]);
        }, 60);

        previewRenderer.setDepth(10);

        // Strength comes from the stored preference, so the preview moves as much as the saved
        // setting says.
        previewRenderer.setSensitivity(AppHelper.getEffectStrengthPer());

        mySurface.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A global layout listener fires on every layout pass. The layoutHandled flag limits the resize
                // and the restoreLayers post to the first pass.
                if (!layoutHandled) {
                    layoutHandled = true;
                    // Uses the surface's laid-out height as the preview height and derives the
                    // width below.
                    previewHeight = mySurface.getHeight();
                    // Keeps the preview at the screen's aspect ratio, multiplying before dividing
                    // so integer division does not truncate early. Example: a 1080 x 2340 screen
                    // and a 1170 px preview height give 1080 * 1170 / 2340 = 540.
                    previewWidth = AppHelper.screenWidth * previewHeight / AppHelper.screenHeight;
                    ViewGroup.LayoutParams params = mySurface.getLayoutParams();
                    // The surface and the still preview image get the same width so they overlap
                    // exactly.
                    params.width = previewWidth;
                    params = ivPreview.getLayoutParams();
                    params.width = previewWidth;
                    // Hidden until some layer exists; restoreLayers, a picked layer or a picked
                    // effect makes it visible again.
                    mySurface.setVisibility(View.INVISIBLE);
                    // restoreLayers runs on the main thread 150 ms after the first layout, and
                    // edit-mode state is read only then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreLayers();
                        }
                    }, 150);

                }
            }
        });
    }

    /**
     * Leaves the screen without saving. It deletes layer files made in this session, keeps any
     * file the edited bean still names, and then calls super.onBackPressed so that this class's
     * confirming override is not entered again.
     */
    private void deleteUnusedLayers() {
        // Only paths under myNameDir/bg are deleted. Effect files and paths outside that folder are
        // left alone.
        if (LayerPaths.bottomPath != null && LayerPaths.bottomPath.contains(AppHelper.myNameDir.getAbsolutePath() + "/bg")) {
            // Example: in edit mode, with the bean's bottom path equal to the current one, the
            // file belongs to the saved wallpaper and is kept; in create mode the check fails at
            // isEditMode and the file is deleted.
            if (!(isEditMode && wlb.getBottomPath() != null && wlb.getBottomPath().equalsIgnoreCase(LayerPaths.bottomPath)))
                new File(LayerPaths.bottomPath).delete();
        }
        if (LayerPaths.middlePath != null && LayerPaths.middlePath.contains(AppHelper.myNameDir.getAbsolutePath() + "/bg")) {
            if (!(isEditMode && wlb.getMiddlePath() != null && wlb.getMiddlePath().equalsIgnoreCase(LayerPaths.middlePath)))
                new File(LayerPaths.middlePath).delete();
        }
        if (LayerPaths.topPath != null && LayerPaths.topPath.contains(AppHelper.myNameDir.getAbsolutePath() + "/bg")) {
            if (!(isEditMode && wlb.getTopPath() != null && wlb.getTopPath().equalsIgnoreCase(LayerPaths.topPath))) {
                new File(LayerPaths.topPath).delete();
                // A top layer also owns the file AppHelper.webpToTxt names, and the two are
                // deleted together.
                new File(AppHelper.webpToTxt(LayerPaths.topPath)).delete();
            }
        }
        super.onBackPressed();
    }

    /**
     * In create mode only the title changes. In edit mode it copies the bean into the layer
     * thumbnails, the button states and the shared paths.
     */
    private void restoreLayers() {
        isEditMode = getIntent().getBooleanExtra("isForEdit", false);
        tvTitle.setText((isEditMode ? "Edit" : "Create") + " Wallpaper");

        if (isEditMode) {
            // The bean arrives as a Serializable extra, so wlb is a deserialized copy that is
            // separate from the caller's object.
            wlb = (WallpaperBean) getIntent().getSerializableExtra("bean");
            effectIndex = wlb.getEffectIndex();
            if (wlb.getBottomPath() != null) {
                ivBottom.setImageBitmap(BitmapFactory.decodeFile(wlb.getBottomPath()));
                ivAddBottom.setVisibility(View.GONE);
                ivRemoveBottom.setVisibility(View.VISIBLE);
            }
            if (wlb.getMiddlePath() != null) {
                ivMiddle.setImageBitmap(BitmapFactory.decodeFile(wlb.getMiddlePath()));
                ivAddMiddle.setVisibility(View.GONE);
                ivRemoveMiddle.setVisibility(View.VISIBLE);
                ivEditMiddle.setVisibility(View.VISIBLE);
            }
            if (wlb.getTopPath() != null) {
                ivTop.setImageBitmap(BitmapFactory.decodeFile(wlb.getTopPath()));
                ivAddTop.setVisibility(View.GONE);
                ivRemoveTop.setVisibility(View.VISIBLE);
                ivEditTop.setVisibility(View.VISIBLE);
            }
            // Example: effectIndex 3 shows effName[2], "Blue Flare Effect", and swaps the dropdown
            // icon for a close icon.
            if (effectIndex != 0) {
                tvEffect.setText(effName[effectIndex - 1]);
                ivEffect.setImageResource(R.drawable.ic_close);
            }

            // The shared paths take the saved values, so later removals can compare each current
            // path with the bean's path to protect saved files.
            LayerPaths.bottomPath = wlb.getBottomPath();
            LayerPaths.middlePath = wlb.getMiddlePath();
            LayerPaths.topPath = wlb.getTopPath();
            LayerPaths.effectPath = wlb.getEffectPath();
            // The click and result handlers also raise this flag after they change a path.
            LayerPaths.changed = true;
            mySurface.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Time of the last accepted click, in SystemClock.elapsedRealtime milliseconds.
     */
    private long mLastClickTime = 0;
    /**
     * Raised on every accepted click and cleared only before the effect icon forwards its click to
     * tvEffect, so that forwarded call gets through the 500 ms window.
     */
    boolean clickGuard = false;

    /**
     * Flattens the chosen layers into a PNG under myNameDir/thumb and saves or updates the bean. It
     * then either opens SetAsWallpaperActivity (request 104), when this app's wallpaper is already
     * active, or the system live wallpaper picker (request 102).
     */
    private void composeThumbnail() {
        // Bitmaps are decoded in onPreExecute on the main thread; drawing and writing the PNG
        // happen in doInBackground.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog progressDialog;
            File thumbFile;
            Bitmap middleBitmap, thumbBitmap, topBitmap;
            int h, w;
            Bitmap effectBitmap;
            Bitmap bottomBitmap;

            {
                // Default canvas size, a square of screen width, used when only an effect is
                // chosen.
                h = w = AppHelper.screenWidth;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(AddEditWallpaperActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait.");
                progressDialog.show();
                if (wlb == null)
                    wlb = new WallpaperBean();
                // The bean takes the current paths and effect index before drawing, so a failed
                // write still leaves them set on wlb even though nothing is saved.
                wlb.setBottomPath(LayerPaths.bottomPath);
                wlb.setMiddlePath(LayerPaths.middlePath);
                wlb.setTopPath(LayerPaths.topPath);
                wlb.setEffectPath(LayerPaths.effectPath);
                wlb.setEffectIndex(effectIndex);

                // The last image layer present sets the canvas size, with top over middle over
                // bottom. Example: a 1080 x 1920 bottom and a 720 x 1280 top give a 720 x 1280
                // thumbnail.
                if (LayerPaths.bottomPath != null) {
                    bottomBitmap = BitmapFactory.decodeFile(LayerPaths.bottomPath);
                    w = bottomBitmap.getWidth();
                    h = bottomBitmap.getHeight();
                }
                if (LayerPaths.middlePath != null) {
                    middleBitmap = BitmapFactory.decodeFile(LayerPaths.middlePath);
                    w = middleBitmap.getWidth();
                    h = middleBitmap.getHeight();
                }
                if (LayerPaths.topPath != null) {
                    topBitmap = BitmapFactory.decodeFile(LayerPaths.topPath);
                    w = topBitmap.getWidth();
                    h = topBitmap.getHeight();
                }
                if (LayerPaths.effectPath != null) {
                    effectBitmap = BitmapFactory.decodeFile(LayerPaths.effectPath);
                }
                // ARGB_8888 uses 4 bytes per pixel, so 1080 x 1920 takes about 8.3 MB.
                thumbBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // The new thumbnail gets a fresh millisecond-based name, so it never shares the old
                // one's path.
                File thumbDir = new File(AppHelper.myNameDir, "thumb");
                if (!thumbDir.exists()) thumbDir.mkdir();
                thumbFile = new File(thumbDir, "IMG-" + System.currentTimeMillis() + ".png");
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Canvas canvas = new Canvas(thumbBitmap);
                if (bottomBitmap != null) {
                    // The scaled bottom image is centred. Example: w = 1080 and a scaled width of
                    // 1200 give x = 540 - 600 = -60, cropping 60 px from each side.
                    bottomBitmap = AppHelper.scaleToFill(bottomBitmap, w, h);
                    canvas.drawBitmap(bottomBitmap, w / 2f - bottomBitmap.getWidth() / 2f, h / 2f - bottomBitmap.getHeight() / 2f, null);
                }
                if (middleBitmap != null) {
                    // The middle layer goes through scaleToFit and is centred with the same
                    // arithmetic as the bottom.
                    middleBitmap = AppHelper.scaleToFit(middleBitmap, w, h);
                    canvas.drawBitmap(middleBitmap, w / 2f - middleBitmap.getWidth() / 2f, h / 2f - middleBitmap.getHeight() / 2f, null);
                }
                // The top layer is drawn unscaled at the origin.
                if (topBitmap != null) canvas.drawBitmap(topBitmap, 0, 0, null);
                if (effectBitmap != null) {
                    // The effect is drawn last so that it lies over every image layer.
                    effectBitmap = AppHelper.scaleToFit(effectBitmap, w, h);
                    canvas.drawBitmap(effectBitmap, (w - effectBitmap.getWidth()) / 2f, (h - effectBitmap.getHeight()) / 2f, null);
                }
                try {
                    FileOutputStream out = new FileOutputStream(thumbFile);
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while writing ends the task with false, which onPostExecute
                    // reports as an error.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The dialog is dismissed before the result is checked, so it also closes on
                // failure.
                progressDialog.dismiss();
                // A thumbnail that could not be written saves nothing, and the old one stays.
                if (!aBoolean) {
                    Toast.makeText(AddEditWallpaperActivity.this, "Something wrong, please try later.", Toast.LENGTH_SHORT).show();
                    return;
                }
                WallpaperApplier wallpaperDb = new WallpaperApplier(AddEditWallpaperActivity.this);
                // The old thumbnail is removed once the new one is written, and the new path is
                // recorded on the bean before it is saved.
                if (isEditMode) new File(wlb.getThumbPath()).delete();
                wlb.setThumbPath(thumbFile.getAbsolutePath());
                // Edit keeps the bean's existing id, while create uses the id returned by
                // addWallpaper. wallpaperId is stored as the active id only on success.
                if (isEditMode) {
                    wallpaperDb.updateWallpaper(wlb);
                    wallpaperId = wlb.getId();
                } else {
                    // The bean is stored here, before any wallpaper is set, so it stays saved even
                    // if the user later cancels the picker.
                    wallpaperId = wallpaperDb.addWallpaper(wlb);
                }
                WallpaperInfo wallpaperInfo = ((WallpaperManager) getSystemService(WALLPAPER_SERVICE)).getWallpaperInfo();
                // If this app's live wallpaper is already active, only its settings need updating
                if (wallpaperInfo != null && wallpaperInfo.getServiceName().equals(getPackageName() + ".wallpaper.LiveWallpaperService")) {
                    // Absent layers are stored as empty strings, and those strings are what reach
                    // AppHelper when the set succeeds.
                    ActiveWallpaperSettings.bottomPath = LayerPaths.bottomPath != null ? LayerPaths.bottomPath : "";
                    ActiveWallpaperSettings.middlePath = LayerPaths.middlePath != null ? LayerPaths.middlePath : "";
                    ActiveWallpaperSettings.topPath = LayerPaths.topPath != null ? LayerPaths.topPath : "";
                    ActiveWallpaperSettings.effectPath = LayerPaths.effectPath != null ? LayerPaths.effectPath : "";
                    Intent intent = new Intent(AddEditWallpaperActivity.this, SetAsWallpaperActivity.class);
                    startActivityForResult(intent, 104);
                } else {
                    ChooserWallpaperSettings.bottomPath = LayerPaths.bottomPath != null ? LayerPaths.bottomPath : "";
                    ChooserWallpaperSettings.middlePath = LayerPaths.middlePath != null ? LayerPaths.middlePath : "";
                    ChooserWallpaperSettings.topPath = LayerPaths.topPath != null ? LayerPaths.topPath : "";
                    ChooserWallpaperSettings.effectPath = LayerPaths.effectPath != null ? LayerPaths.effectPath : "";
                    try {
                        // This intent opens the system preview with this app's service already
                        // chosen. The generic chooser below is the fallback when starting it
                        // throws, and if both throw, nothing opens and the activity stays on
                        // screen.
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(AddEditWallpaperActivity.this, LiveWallpaperService.class));
                        startActivityForResult(intent, 102);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                            startActivityForResult(intent, 102);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        };
        task.execute();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ignore repeated clicks within 500 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                if (clickGuard) return;
            }
            clickGuard = true;
            mLastClickTime = SystemClock.elapsedRealtime();
            Intent intent = null;
            // This chain ends at the settings button, and a separate if begins at Done, so back
            // and settings clicks also pass through the second chain and match nothing there.
            if (view == ivBack) {
                onBackPressed();
            } else if (view == ivSetting) {
                startActivity(new Intent(AddEditWallpaperActivity.this, SettingActivity.class));
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            if (view == ivDone) {
                // Done needs at least one layer or an effect. Returning here leaves clickGuard
                // raised, so a second tap within 500 ms is dropped.
                if (LayerPaths.bottomPath == null && LayerPaths.middlePath == null && LayerPaths.topPath == null && LayerPaths.effectPath == null) {
                    Toast.makeText(AddEditWallpaperActivity.this, "Please select layer", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Before saving, bg files of the old bean that are no longer the current layer are
                // deleted. A layer the old bean lacked makes its getter return null, and the
                // NullPointerException from contains is swallowed by the empty catch.
                if (isEditMode) {
                    try {
                        if (wlb.getBottomPath().contains(AppHelper.myNameDir.getAbsolutePath() + "/bg"))
                            if (!wlb.getBottomPath().equalsIgnoreCase(LayerPaths.bottomPath))
                                new File(wlb.getBottomPath()).delete();
                    } catch (Exception e) {
                    }
                    try {
                        if (wlb.getMiddlePath().contains(AppHelper.myNameDir.getAbsolutePath() + "/bg"))
                            if (!wlb.getMiddlePath().equalsIgnoreCase(LayerPaths.middlePath))
                                new File(wlb.getMiddlePath()).delete();
                    } catch (Exception e) {
                    }
                    try {
                        if (wlb.getTopPath().contains(AppHelper.myNameDir.getAbsolutePath() + "/bg"))
                            if (!wlb.getTopPath().equalsIgnoreCase(LayerPaths.topPath)) {
                                new File(wlb.getTopPath()).delete();
                                // The top layer's companion file from AppHelper.webpToTxt goes
                                // with it.
                                new File(AppHelper.webpToTxt(wlb.getTopPath())).delete();
                            }
                    } catch (Exception e) {
                    }
                }
                composeThumbnail();
            } else if (view == tvEffect) {
                // A title-less dialog with a transparent background lists the ten effects.
                Dialog dialog = new Dialog(AddEditWallpaperActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_select_effect);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ImageView ivClose = dialog.findViewById(R.id.ivClose);
                LinearLayout ll1 = dialog.findViewById(R.id.ll1);
                ScrollView sv = dialog.findViewById(R.id.scrollView);
                TextView tv1 = dialog.findViewById(R.id.tv1);
                TextView tv2 = dialog.findViewById(R.id.tv2);
                TextView tv3 = dialog.findViewById(R.id.tv3);
                TextView tv4 = dialog.findViewById(R.id.tv4);
                TextView tv5 = dialog.findViewById(R.id.tv5);
                TextView tv6 = dialog.findViewById(R.id.tv6);
                TextView tv7 = dialog.findViewById(R.id.tv7);
                TextView tv8 = dialog.findViewById(R.id.tv8);
                TextView tv9 = dialog.findViewById(R.id.tv9);
                TextView tv10 = dialog.findViewById(R.id.tv10);
                tv1.setText(effName[0]);
                tv2.setText(effName[1]);
                tv3.setText(effName[2]);
                tv4.setText(effName[3]);
                tv5.setText(effName[4]);
                tv6.setText(effName[5]);
                tv7.setText(effName[6]);
                tv8.setText(effName[7]);
                tv9.setText(effName[8]);
                tv10.setText(effName[9]);
                // Highlights the current effect and scrolls it into view; effectIndex 0 matches no
                // case, so nothing is highlighted.
                switch (effectIndex) {
                    case 1:
                        tv1.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv1);
                        break;
                    case 2:
                        tv2.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv2);
                        break;
                    case 3:
                        tv3.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv3);
                        break;
                    case 4:
                        tv4.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv4);
                        break;
                    case 5:
                        tv5.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv5);
                        break;
                    case 6:
                        tv6.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv6);
                        break;
                    case 7:
                        tv7.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv7);
                        break;
                    case 8:
                        tv8.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv8);
                        break;
                    case 9:
                        tv9.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv9);
                        break;
                    case 10:
                        tv10.setTextColor(getResources().getColor(R.color.c1));
                        scrollToView(sv, ll1, tv10);
                        break;
                }
                View.OnClickListener cl = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ivClose only dismisses. Tapping row N sets effectIndex to N and the
                        // effect path to myNameDir/effect/0N.webp, or 10.webp for the tenth.
                        if (view != ivClose) {
                            File fl = null;
                            if (view == tv1) {
                                effectIndex = 1;
                                fl = new File(AppHelper.myNameDir, "effect/01.webp");
                            } else if (view == tv2) {
                                effectIndex = 2;
                                fl = new File(AppHelper.myNameDir, "effect/02.webp");
                            } else if (view == tv3) {
                                effectIndex = 3;
                                fl = new File(AppHelper.myNameDir, "effect/03.webp");
                            } else if (view == tv4) {
                                effectIndex = 4;
                                fl = new File(AppHelper.myNameDir, "effect/04.webp");
                            } else if (view == tv5) {
                                effectIndex = 5;
                                fl = new File(AppHelper.myNameDir, "effect/05.webp");
                            } else if (view == tv6) {
                                effectIndex = 6;
                                fl = new File(AppHelper.myNameDir, "effect/06.webp");
                            } else if (view == tv7) {
                                effectIndex = 7;
                                fl = new File(AppHelper.myNameDir, "effect/07.webp");
                            } else if (view == tv8) {
                                effectIndex = 8;
                                fl = new File(AppHelper.myNameDir, "effect/08.webp");
                            } else if (view == tv9) {
                                effectIndex = 9;
                                fl = new File(AppHelper.myNameDir, "effect/09.webp");
                            } else if (view == tv10) {
                                effectIndex = 10;
                                fl = new File(AppHelper.myNameDir, "effect/10.webp");
                            }
                            if (fl != null) LayerPaths.effectPath = fl.getAbsolutePath();
                            // Reached only for a row tap, which has just set effectIndex to 1 to
                            // 10, so the index stays in range.
                            tvEffect.setText(effName[effectIndex - 1]);
                            LayerPaths.changed = true;
                            ivEffect.setImageResource(R.drawable.ic_close);
                            // An effect alone is enough for the preview to show.
                            mySurface.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                };
                ivClose.setOnClickListener(cl);
                tv1.setOnClickListener(cl);
                tv2.setOnClickListener(cl);
                tv3.setOnClickListener(cl);
                tv4.setOnClickListener(cl);
                tv5.setOnClickListener(cl);
                tv6.setOnClickListener(cl);
                tv7.setOnClickListener(cl);
                tv8.setOnClickListener(cl);
                tv9.setOnClickListener(cl);
                tv10.setOnClickListener(cl);
                dialog.show();
            } else if (view == ivEffect) {
                // The label doubles as state: the placeholder means no effect is chosen, so the
                // icon opens the picker; otherwise the icon clears the effect.
                if (tvEffect.getText().toString().equals("Select Optical Flares")) {
                    // Clearing the guard lets the forwarded click through the 500 ms debounce.
                    clickGuard = false;
                    tvEffect.callOnClick();
                } else {
                    effectIndex = 0;
                    tvEffect.setText("Select Optical Flares");
                    ivEffect.setImageResource(R.drawable.ic_dropdwon);
                    // Effect files are not deleted; only the path is dropped.
                    LayerPaths.effectPath = null;
                    LayerPaths.changed = true;
                    // With nothing left to show, the surface is hidden and the placeholder text
                    // shown.
                    if (LayerPaths.bottomPath == null && LayerPaths.middlePath == null && LayerPaths.topPath == null && LayerPaths.effectPath == null) {
                        mySurface.setVisibility(View.INVISIBLE);
                        tvPreview.setVisibility(View.VISIBLE);
                    }
                }
            } else if (view == ivAddBottom) {
                // Request 101 sends the layer name as "p1"; the result returns the same name as
                // "p1" and the new file path as "p2".
                intent = new Intent(AddEditWallpaperActivity.this, AddLayersActivity.class);
                intent.putExtra("p1", "Bottom");
                startActivityForResult(intent, 101);
            } else if (view == ivRemoveBottom) {
                // Dereferences bottomPath directly, relying on the remove button being visible
                // only after a bottom path has been set.
                if (LayerPaths.bottomPath.contains(AppHelper.myNameDir.getAbsolutePath() + "/bg"))
                    if (!(isEditMode && wlb.getBottomPath() != null && wlb.getBottomPath().equalsIgnoreCase(LayerPaths.bottomPath)))
                        new File(LayerPaths.bottomPath).delete();
                LayerPaths.bottomPath = null;
                LayerPaths.changed = true;
                ivBottom.setImageBitmap(null);
                ivRemoveBottom.setVisibility(View.GONE);
                ivAddBottom.setVisibility(View.VISIBLE);
                if (LayerPaths.bottomPath == null && LayerPaths.middlePath == null && LayerPaths.topPath == null && LayerPaths.effectPath == null) {
                    mySurface.setVisibility(View.INVISIBLE);
                    tvPreview.setVisibility(View.VISIBLE);
                }
            } else if (view == ivAddMiddle) {
                intent = new Intent(AddEditWallpaperActivity.this, AddLayersActivity.class);
                intent.putExtra("p1", "Middle");
                startActivityForResult(intent, 101);
            } else if (view == ivRemoveMiddle) {
                if (LayerPaths.middlePath.contains(AppHelper.myNameDir.getAbsolutePath() + "/bg"))
                    if (!(isEditMode && wlb.getMiddlePath() != null && wlb.getMiddlePath().equalsIgnoreCase(LayerPaths.middlePath)))
                        new File(LayerPaths.middlePath).delete();
                LayerPaths.middlePath = null;
                LayerPaths.changed = true;
                ivMiddle.setImageBitmap(null);
                ivRemoveMiddle.setVisibility(View.GONE);
                ivEditMiddle.setVisibility(View.GONE);
                ivAddMiddle.setVisibility(View.VISIBLE);
                if (LayerPaths.bottomPath == null && LayerPaths.middlePath == null && LayerPaths.topPath == null && LayerPaths.effectPath == null) {
                    mySurface.setVisibility(View.INVISIBLE);
                    tvPreview.setVisibility(View.VISIBLE);
                }
            } else if (view == ivEditMiddle) {
                boolean isList = false;
                // A file name starting with "list" sends the layer to AdjustLayerActivity; any
                // other name goes to EraseLayerActivity.
                if (new File(LayerPaths.middlePath).getName().startsWith("list"))
                    isList = true;
                if (isList) {
                    // The bitmap is handed over through a static field rather than an intent
                    // extra.
                    AdjustLayerActivity.resultBitmap = BitmapFactory.decodeFile(LayerPaths.middlePath);
                    intent = new Intent(AddEditWallpaperActivity.this, AdjustLayerActivity.class);
                    intent.putExtra("type", "list");
                } else {
                    EraseLayerActivity.sourceBitmap = BitmapFactory.decodeFile(LayerPaths.middlePath);
                    intent = new Intent(AddEditWallpaperActivity.this, EraseLayerActivity.class);
                }
                intent.putExtra("isFromMiddle", true);
                // Request 103 comes back with "isFromMiddle" so the result handler knows which
                // layer to replace.
                startActivityForResult(intent, 103);
            } else if (view == ivAddTop) {
                // The top layer comes from AddTextWallpaperActivity, not AddLayersActivity, and
                // returns through the same request 101 handler.
                intent = new Intent(AddEditWallpaperActivity.this, AddTextWallpaperActivity.class);
                intent.putExtra("p1", "Top");
                intent.putExtra("flag", true);
                startActivityForResult(intent, 101);
            } else if (view == ivRemoveTop) {
                if (LayerPaths.topPath.contains(AppHelper.myNameDir.getAbsolutePath() + "/bg"))
                    if (!(isEditMode && wlb.getTopPath() != null && wlb.getTopPath().equalsIgnoreCase(LayerPaths.topPath))) {
                        new File(LayerPaths.topPath).delete();
                        new File(AppHelper.webpToTxt(LayerPaths.topPath)).delete();
                    }
                LayerPaths.topPath = null;
                LayerPaths.changed = true;
                ivTop.setImageBitmap(null);
                ivRemoveTop.setVisibility(View.GONE);
                ivEditTop.setVisibility(View.GONE);
                ivAddTop.setVisibility(View.VISIBLE);
                if (LayerPaths.bottomPath == null && LayerPaths.middlePath == null && LayerPaths.topPath == null && LayerPaths.effectPath == null) {
                    mySurface.setVisibility(View.INVISIBLE);
                    tvPreview.setVisibility(View.VISIBLE);
                }
            } else if (view == ivEditTop) {
                intent = new Intent(AddEditWallpaperActivity.this, AddTextWallpaperActivity.class);
                intent.putExtra("p1", "Top");
                // isForEdit tells the text screen it is changing the existing top layer; the
                // result replaces topPath like an add does.
                intent.putExtra("isForEdit", true);
                intent.putExtra("flag", true);
                startActivityForResult(intent, 101);
            }
        }
    };

    /**
     * Waits 100 ms so the dialog has laid out, then asks the scroll view to bring tv's rectangle,
     * in ll's coordinates, on screen; false allows a smooth scroll instead of an immediate jump.
     */
    void scrollToView(ScrollView scrollView, LinearLayout ll, TextView tv) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect hitRect = new Rect();
                tv.getHitRect(hitRect);
                scrollView.requestChildRectangleOnScreen(ll, hitRect, false);
            }
        }, 100);
    }

    /**
     * Request 101 sets a picked layer, 102 and 104 finish the set-as-wallpaper flows, and 103
     * stores an edited layer bitmap.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            String l = data.getStringExtra("p1"), p = data.getStringExtra("p2");
            if (l.equals("Bottom")) {
                LayerPaths.bottomPath = p;
                ivBottom.setImageBitmap(BitmapFactory.decodeFile(p));
                ivAddBottom.setVisibility(View.GONE);
                ivRemoveBottom.setVisibility(View.VISIBLE);
            } else if (l.equals("Middle")) {
                LayerPaths.middlePath = p;
                ivMiddle.setImageBitmap(BitmapFactory.decodeFile(p));
                ivAddMiddle.setVisibility(View.GONE);
                ivRemoveMiddle.setVisibility(View.VISIBLE);
                ivEditMiddle.setVisibility(View.VISIBLE);
            } else if (l.equals("Top")) {
                // Replacing the top deletes the old top file and its companion with no bg folder
                // check. On a first add topPath is null, new File(null) throws
                // NullPointerException, and the catch below absorbs it.
                if (!(isEditMode && wlb.getTopPath() != null && wlb.getTopPath().equalsIgnoreCase(LayerPaths.topPath)))
                    try {
                        new File(LayerPaths.topPath).delete();
                        new File(AppHelper.webpToTxt(LayerPaths.topPath)).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                LayerPaths.topPath = p;
                ivTop.setImageBitmap(BitmapFactory.decodeFile(p));
                ivAddTop.setVisibility(View.GONE);
                ivRemoveTop.setVisibility(View.VISIBLE);
                ivEditTop.setVisibility(View.VISIBLE);
            }
            // Any accepted layer makes the preview visible.
            mySurface.setVisibility(View.VISIBLE);
            LayerPaths.changed = true;
        } else if (requestCode == 102) {
            WallpaperInfo wallpaperInfo = ((WallpaperManager) getSystemService(WALLPAPER_SERVICE)).getWallpaperInfo();
            if (resultCode == RESULT_OK ||
                    (Build.MODEL.equalsIgnoreCase("Redmi Note 4") && wallpaperInfo != null && wallpaperInfo.getServiceName().equals(getPackageName() + ".wallpaper.LiveWallpaperService"))) {
                AppHelper.setWallId(wallpaperId);
                AppHelper.setImg1(ChooserWallpaperSettings.bottomPath);
                AppHelper.setImg2(ChooserWallpaperSettings.middlePath);
                AppHelper.setImg3(ChooserWallpaperSettings.topPath);
                AppHelper.setImgEffect(ChooserWallpaperSettings.effectPath);
                Toast.makeText(this, "Set as live wallpaper success", Toast.LENGTH_SHORT).show();
            }
            // The picker values are cleared whatever the outcome, and changed is raised.
            ChooserWallpaperSettings.bottomPath = null;
            ChooserWallpaperSettings.middlePath = null;
            ChooserWallpaperSettings.topPath = null;
            ChooserWallpaperSettings.effectPath = null;
            ChooserWallpaperSettings.changed = true;
            // Create mode goes on to MyWallpaperActivity; edit mode reports RESULT_OK to its
            // caller. Both finish this screen.
            if (!isEditMode) {
                startActivity(new Intent(this, MyWallpaperActivity.class));
            } else {
                setResult(RESULT_OK);
            }
            finish();


        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                AppHelper.setWallId(wallpaperId);
                AppHelper.setImg1(ActiveWallpaperSettings.bottomPath);
                AppHelper.setImg2(ActiveWallpaperSettings.middlePath);
                AppHelper.setImg3(ActiveWallpaperSettings.topPath);
                AppHelper.setImgEffect(ActiveWallpaperSettings.effectPath);
                Toast.makeText(this, "Set as live wallpaper success", Toast.LENGTH_SHORT).show();
            }
            ActiveWallpaperSettings.bottomPath = null;
            ActiveWallpaperSettings.middlePath = null;
            ActiveWallpaperSettings.topPath = null;
            ActiveWallpaperSettings.effectPath = null;
            // The flag raised here is ChooserWallpaperSettings.changed, the same one the 102
            // branch raises.
            ChooserWallpaperSettings.changed = true;
            if (!isEditMode) {
                startActivity(new Intent(this, MyWallpaperActivity.class));
            } else {
                setResult(RESULT_OK);
            }
            finish();

        }
        // A separate if rather than an else branch; request 103 matches none of the checks above,
        // so only this block handles it.
        if (resultCode == RESULT_OK && requestCode == 103) {
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                ProgressDialog progressDialog;
                Bitmap layerBitmap;
                File layerFile;
                String type;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(AddEditWallpaperActivity.this);
                    progressDialog.setMessage("Please wait");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    // The edited bitmap is read from AdjustLayerActivity.resultBitmap for both
                    // editors.
                    layerBitmap = AdjustLayerActivity.resultBitmap;
                    try {
                        type = data.getStringExtra("type");
                    } catch (Exception e) {
                        type = "";
                    }
                    // A missing or null "type" extra becomes an empty string so the name below can
                    // be built.
                    if (type == null) type = "";
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    File bgDir = new File(AppHelper.myNameDir, "bg");
                    if (!bgDir.exists()) bgDir.mkdir();
                    // The type becomes the file name prefix. Example: "list" gives
                    // list1700000000000.png, which still starts with "list" and goes back to
                    // AdjustLayerActivity on the next edit; an empty type gives IMG_ plus the
                    // milliseconds.
                    layerFile = new File(bgDir, (type.equals("") ? "IMG_" : type) + System.currentTimeMillis() + ".png");
                    try {
                        FileOutputStream out = new FileOutputStream(layerFile);
                        layerBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        if (data.getBooleanExtra("isFromMiddle", false)) {
                            if (!isEditMode) {
                                // In create mode the replaced middle file is always deleted; in
                                // edit mode it is kept when it is the saved bean's file.
                                new File(LayerPaths.middlePath).delete();
                            } else {
                                if (!(wlb.getMiddlePath() != null && wlb.getMiddlePath().equalsIgnoreCase(LayerPaths.middlePath)))
                                    new File(LayerPaths.middlePath).delete();
                            }
                            LayerPaths.middlePath = layerFile.getAbsolutePath();
                            ivMiddle.setImageBitmap(BitmapFactory.decodeFile(LayerPaths.middlePath));
                        } else if (data.getBooleanExtra("isFromTop", false)) {
                            if (!isEditMode) {
                                // The top branch also deletes the companion file from webpToTxt.
                                new File(LayerPaths.topPath).delete();
                                new File(AppHelper.webpToTxt(LayerPaths.topPath)).delete();
                            } else {
                                if (!(wlb.getTopPath() != null && wlb.getTopPath().equalsIgnoreCase(LayerPaths.topPath))) {
                                    new File(LayerPaths.topPath).delete();
                                    new File(AppHelper.webpToTxt(LayerPaths.topPath)).delete();
                                }
                            }
                            LayerPaths.topPath = layerFile.getAbsolutePath();
                            ivTop.setImageBitmap(BitmapFactory.decodeFile(LayerPaths.topPath));
                        }
                        LayerPaths.changed = true;
                    }
                    // Dismissed on both outcomes; on failure the layer path and thumbnail stay
                    // unchanged.
                    progressDialog.dismiss();
                }
            };
            task.execute();
        }
    }

    /**
     * With nothing chosen it leaves at once; otherwise a dialog asks first, and Yes goes through
     * deleteUnusedLayers, which both deletes files and finishes.
     */
    @Override
    public void onBackPressed() {
        if (LayerPaths.bottomPath == null && LayerPaths.middlePath == null && LayerPaths.topPath == null && LayerPaths.effectPath == null) {
            deleteUnusedLayers();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddEditWallpaperActivity.this);
            alertDialog.setMessage("Are you sure you want to go back without save wallpaper?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int v) {
                    deleteUnusedLayers();
                }
            });
            alertDialog.setNegativeButton("No", null);
            alertDialog.show();
        }
    }

    /**
     * The static paths outlive the activity, so they are cleared here to keep the next screen from
     * starting with this one's layers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewRenderer != null) previewRenderer.release();
        LayerPaths.bottomPath = null;
        LayerPaths.middlePath = null;
        LayerPaths.topPath = null;
        LayerPaths.effectPath = null;
    }

    /**
     * The sensor and the renderer run only between onStart and onStop, so no tilt work happens
     * while the screen is not visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (tiltSensor != null) tiltSensor.register();
        if (previewRenderer != null) previewRenderer.resume();

    }

    /**
     * Stops the sensor and pauses the renderer before the superclass call, the reverse of the
     * order in onStart.
     */
    @Override
    protected void onStop() {
        tiltSensor.unregister();
        previewRenderer.pause();
        super.onStop();
    }
}
