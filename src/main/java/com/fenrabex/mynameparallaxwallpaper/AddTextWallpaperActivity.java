/*
 * Lets the user place and style text stickers over a two-layer picture, then saves the sticker
 * layer as a WEBP image with a JSON note of each sticker's settings. loadData chooses a mode from
 * the "flag" extra: background mode takes its layers from LayerPaths and either reloads a note for
 * editing or asks for a first text, while the other mode reads the "bottom" and "middle" extras
 * and the note.txt beside the bottom image. restoreStickers rebuilds stickerContainer from the
 * note, and the tool tabs, seek bars, color bars and both adapters all act on the shared
 * selectedSticker field. saveWallpaper captures the layer and the JSON on the UI thread and writes
 * the files on a worker thread. It then either returns the new path to the caller or passes the
 * layer paths through static settings fields to the live wallpaper flow, which onActivityResult
 * stores through AppHelper and clears.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrabex.mynameparallaxwallpaper.text_sticker.StickerTouchListener;
import com.fenrabex.mynameparallaxwallpaper.text_sticker.TextStickerView;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.fenrabex.mynameparallaxwallpaper.utils.SeekbarColor;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.ActiveWallpaperSettings;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.ChooserWallpaperSettings;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LayerPaths;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LiveWallpaperService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All editor state is kept in fields that the anonymous listeners below read and write. Each tab
 * click first closes any other open tab through onBackPressed, so at most one tool tab is
 * activated at a time, and its activated flag is how every handler tells which panel is open.
 */
public class AddTextWallpaperActivity extends AppCompatActivity {
    ImageView backButton;
    ImageView addTextButton;
    ImageView resetButton;
    /**
     * Set by the reset confirmation. It makes the next restoreStickers rebuild from savedTextJson
     * instead of the note's "tv2" array, and restoreStickers clears it again.
     */
    boolean isReset = false;
    ImageView doneButton;
    ImageView bottomImage;
    ImageView middleImage;
    
    
    
    /**
     * Hidden by loadData in both modes, but deselectAllStickers still walks its children.
     */
    FrameLayout middleContainer;
    
    
    /**
     * Holds the TextStickerView children; saveWallpaper turns this whole container into the
     * top-layer bitmap and serializes its children in child order.
     */
    FrameLayout stickerContainer;
    
    
    ImageView colorTab;
    LinearLayout colorPanel;
    /**
     * Its view tag, "0", "1" or "2", acts as a small counter in createTextColorListener so that
     * color callbacks caused by syncing the bar to a sticker are not applied as user picks.
     */
    SeekbarColor textColorBar;
    
    
    ImageView styleTab;
    LinearLayout stylePanel;
    RecyclerView styleList;
    
    ImageView gradientTab;
    LinearLayout gradientPanel;
    RecyclerView gradientList;
    
    ImageView shadowTab;
    LinearLayout shadowPanel;
    SeekbarColor shadowColorBar;
    SeekBar shadowBlurBar;
    SeekBar shadowOpacityBar;
    SeekBar shadowPositionBar;
    
    ImageView opacityTab;
    LinearLayout opacityPanel;
    SeekBar opacityBar;
    
    ImageView borderTab;
    LinearLayout borderPanel;
    SeekbarColor borderColorBar;
    SeekBar borderWidthBar;
    
    ImageView curveTab;
    LinearLayout curvePanel;
    ImageView curveResetButton;
    SeekBar curveBar;
    TextView curveValueText;
    
    
    
    
    /**
     * Display size in pixels, read in onCreate; sticker sizes and margins given in design units
     * are scaled against these and AppHelper.designScaleX/Y.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Set only in non-background mode from the "bottom" extra. Its parent folder holds note.txt
     * and receives c.webp on save.
     */
    String bottomImagePath;
    /**
     * Set only in non-background mode from the "middle" extra; for four specific paths
     * saveWallpaper writes a recaptured middle image back over this file.
     */
    File middleImageFile;
    /**
     * The JSON note read in loadData and rewritten in saveWallpaper. In background mode
     * saveWallpaper replaces it with a new timestamped file, so an edited note is never
     * overwritten.
     */
    File noteFile;
    /**
     * Parsed note contents. It stays null when the file is missing or fails to parse, and
     * restoreStickers then adds no stickers from it.
     */
    JSONObject savedNote;
    /**
     * Text typed in the first-text dialog of background mode; restoreStickers gives it to the
     * single new sticker it creates.
     */
    String stickerText = "";
    /**
     * JSON array text used as the reset baseline: the note's "tv1" when present, otherwise a copy
     * of its "tv2". Non-background saves write it back as "tv1", so with a note
     * {"tv1":[A],"tv2":[B]} the screen shows B and a reset goes back to A, however many saves
     * happen in between.
     */
    String savedTextJson = "[]";
    /**
     * The sticker every tool acts on. It is null until a sticker exists; note that the save loop
     * reassigns it to each child in turn.
     */
    TextStickerView selectedSticker;
    
    /**
     * Absolute paths of the files in myNameDir/font, sorted; a sticker's font position and the
     * saved "style" value index into this list.
     */
    ArrayList<String> fontPaths;
    /**
     * Absolute paths of the files in myNameDir/gradients, sorted; a gradient position of -1 means
     * no gradient, any other value indexes this list.
     */
    ArrayList<String> gradientPaths;
    
    /**
     * Default sticker size in design units. Pixels are screenWidth * designWidth /
     * AppHelper.designScaleX, multiplied before dividing so integer truncation only happens once;
     * with a 1080-pixel screen and a designScaleX of 720, say, the width would be 1080*420/720 =
     * 630.
     */
    int designWidth = 420;
    int designHeight = 350;
    
    
    
    /**
     * Taken from the "flag" extra. It selects which files are read and written, hides the reset
     * button, and makes saving return a result instead of starting the wallpaper flow.
     */
    boolean isBackgroundMode = false;
    /**
     * Only meaningful in background mode: true reloads stickers from an existing note, false asks
     * for one new text.
     */
    boolean isEditing = false;
    /**
     * Set by any user edit. It decides whether leaving asks for confirmation, whether reset is
     * allowed, and whether Done may save in non-background mode.
     */
    boolean hasChanges = false;

    /**
     * Saves in three stages. onPreExecute runs on the UI thread, so the views are drawn to bitmaps
     * and read into JSON there; doInBackground only writes the prepared bitmaps and text to files;
     * onPostExecute, back on the UI thread, routes the result. Each stage depends on the fields
     * the one before it filled.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveWallpaper(){
        new AsyncTask<Void, Void, Void>() {

            // Target of the top-layer image; chosen in onPreExecute according to the mode.
            File outputFile;
            // Non-null only for the four middle-image paths matched below; doInBackground writes
            // it only in that case.
            Bitmap middleBitmap;
            String jsonText;
            // Snapshot of stickerContainer, taken after the controls are hidden.
            Bitmap composite;
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancelling the dialog does not stop the task; it is dismissed at the end of
                // onPostExecute either way.
                progressDialog = new ProgressDialog(AddTextWallpaperActivity.this);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(true);
                progressDialog.show();

                // Controls are hidden before the capture so handles and frames do not end up in
                // the saved image.
                deselectAllStickers();
                composite = AppHelper.getBitmapFromView(stickerContainer);

                // One JSON object per sticker, in child order, which is also drawing order because
                // onSelect brings the picked sticker to the front.
                JSONArray tv2Array = new JSONArray();


                JSONObject result = new JSONObject();

                // Background mode writes a new timestamped IMG_<millis> .webp/.txt pair under
                // myNameDir/bg. The other mode overwrites c.webp beside the bottom image and reuses
                // noteFile, the note.txt that loadData read.
                if (isBackgroundMode) {
                    File outDir = new File(AppHelper.myNameDir, "bg");
                    if (!outDir.exists()) {
                        // mkdir creates only the last level, so myNameDir must already exist.
                        outDir.mkdir();
                    }
                    
                    // Using the current time in milliseconds as the name gives every background
                    // save its own image and note pair.
                    String name = "IMG_" + System.currentTimeMillis();
                    // Replacing noteFile here makes doInBackground write the note beside the new
                    // image instead of over the note loaded for editing.
                    noteFile = new File(outDir, name + ".txt");
                    outputFile = new File(outDir, name + ".webp");

                } else {
                    // Base folder and file paths
                    String folderPath = new File(bottomImagePath).getParent();
                    // For these four middle-layer paths the displayed middle image is captured
                    // again so it can be written back over middleImageFile.
                    if (middleImageFile.getAbsolutePath().contains("Celebration/05/b.webp") ||
                            middleImageFile.getAbsolutePath().contains("Festival/03/b.webp") ||
                            middleImageFile.getAbsolutePath().contains("Festival/05/b.webp") ||
                            middleImageFile.getAbsolutePath().contains("Welcome/05/b.webp")
                    ) {
                        middleBitmap = AppHelper.getBitmapFromView(middleImage);
                    }

                    outputFile = new File(folderPath, "c.webp");

                }


                // A child that is not a TextStickerView fails the cast and is skipped with only a
                // log. Each sticker passes through selectedSticker, so after the loop it points at
                // the last child.
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    try {
                        selectedSticker = (TextStickerView) stickerContainer.getChildAt(i);

                        JSONObject stickerObj = new JSONObject();
                        stickerObj.put("tag", selectedSticker.getTagName());
                        stickerObj.put("text", selectedSticker.getText());

                        // Size and margins come from the sticker root's layout params and are
                        // stored in pixels, unlike the design units restoreStickers scales for
                        // entries it treats as old.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedSticker.root.getLayoutParams();

                        stickerObj.put("wd", params.width);
                        stickerObj.put("ht", params.height);
                        stickerObj.put("rotation", selectedSticker.root.getRotation());
                        stickerObj.put("leftMargin", params.leftMargin);
                        stickerObj.put("topMargin", params.topMargin);
                        stickerObj.put("style", selectedSticker.getFontPos());
                        // The color is stored as an int; restoreStickers takes an int color as the
                        // sign that "wd", "ht" and the margins are pixel values to use unchanged.
                        stickerObj.put("color", selectedSticker.getColorText());
                        // -1 when the sticker has no gradient, otherwise an index into
                        // gradientPaths.
                        stickerObj.put("gradient", selectedSticker.getGradientPos());
                        stickerObj.put("shadowColor", selectedSticker.getShadowColor());
                        stickerObj.put("shadowBlur", selectedSticker.getShadowBlur());
                        stickerObj.put("opacity", selectedSticker.getOpacity());
                        stickerObj.put("shadowOpacity", selectedSticker.getShadowOpacity());
                        stickerObj.put("shadowPos", selectedSticker.getShadowPosition());
                        stickerObj.put("borderColor", selectedSticker.getBorderColor());
                        stickerObj.put("borderWd", selectedSticker.getBorderWidth());
                        // The raw curve seek bar progress, not the rescaled value shown in the
                        // label.
                        stickerObj.put("curve", selectedSticker.getCurveRotateProg());
                        
                        tv2Array.put(stickerObj);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                try {
                    // Only the non-background note carries "tv1", the reset baseline kept from the
                    // first load; background notes hold just the current stickers in "tv2".
                    if (!isBackgroundMode) {
                        result.put("tv1", new JSONArray(savedTextJson));
                    }
                    result.put("tv2", tv2Array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Serialized here so that no JSON work happens off the UI thread.
                jsonText = result.toString();
            }


            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    
                    // A failed write is only logged; the flow still goes on to onPostExecute and
                    // routes the path as if it had been written.
                    FileOutputStream out1 = new FileOutputStream(outputFile);
                    composite.compress(Bitmap.CompressFormat.WEBP, 100, out1);
                    out1.flush();
                    out1.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Runs only for the four middle-layer paths matched in onPreExecute.
                if (middleBitmap != null) {
                    try {
                        FileOutputStream out2 = new FileOutputStream(middleImageFile);
                        middleBitmap.compress(Bitmap.CompressFormat.WEBP, 100, out2);
                        out2.flush();
                        out2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The old note is deleted first, so the writer's append mode still leaves the
                    // file holding exactly jsonText.
                    if(noteFile.exists())
                        noteFile.delete();
                    FileWriter writer = new FileWriter(noteFile, true);
                    writer.append(jsonText);
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Returns the unchanged "p1" extra and the new image path as "p2", then closes; no
                // wallpaper is applied in this mode.
                if (isBackgroundMode) {
                    Intent result = new Intent();
                    result.putExtra("p1", getIntent().getStringExtra("p1"));
                    result.putExtra("p2", outputFile.getAbsolutePath());
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // getWallpaperInfo is null when no live wallpaper is set, so only this app's
                    // LiveWallpaperService running right now takes the first branch.
                    WallpaperInfo wallpaperInfo = ((WallpaperManager) getSystemService(WALLPAPER_SERVICE)).getWallpaperInfo();
                    if (wallpaperInfo != null &&
                            wallpaperInfo.getServiceName().equals(getPackageName() + ".wallpaper.LiveWallpaperService")) {

                        // The paths are handed over through static fields that
                        // SetAsWallpaperActivity and onActivityResult read; the effect layer is
                        // set to empty.
                        ActiveWallpaperSettings.bottomPath = bottomImagePath;
                        ActiveWallpaperSettings.middlePath = middleImageFile.getAbsolutePath();
                        ActiveWallpaperSettings.topPath = outputFile.getAbsolutePath();
                        ActiveWallpaperSettings.effectPath = "";

                        Intent intent = new Intent(AddTextWallpaperActivity.this, SetAsWallpaperActivity.class);
                        // Request 102 is stored in onActivityResult only when the result is
                        // RESULT_OK.
                        startActivityForResult(intent, 102);
                    } else {
                        // Same hand-over through ChooserWallpaperSettings for the case where this
                        // app's wallpaper is not active yet.
                        ChooserWallpaperSettings.bottomPath = bottomImagePath;
                        ChooserWallpaperSettings.middlePath = middleImageFile.getAbsolutePath();
                        ChooserWallpaperSettings.topPath = outputFile.getAbsolutePath();
                        ChooserWallpaperSettings.effectPath = "";

                        try {
                            // Opens the system live wallpaper preview with LiveWallpaperService
                            // preselected.
                            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(
                                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    new ComponentName(AddTextWallpaperActivity.this, LiveWallpaperService.class));
                            startActivityForResult(intent, 101);
                        } catch (Exception ex) {
                            // If no activity handles the direct intent, startActivityForResult
                            // throws and the general live wallpaper chooser is opened instead; a
                            // second failure is only logged.
                            try {
                                Intent chooserIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                startActivityForResult(chooserIntent, 101);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }

                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Stores the chosen layer paths once a wallpaper flow returns. For 101 the result code is
     * ignored and success is decided by checking which live wallpaper is now active; for 102
     * RESULT_OK is required. Each path ends by clearing both static settings holders and
     * finishing, whatever the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            WallpaperInfo liveWallpaperInfo = ((WallpaperManager) getSystemService(WALLPAPER_SERVICE)).getWallpaperInfo();
            if (liveWallpaperInfo != null && liveWallpaperInfo.getServiceName().equals(getPackageName() + ".wallpaper.LiveWallpaperService")) {
                // Wall id 0 is stored along with the three layer paths and the empty effect path.
                AppHelper.setWallId(0);
                AppHelper.setImg1(ChooserWallpaperSettings.bottomPath);
                AppHelper.setImg2(ChooserWallpaperSettings.middlePath);
                AppHelper.setImg3(ChooserWallpaperSettings.topPath);
                AppHelper.setImgEffect(ChooserWallpaperSettings.effectPath);
                Toast.makeText(this, "Set as live wallpaper success", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            AppHelper.setWallId(0);
            AppHelper.setImg1(ActiveWallpaperSettings.bottomPath);
            AppHelper.setImg2(ActiveWallpaperSettings.middlePath);
            AppHelper.setImg3(ActiveWallpaperSettings.topPath);
            AppHelper.setImgEffect(ActiveWallpaperSettings.effectPath);
            Toast.makeText(this, "Set as live wallpaper success", Toast.LENGTH_SHORT).show();
        }

        // Both holders are cleared for every request code, so their values last only for one trip
        // through the wallpaper flow.
        ActiveWallpaperSettings.bottomPath = null;
        ActiveWallpaperSettings.middlePath = null;
        ActiveWallpaperSettings.topPath = null;
        ActiveWallpaperSettings.effectPath = null;

        ChooserWallpaperSettings.bottomPath = null;
        ChooserWallpaperSettings.middlePath = null;
        ChooserWallpaperSettings.topPath = null;
        ChooserWallpaperSettings.effectPath = null;
        // Set even when nothing was stored, after the paths have been cleared.
        ChooserWallpaperSettings.changed = true;

        finish();
    }

    /**
     * Hides the controls of every child of both containers. A child that is not a TextStickerView
     * throws on the cast; the exception is caught per child so the loop still reaches the rest.
     */
    private void deselectAllStickers(){
        for (int i=0;i<middleContainer.getChildCount();i++){
            try {
                ((TextStickerView)middleContainer.getChildAt(i)).hideControls();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        for (int i=0;i<stickerContainer.getChildCount();i++){
            try {
                ((TextStickerView)stickerContainer.getChildAt(i)).hideControls();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the font and gradient lists, picks the mode from the extras, loads the layer images
     * and the note, and builds the first stickers. It runs in onCreate after all views are found
     * and before most listeners are attached.
     */
    private void loadData(){
        fontPaths=new ArrayList<>();
        // listFiles returns null when the folder is missing or is not a directory, and
        // requireNonNull then throws, ending onCreate.
        File[] listFiles = new File(AppHelper.myNameDir,"font").listFiles();
        for (File f : Objects.requireNonNull(listFiles)) {
            fontPaths.add(f.getAbsolutePath());
        }
        // Plain string order, so for example ".../10.ttf" sorts before ".../2.ttf". Saved "style"
        // and "gradient" indexes rely on this order staying the same between runs.
        Collections.sort(fontPaths, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // The adapter is set only after the list is filled, because getItemCount reads fontPaths.
        styleList.setAdapter(new FontAdapter());

        gradientPaths = new ArrayList<>();
        File[] listGradients = new File(AppHelper.myNameDir, "gradients").listFiles();
        for (File f : Objects.requireNonNull(listGradients)) {
            gradientPaths.add(f.getAbsolutePath());
        }
        Collections.sort(gradientPaths, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        gradientList.setAdapter(new GradientAdapter());

        // With no "flag" extra the non-background mode is used.
        isBackgroundMode = getIntent().getBooleanExtra("flag", false);
        middleImage.setVisibility(View.VISIBLE);
        middleContainer.setVisibility(View.GONE);
        if (isBackgroundMode){
            // The caller must fill LayerPaths before starting this screen in background mode;
            // decodeFile returns null for an unreadable path and the view then shows nothing.
            bottomImage.setImageBitmap(BitmapFactory.decodeFile(LayerPaths.bottomPath));
            middleImage.setImageBitmap(BitmapFactory.decodeFile(LayerPaths.middlePath));
            isEditing = getIntent().getBooleanExtra("isForEdit", false);
            // Hiding reset also marks background mode for the Done button, which checks this
            // visibility to skip the hasChanges test.
            resetButton.setVisibility(View.GONE);
            if (isEditing){
                // AppHelper.webpToTxt turns the top layer image path into the path of its note.
                noteFile = new File(AppHelper.webpToTxt(LayerPaths.topPath));
                if (noteFile.exists()) {
                    StringBuilder sb = new StringBuilder();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(noteFile));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                            sb.append('\n');
                        }
                        br.close();
                        // A read or parse failure is only logged and leaves savedNote null, so no
                        // stickers are restored.
                        savedNote = new JSONObject(sb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                restoreStickers();
            }else {
                // This first-text dialog cannot be cancelled by back or by touching outside; it
                // closes only through OK with text, or through Cancel, which also closes the
                // screen.
                Dialog dialog = new Dialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.popup_text_sticker);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                EditText edtName = dialog.findViewById(R.id.et1);
                ((TextView) dialog.findViewById(R.id.tvTitle)).setText("Add Text");
                edtName.requestFocus();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.findViewById(R.id.ivOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input keeps the dialog open and shows an error.
                        if (TextUtils.isEmpty(edtName.getText())) {
                            edtName.setError("Please enter name");
                            edtName.requestFocus();
                            AppHelper.showKeyboard(AddTextWallpaperActivity.this, edtName);

                        } else {
                            hasChanges = true;
                            AppHelper.hideKeyboard(AddTextWallpaperActivity.this, edtName);
                            stickerText = edtName.getText().toString();
                            // With isEditing false, restoreStickers builds one centered sticker
                            // from stickerText.
                            restoreStickers();
                            dialog.dismiss();
                        }
                    }
                });

                dialog.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });

                dialog.show();
            }

        }else {
            // new File throws a NullPointerException when the "middle" extra is missing.
            bottomImagePath =getIntent().getStringExtra("bottom");
            middleImageFile =new File(getIntent().getStringExtra("middle"));

            bottomImage.setImageBitmap(BitmapFactory.decodeFile(bottomImagePath));
            middleImage.setImageBitmap(BitmapFactory.decodeFile(middleImageFile.getAbsolutePath()));

            // The note sits beside the bottom image, in the same folder that saveWallpaper later
            // writes c.webp and note.txt into.
            noteFile = new File(new File(bottomImagePath).getParent(), "note.txt");
            if (noteFile.exists()) {
                StringBuilder sb = new StringBuilder();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(noteFile));
                    String line;

                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append('\n');
                    }
                    br.close();
                    savedNote = new JSONObject(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            restoreStickers();
        }
    }

    /**
     * One listener type for every button and tab, dispatching on the clicked view's identity. Each
     * instance is stateless, so separate instances per view behave the same.
     */
    private View.OnClickListener createToolClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    onBackPressed();
                } else if (v == addTextButton) {
                    // An open tool panel is closed before the text dialog appears.
                    if (colorTab.isActivated() || styleTab.isActivated() || gradientTab.isActivated()
                            || shadowTab.isActivated() || opacityTab.isActivated() || borderTab.isActivated()
                            || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    showTextDialog(true);
                } else if (v == resetButton) {
                    if (colorTab.isActivated() || styleTab.isActivated() || gradientTab.isActivated()
                            || shadowTab.isActivated() || opacityTab.isActivated() || borderTab.isActivated()
                            || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    // Nothing is reset when nothing has changed since the last load or reset.
                    if (!hasChanges) {
                        Toast.makeText(AddTextWallpaperActivity.this, "No more reset", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlertDialog.Builder resetConfirm = new AlertDialog.Builder(AddTextWallpaperActivity.this);
                    resetConfirm.setMessage("Are you sure you want to reset?");
                    resetConfirm.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // restoreStickers reads isReset to rebuild from savedTextJson, then
                            // clears it.
                            hasChanges = false;
                            isReset = true;
                            restoreStickers();
                        }
                    });
                    resetConfirm.setNegativeButton("No", null);
                    resetConfirm.show();

                } else if (v == doneButton) {
                    if (colorTab.isActivated() || styleTab.isActivated() || gradientTab.isActivated()
                            || shadowTab.isActivated() || opacityTab.isActivated() || borderTab.isActivated()
                            || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    // Reset is hidden only in background mode, where saving is allowed even
                    // without edits.
                    if (resetButton.getVisibility() == View.GONE) {
                        saveWallpaper();
                    } else {
                        if (!hasChanges) {
                            Toast.makeText(AddTextWallpaperActivity.this, "Please enter name text to save wallpaper", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        saveWallpaper();
                    }
                } else if (v == colorTab) {
                    // onBackPressed closes the first activated tab it finds; with at most one open
                    // this closes that tab.
                    if (styleTab.isActivated() || gradientTab.isActivated() || shadowTab.isActivated()
                            || opacityTab.isActivated() || borderTab.isActivated() || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    // Tapping an open tab a second time closes it and leaves it closed.
                    if (colorTab.isActivated()) {
                        onBackPressed();
                        return;
                    }
                    colorTab.setActivated(true);
                    colorTab.setImageResource(R.drawable.color_press);
                    colorPanel.setVisibility(View.VISIBLE);
                } else if (v == styleTab) {
                    if (colorTab.isActivated() || gradientTab.isActivated() || shadowTab.isActivated()
                            || opacityTab.isActivated() || borderTab.isActivated() || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    if (styleTab.isActivated()) {
                        onBackPressed();
                        return;
                    }
                    styleTab.setActivated(true);
                    styleTab.setImageResource(R.drawable.style_press);
                    stylePanel.setVisibility(View.VISIBLE);
                    // Scrolls the font list to the selected sticker's font.
                    if (selectedSticker != null) styleList.scrollToPosition(selectedSticker.getFontPos());
                } else if (v == gradientTab) {
                    if (colorTab.isActivated() || styleTab.isActivated() || shadowTab.isActivated()
                            || opacityTab.isActivated() || borderTab.isActivated() || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    if (gradientTab.isActivated()) {
                        onBackPressed();
                        return;
                    }
                    gradientTab.setActivated(true);
                    gradientTab.setImageResource(R.drawable.gradient_press);
                    gradientPanel.setVisibility(View.VISIBLE);
                } else if (v == shadowTab) {
                    if (colorTab.isActivated() || styleTab.isActivated() || gradientTab.isActivated()
                            || opacityTab.isActivated() || borderTab.isActivated() || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    if (shadowTab.isActivated()) {
                        onBackPressed();
                        return;
                    }
                    shadowTab.setActivated(true);
                    shadowTab.setImageResource(R.drawable.shadow_press);
                    shadowPanel.setVisibility(View.VISIBLE);
                } else if (v == opacityTab) {
                    if (colorTab.isActivated() || styleTab.isActivated() || gradientTab.isActivated()
                            || shadowTab.isActivated() || borderTab.isActivated() || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    if (opacityTab.isActivated()) {
                        onBackPressed();
                        return;
                    }
                    opacityTab.setActivated(true);
                    opacityTab.setImageResource(R.drawable.opacity_press);
                    opacityPanel.setVisibility(View.VISIBLE);
                } else if (v == borderTab) {
                    if (colorTab.isActivated() || styleTab.isActivated() || gradientTab.isActivated()
                            || shadowTab.isActivated() || opacityTab.isActivated() || curveTab.isActivated()) {
                        onBackPressed();
                    }
                    if (borderTab.isActivated()) {
                        onBackPressed();
                        return;
                    }
                    borderTab.setActivated(true);
                    borderTab.setImageResource(R.drawable.border_press);
                    borderPanel.setVisibility(View.VISIBLE);
                } else if (v == curveTab) {
                    if (colorTab.isActivated() || styleTab.isActivated() || gradientTab.isActivated()
                            || shadowTab.isActivated() || opacityTab.isActivated() || borderTab.isActivated()) {
                        onBackPressed();
                    }
                    if (curveTab.isActivated()) {
                        onBackPressed();
                        return;
                    }
                    curveTab.setActivated(true);
                    curveTab.setImageResource(R.drawable.curve_press);
                    curvePanel.setVisibility(View.VISIBLE);
                } else if (v == curveResetButton) {
                    // 200 is the curve progress treated as the reset point. setProgress triggers
                    // onProgressChanged, which applies 200 to the sticker and updates the label,
                    // but hasChanges is not set because no touch tracking ends.
                    if (selectedSticker != null && selectedSticker.getCurveRotateProg() != 200) {
                        curveBar.setProgress(200);
                    } else {
                        Toast.makeText(AddTextWallpaperActivity.this, "No more reset", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Applies the text color pick to the selected sticker. A solid color and a gradient exclude
     * each other, so a pick clears the gradient position to -1 and refreshes the gradient list
     * marks.
     */
    private SeekbarColor.OnColorChangeListener createTextColorListener() {
        return new SeekbarColor.OnColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                // The first two callbacks after the tag is reset to "0" are skipped
                if (!textColorBar.getTag().equals("0")) {
                    if (!textColorBar.getTag().equals("1")) {
                        if (selectedSticker != null) {
                            hasChanges = true;
                            selectedSticker.setGradientPos(-1);
                            gradientList.getAdapter().notifyDataSetChanged();
                            gradientList.scrollToPosition(selectedSticker.getGradientPos());
                            selectedSticker.setColorText(color);
                        }
                    } else {
                        // Second skipped callback; from now on callbacks are treated as user picks
                        // until the tag goes back to "0".
                        textColorBar.setTag("2");
                    }
                } else {
                    textColorBar.setTag("1");
                }
            }
        };
    }

    /**
     * Applies every callback straight to the selected sticker and marks a change; there is no tag
     * filter as in the text color listener.
     */
    private SeekbarColor.OnColorChangeListener createShadowColorListener() {
        return new SeekbarColor.OnColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                if (selectedSticker != null) {
                    hasChanges = true;
                    selectedSticker.setShadowColor(color);
                }
            }
        };
    }

    private SeekbarColor.OnColorChangeListener createBorderColorListener() {
        return new SeekbarColor.OnColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                if (selectedSticker != null) {
                    hasChanges = true;
                    selectedSticker.setBorderColor(color);
                }
            }
        };
    }

    /**
     * Shared by the seek bars; onProgressChanged also fires for progress set from code, so syncing
     * the bars to a sticker writes the same values back into it. hasChanges is set only in
     * onStopTrackingTouch, that is after a drag, even when no sticker is selected.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == shadowBlurBar) {
                    if (selectedSticker != null) {
                        // Each branch reads the bar's own progress and does nothing without a
                        // selected sticker.
                        selectedSticker.setShadowBlur(shadowBlurBar.getProgress());
                    }
                } else if (seekBar == shadowOpacityBar) {
                    if (selectedSticker != null) {
                        selectedSticker.setShadowOpacity(shadowOpacityBar.getProgress());
                    }
                } else if (seekBar == shadowPositionBar) {
                    if (selectedSticker != null) {
                        selectedSticker.setShadowPosition(shadowPositionBar.getProgress());
                    }
                } else if (seekBar == opacityBar) {
                    if (selectedSticker != null) {
                        selectedSticker.setOpacity(opacityBar.getProgress());
                    }
                } else if (seekBar == borderWidthBar) {
                    if (selectedSticker != null) {
                        selectedSticker.setBorderWidth(borderWidthBar.getProgress());
                    }
                } else if (seekBar == curveBar && selectedSticker != null) {
                    selectedSticker.setTextCurveRotateProg(curveBar.getProgress());
                    // The label shows the progress rescaled by AppHelper.lerp over -200 to
                    // 200, while the sticker keeps the raw progress.
                    int scaledValue = (int) AppHelper.lerp(400, curveBar.getProgress(), -200f, 200f);
                    curveValueText.setText(scaledValue + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hasChanges = true;
            }
        };
    }

    /**
     * Handles the sticker's own remove, edit and select events; every sticker created here and in
     * restoreStickers gets a new instance.
     */
    private TextStickerView.TextStickerListener createStickerListener() {
        return new TextStickerView.TextStickerListener() {
            @Override
            public void onRemove(TextStickerView object) {
                // In background mode the first remaining sticker becomes selected. After the last
                // one is removed, getChildAt returns null, selectedSticker becomes null and the
                // resulting exception is only logged; the tools skip a null selectedSticker.
                stickerContainer.removeView(object);
                if (isBackgroundMode) {
                    try {
                        selectedSticker = (TextStickerView) stickerContainer.getChildAt(0);
                        selectedSticker.listener.onSelect(selectedSticker);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEdit(TextStickerView object) {
                // The edited sticker becomes the target before the dialog reads its text.
                selectedSticker = object;
                if (colorTab.isActivated() || styleTab.isActivated() || gradientTab.isActivated()
                        || shadowTab.isActivated() || opacityTab.isActivated() || borderTab.isActivated()
                        || curveTab.isActivated()) {
                    onBackPressed();
                }
                showTextDialog(false);
            }

            @Override
            public void onSelect(TextStickerView object) {
                // Only the chosen sticker shows controls. bringToFront moves it to the last child
                // position, which also puts it last in the saved "tv2" array.
                deselectAllStickers();
                selectedSticker = object;
                object.bringToFront();
                selectedSticker.showControls();

                // Rebinding the font list moves its highlight to the new sticker's font.
                styleList.getAdapter().notifyDataSetChanged();
                styleList.scrollToPosition(selectedSticker.getFontPos());

                textColorBar.setTag("0");
                textColorBar.setColor(selectedSticker.getColorText());
                shadowColorBar.setColor(selectedSticker.getShadowColor());
                // These setProgress calls fire onProgressChanged, which writes the values back
                // into the newly selected sticker.
                shadowBlurBar.setProgress(selectedSticker.getShadowBlur());
                shadowOpacityBar.setProgress(selectedSticker.getShadowOpacity());
                shadowPositionBar.setProgress(selectedSticker.getShadowPosition());
                gradientList.getAdapter().notifyDataSetChanged();
                gradientList.scrollToPosition(selectedSticker.getGradientPos());
                opacityBar.setProgress(selectedSticker.getOpacity());
                borderColorBar.setColor(selectedSticker.getBorderColor());
                borderWidthBar.setProgress(selectedSticker.getBorderWidth());
                curveBar.setProgress(selectedSticker.getCurveRotateProg());
            }
        };
    }

    /**
     * Each sticker gets a touch listener that ignores every event.
     */
    private StickerTouchListener createStickerTouchListener() {
        return new StickerTouchListener() {
            @Override
            public void onStickerTouch(MotionEvent event) {
            }
        };
    }

    /**
     * With isNewSticker true it adds a centered sticker; with false it edits selectedSticker's
     * text, which onEdit has just set. Cancel only closes the dialog, unlike the first-text dialog
     * in loadData.
     */
    private void showTextDialog(final boolean isNewSticker) {
        Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_text_sticker);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        EditText textEditor = dialog.findViewById(R.id.et1);
        if (!isNewSticker) {
            // Text equal to "name" in any case opens with an empty field; restoreStickers gives
            // new stickers "Name" before setting their saved text.
            if (selectedSticker.getText().equalsIgnoreCase("name")) {
                textEditor.setText("");
            } else {
                textEditor.setText(selectedSticker.getText());
            }
            textEditor.setSelection(textEditor.getText().length());
        }
        String dialogTitle = isNewSticker ? "Add Text" : "Edit Text";
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(dialogTitle);
        textEditor.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.findViewById(R.id.ivOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(textEditor.getText())) {
                    textEditor.setError("Please enter name");
                    textEditor.requestFocus();
                    AppHelper.showKeyboard(AddTextWallpaperActivity.this, textEditor);
                } else {
                    hasChanges = true;
                    AppHelper.hideKeyboard(AddTextWallpaperActivity.this, textEditor);
                    if (isNewSticker) {
                        deselectAllStickers();
                        // Tag name 1 is what saveWallpaper writes as "tag" for stickers added
                        // here.
                        selectedSticker = new TextStickerView(AddTextWallpaperActivity.this, createStickerListener());
                        selectedSticker.setTagName(1);
                        selectedSticker.setOnTouchEvent(createStickerTouchListener());
                        selectedSticker.setText(textEditor.getText().toString());

                        // Default size from the design units, centered on the screen: each margin
                        // is (screen size − sticker size) / 2, so a 630-pixel width on a
                        // 1080-pixel screen gives a left margin of 225.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                screenWidth * designWidth / AppHelper.designScaleX,
                                screenHeight * designHeight / AppHelper.designScaleY);
                        layoutParams.leftMargin = (screenWidth - layoutParams.width) / 2;
                        layoutParams.topMargin = (screenHeight - layoutParams.height) / 2;

                        selectedSticker.setLayoutParams(layoutParams);
                        // Uses whatever font position the new sticker starts with.
                        selectedSticker.setFont(fontPaths.get(selectedSticker.getFontPos()));
                        stickerContainer.addView(selectedSticker);
                        selectedSticker.showControls();
                        selectedSticker.bringToFront();

                        styleList.getAdapter().notifyDataSetChanged();
                        styleList.scrollToPosition(selectedSticker.getFontPos());

                        // Syncs every tool bar to the new sticker; unlike onSelect the text color
                        // tag is not reset to "0" first.
                        textColorBar.setColor(selectedSticker.getColorText());
                        shadowColorBar.setColor(selectedSticker.getShadowColor());
                        shadowBlurBar.setProgress(selectedSticker.getShadowBlur());
                        shadowOpacityBar.setProgress(selectedSticker.getShadowOpacity());
                        shadowPositionBar.setProgress(selectedSticker.getShadowPosition());
                        gradientList.getAdapter().notifyDataSetChanged();
                        gradientList.scrollToPosition(selectedSticker.getGradientPos());
                        opacityBar.setProgress(selectedSticker.getOpacity());
                        borderColorBar.setColor(selectedSticker.getBorderColor());
                        borderWidthBar.setProgress(selectedSticker.getBorderWidth());
                        curveBar.setProgress(selectedSticker.getCurveRotateProg());
                    } else {
                        selectedSticker.setText(textEditor.getText().toString());
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Clears stickerContainer and rebuilds it: one new sticker from stickerText in background mode
     * without editing, otherwise one sticker per saved entry. It runs at load, after the
     * first-text dialog and after a confirmed reset.
     */
    private void restoreStickers() {
        stickerContainer.removeAllViews();
        // The single sticker is centered at the default size, as in showTextDialog.
        if (isBackgroundMode && !isEditing) {
            selectedSticker = new TextStickerView(AddTextWallpaperActivity.this, createStickerListener());
            selectedSticker.setOnTouchEvent(createStickerTouchListener());
            selectedSticker.setText(stickerText);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    screenWidth * designWidth / AppHelper.designScaleX,
                    screenHeight * designHeight / AppHelper.designScaleY);
            layoutParams.leftMargin = (screenWidth - layoutParams.width) / 2;
            layoutParams.topMargin = (screenHeight - layoutParams.height) / 2;

            selectedSticker.setLayoutParams(layoutParams);
            selectedSticker.setFont(fontPaths.get(selectedSticker.getFontPos()));
            stickerContainer.addView(selectedSticker);
        } else {
            if (savedNote != null) {
                try {
                    JSONArray textArray;
                    if (isReset) {
                        // A reset restores the baseline array, not the note's current stickers.
                        textArray = new JSONArray(savedTextJson);
                    } else {
                        // getJSONArray throws when "tv2" is missing; the catch below then leaves
                        // the container empty.
                        textArray = savedNote.getJSONArray("tv2");
                        if (savedNote.has("tv1")) {
                            savedTextJson = savedNote.getJSONArray("tv1").toString();
                            // A note with "tv1" has been saved from this screen before, so reset
                            // and Done are allowed straight away.
                            hasChanges = true;
                        } else {
                            // First load of a note without "tv1": its current stickers become the
                            // baseline.
                            savedTextJson = textArray.toString();
                        }
                    }
                    isReset = false;

                    for (int i = 0; i < textArray.length(); i++) {
                        JSONObject obj = textArray.getJSONObject(i);

                        selectedSticker = new TextStickerView(AddTextWallpaperActivity.this, createStickerListener());
                        selectedSticker.setOnTouchEvent(createStickerTouchListener());
                        // The placeholder text and default layout are replaced below by the saved
                        // values.
                        selectedSticker.setText("Name");

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                screenWidth * designWidth / AppHelper.designScaleX,
                                screenHeight * designHeight / AppHelper.designScaleY);
                        layoutParams.leftMargin = screenWidth * 150 / AppHelper.designScaleX;
                        layoutParams.topMargin = screenHeight * 450 / AppHelper.designScaleY;
                        selectedSticker.setText(obj.getString("text"));

                        // A missing key makes getInt throw, and because the try encloses the loop,
                        // later entries are dropped while earlier ones stay on screen.
                        int width = obj.getInt("wd");
                        int height = obj.getInt("ht");
                        selectedSticker.root.setRotation((float) obj.getDouble("rotation"));
                        int marginLeft = obj.getInt("leftMargin");
                        int marginTop = obj.getInt("topMargin");
                        selectedSticker.setFontPos(obj.getInt("style"));

                        // Entries with an integer color store pixel sizes; hex colors mark design-unit sizes
                        boolean isNewVersion;
                        // Entries with "flag" keep their color as a hex string without "#" and are
                        // treated as design-unit entries.
                        if (obj.has("flag")) {
                            selectedSticker.setColorText(Color.parseColor("#" + obj.getString("color")));
                            isNewVersion = false;
                        } else {
                            try {
                                // An int color marks the pixel-based entries written by
                                // saveWallpaper; a hex string makes getInt throw and falls back to
                                // parsing it as a color.
                                selectedSticker.setColorText(obj.getInt("color"));
                                isNewVersion = true;
                            } catch (Exception ex) {
                                selectedSticker.setColorText(Color.parseColor("#" + obj.getString("color")));
                                isNewVersion = false;
                            }
                        }

                        // Any gradient other than -1 must be a valid index into the current
                        // gradientPaths.
                        if (obj.getInt("gradient") != -1) {
                            selectedSticker.setGradient(BitmapFactory.decodeFile(gradientPaths.get(obj.getInt("gradient"))));
                            selectedSticker.setGradientPos(obj.getInt("gradient"));
                        }
                        selectedSticker.setShadowColor(obj.getInt("shadowColor"));
                        selectedSticker.setShadowBlur(obj.getInt("shadowBlur"));
                        selectedSticker.setShadowOpacity(obj.getInt("shadowOpacity"));
                        selectedSticker.setShadowPosition(obj.getInt("shadowPos"));
                        selectedSticker.setOpacity(obj.getInt("opacity"));
                        selectedSticker.setBorderColor(obj.getInt("borderColor"));
                        selectedSticker.setBorderWidth(obj.getInt("borderWd"));
                        selectedSticker.setTextCurveRotateProg(obj.getInt("curve"));

                        if (isNewVersion) {
                            // Pixel values are used exactly as they were saved.
                            layoutParams = new FrameLayout.LayoutParams(width, height);
                            layoutParams.leftMargin = marginLeft;
                            layoutParams.topMargin = marginTop;
                        } else {
                            // Design units are scaled to the screen, then the box grows by 24dp
                            // and both margins move back by 12dp, so the text keeps its place
                            // inside the larger frame. A design width of 420 becomes
                            // screenWidth*420/designScaleX plus 24dp.
                            layoutParams = new FrameLayout.LayoutParams(
                                    screenWidth * width / AppHelper.designScaleX + AppHelper.dpToPx(24),
                                    screenHeight * height / AppHelper.designScaleY + AppHelper.dpToPx(24));

                            layoutParams.leftMargin = screenWidth * marginLeft / AppHelper.designScaleX - AppHelper.dpToPx(12);
                            layoutParams.topMargin = screenHeight * marginTop / AppHelper.designScaleY - AppHelper.dpToPx(12);

                            TypedValue tv = new TypedValue();
                            int actionBarHeight = 0;
                            // The action bar height in pixels comes from the theme attribute; it
                            // stays 0 when the theme does not define it.
                            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                            }

                            // A sticker at or above the action bar's bottom edge is pushed below
                            // it with a 2dp gap. With a 168-pixel bar and a top margin of 100,
                            // overlap = 168 − 100 + 2dp, so the margin ends at 168 + 2dp.
                            if (layoutParams.topMargin <= actionBarHeight) {
                                int overlap = actionBarHeight - layoutParams.topMargin + AppHelper.dpToPx(2);
                                layoutParams.topMargin += overlap;
                            }
                        }

                        selectedSticker.setLayoutParams(layoutParams);
                        selectedSticker.setFont(fontPaths.get(selectedSticker.getFontPos()));
                        selectedSticker.setLayoutParams(layoutParams);
                        // Entries are added in saved order, so the last one is drawn on top and
                        // stays selected below.
                        stickerContainer.addView(selectedSticker);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The sticker created last stays selected and the tool bars are synced to it. With an empty
        // or unread note selectedSticker keeps whatever value it held before, and none is synced
        // while it is null.
        if (selectedSticker == null) return;
        selectedSticker.showControls();
        selectedSticker.bringToFront();

        // As in onSelect, the tag is set before setColor so this sync is not taken as a color pick.
        textColorBar.setTag("0");
        textColorBar.setColor(selectedSticker.getColorText());
        shadowColorBar.setColor(selectedSticker.getShadowColor());
        shadowBlurBar.setProgress(selectedSticker.getShadowBlur());
        shadowOpacityBar.setProgress(selectedSticker.getShadowOpacity());
        shadowPositionBar.setProgress(selectedSticker.getShadowPosition());
        gradientList.getAdapter().notifyDataSetChanged();
        gradientList.scrollToPosition(selectedSticker.getGradientPos());
        opacityBar.setProgress(selectedSticker.getOpacity());
        borderColorBar.setColor(selectedSticker.getBorderColor());
        borderWidthBar.setProgress(selectedSticker.getBorderWidth());
        curveBar.setProgress(selectedSticker.getCurveRotateProg());
    }

    /**
     * Finds every view, reads the screen size, then calls loadData. The curve bar listener is
     * attached before loadData and the other listeners after it, so during loading only curve bar
     * syncs reach a listener and update the sticker and label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_wallpaper);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // screenWidth and screenHeight must be set before loadData, because restoreStickers scales
        // sticker sizes and margins from them.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;



        backButton= findViewById(R.id.ivBack);
        addTextButton= findViewById(R.id.ivAddText);
        resetButton= findViewById(R.id.ivReset);
        doneButton= findViewById(R.id.ivDone);

        bottomImage= findViewById(R.id.ivBottom);
        middleImage= findViewById(R.id.ivMiddle);

        middleContainer= findViewById(R.id.flMiddle);

        stickerContainer= findViewById(R.id.flTop);

        colorTab= findViewById(R.id.ivColor);
        colorPanel= findViewById(R.id.llTxtColor);
        textColorBar= findViewById(R.id.sbTxtColor);

        styleTab= findViewById(R.id.ivStyle);
        stylePanel= findViewById(R.id.llStyle);
        styleList= findViewById(R.id.rcStyle);
        // Both lists scroll horizontally; their adapters are set inside loadData.
        styleList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        gradientTab= findViewById(R.id.ivGradient);
        gradientPanel= findViewById(R.id.llTxtGradient);
        gradientList= findViewById(R.id.rcTxtGradient);
        gradientList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        shadowTab= findViewById(R.id.ivShadow);
        shadowPanel= findViewById(R.id.llTxtShadow);
        shadowColorBar= findViewById(R.id.sbTxtShadowColor);
        shadowBlurBar= findViewById(R.id.sbTxtShadow);
        shadowOpacityBar= findViewById(R.id.sbTxtShadowOpacity);
        shadowPositionBar= findViewById(R.id.sbTxtShadowPosition);

        opacityTab= findViewById(R.id.ivOpacity);
        opacityPanel= findViewById(R.id.llTxtOpacity);
        opacityBar= findViewById(R.id.sbTxtOpacity);

        borderTab= findViewById(R.id.ivBorder);
        borderPanel= findViewById(R.id.llBorder);
        borderColorBar= findViewById(R.id.sbBorderColor);
        borderWidthBar= findViewById(R.id.sbBorder);

        curveTab= findViewById(R.id.ivCurve);
        curvePanel= findViewById(R.id.llCurve);
        curveResetButton= findViewById(R.id.ivCurveReset);
        curveBar= findViewById(R.id.sbCurve);
        curveValueText= findViewById(R.id.tvCurve);
        curveBar.setOnSeekBarChangeListener(createSeekBarListener());



        // Needs all views and the two layout managers set above.
        loadData();

        // A separate listener instance per view; they share no state, so this behaves the same as
        // one shared listener.
        backButton.setOnClickListener(createToolClickListener());
        addTextButton.setOnClickListener(createToolClickListener());
        resetButton.setOnClickListener(createToolClickListener());
        doneButton.setOnClickListener(createToolClickListener());
        colorTab.setOnClickListener(createToolClickListener());
        styleTab.setOnClickListener(createToolClickListener());
        gradientTab.setOnClickListener(createToolClickListener());
        shadowTab.setOnClickListener(createToolClickListener());
        opacityTab.setOnClickListener(createToolClickListener());
        borderTab.setOnClickListener(createToolClickListener());
        curveTab.setOnClickListener(createToolClickListener());
        curveResetButton.setOnClickListener(createToolClickListener());

        textColorBar.setOnColorChangeListener(createTextColorListener());
        shadowColorBar.setOnColorChangeListener(createShadowColorListener());
        borderColorBar.setOnColorChangeListener(createBorderColorListener());
        
        shadowBlurBar.setOnSeekBarChangeListener(createSeekBarListener());
        shadowOpacityBar.setOnSeekBarChangeListener(createSeekBarListener());
        shadowPositionBar.setOnSeekBarChangeListener(createSeekBarListener());
        opacityBar.setOnSeekBarChangeListener(createSeekBarListener());
        borderWidthBar.setOnSeekBarChangeListener(createSeekBarListener());


    }

    /**
     * Closes the first activated tool tab, checked in a fixed order, and hides its panel. With no
     * tab open, leaving asks for confirmation only when hasChanges is set, and otherwise finishes
     * at once.
     */
    @Override
    public void onBackPressed() {
        View panelToHide;

        if (colorTab.isActivated()) {
            colorTab.setActivated(false);
            colorTab.setImageResource(R.drawable.color_normal);
            panelToHide = colorPanel;
        } else if (styleTab.isActivated()) {
            styleTab.setActivated(false);
            styleTab.setImageResource(R.drawable.style_normal);
            panelToHide = stylePanel;
        } else if (gradientTab.isActivated()) {
            gradientTab.setActivated(false);
            gradientTab.setImageResource(R.drawable.gradient_normal);
            panelToHide = gradientPanel;
        } else if (shadowTab.isActivated()) {
            shadowTab.setActivated(false);
            shadowTab.setImageResource(R.drawable.shadow_normal);
            panelToHide = shadowPanel;
        } else if (opacityTab.isActivated()) {
            opacityTab.setActivated(false);
            opacityTab.setImageResource(R.drawable.opacity_normal);
            panelToHide = opacityPanel;
        } else if (borderTab.isActivated()) {
            borderTab.setActivated(false);
            borderTab.setImageResource(R.drawable.border_normal);
            panelToHide = borderPanel;
        } else if (curveTab.isActivated()) {
            curveTab.setActivated(false);
            curveTab.setImageResource(R.drawable.curve_normal);
            panelToHide = curvePanel;
        } else {
            AlertDialog.Builder exitConfirmationDialog = new AlertDialog.Builder(AddTextWallpaperActivity.this);
            exitConfirmationDialog.setMessage("Are you sure you want to go back without save?");
            exitConfirmationDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            exitConfirmationDialog.setNegativeButton("No", null);

            if (hasChanges) {
                exitConfirmationDialog.show();
            } else {
                finish();
            }

            // Returning here means panelToHide is always assigned when the last line runs.
            return;
        }

        panelToHide.setVisibility(View.GONE);
    }

    /**
     * One row per font file, drawn in its own typeface. The selected sticker's font row gets the
     * c1 background and the rest black; a tap applies that font and rebinds every row to move the
     * highlight.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_style, parent, false));
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, final int position) {
            // Typeface.createFromFile reads the font file again on every bind.
            holder.fontLabel.setTypeface(Typeface.createFromFile(fontPaths.get(position)));
            // With no selected sticker the row background keeps whatever it had from inflation or
            // an earlier bind.
            if (selectedSticker != null)
                holder.fontContainer.setBackgroundColor(getResources().getColor(selectedSticker.getFontPos() == position ? R.color.c1 : R.color.black));

            holder.fontLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current font, or any with no sticker, does nothing and leaves
                    // hasChanges unchanged.
                    if (selectedSticker == null || selectedSticker.getFontPos() == position) {
                        return;
                    }
                    hasChanges = true;
                    selectedSticker.setFontPos(position);
                    selectedSticker.setFont(fontPaths.get(selectedSticker.getFontPos()));
                    // Rebinding all rows is how the highlight moves from the old font to the new
                    // one.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return fontPaths.size();
        }

        private class FontViewHolder extends RecyclerView.ViewHolder {
            TextView fontLabel;
            FrameLayout fontContainer;

            public FontViewHolder(View itemView) {
                super(itemView);
                fontContainer = itemView.findViewById(R.id.flFont);
                fontLabel = itemView.findViewById(R.id.tvFont);
            }
        }
    }

    /**
     * One thumbnail per gradient file, loaded with Glide. A mark is shown on the selected
     * sticker's gradient, and a tap decodes the full file and applies it.
     */
    private class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientViewHolder> {

        @Override
        public GradientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GradientViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_gradient, parent, false));
        }

        @Override
        public void onBindViewHolder(GradientViewHolder holder, final int position) {
            Glide.with(AddTextWallpaperActivity.this).load(gradientPaths.get(position)).into(holder.thumbnail);
            // As in the font list, nothing changes on a recycled row when no sticker is selected.
            if (selectedSticker != null) holder.selectedMark.setVisibility(selectedSticker.getGradientPos() == position ? View.VISIBLE : View.GONE);

            holder.selectArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current gradient, or any with no sticker, does nothing and leaves
                    // hasChanges unchanged.
                    if (selectedSticker == null || selectedSticker.getGradientPos() == position) {
                        return;
                    }
                    hasChanges = true;
                    // The whole gradient file is decoded on the UI thread at each pick, not the
                    // thumbnail Glide shows.
                    selectedSticker.setGradient(BitmapFactory.decodeFile(gradientPaths.get(position)));
                    selectedSticker.setGradientPos(position);
                    // The previous mark is cleared by rebinding every row.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return gradientPaths.size();
        }

        /**
         * Three image views from item_txt_gradient: the thumbnail, the tap area and the selection
         * mark.
         */
        private class GradientViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView selectArea;
            ImageView selectedMark;

            public GradientViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.iv1);
                selectArea = itemView.findViewById(R.id.iv2);
                selectedMark = itemView.findViewById(R.id.iv3);
            }
        }
    }
}
