/*
 * Static helpers for the wallpaper app: typed accessors over one private SharedPreferences file,
 * EXIF-based orientation fixing and aspect-preserving bitmap scaling, permission, network,
 * keyboard and system-bar queries, a single shared progress dialog, and built-in JSON lists of
 * remote image URLs. The preference accessors read the static prefs and editor that the
 * constructor fills, so an AppHelper must be built with a Context before any of them is called,
 * and each later construction swaps in fresh ones. fixOrientation reads the orientation tag from a
 * content URI and hands the bitmap to rotateBitmap or flipBitmap. getWallpaperJson, getP1Json and
 * getP2Json return fixed JSON text, and the string helpers below them rewrite URLs of that shape,
 * swapping the host and encoding spaces.
 */
package com.fenrabex.mynameparallaxwallpaper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrabex.mynameparallaxwallpaper.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Every field and method is static; instances carry no state of their own, and the constructor
 * exists only to fill prefs, editor and myNameDir from a Context.
 */
public class AppHelper {

    /**
     * Set by the constructor; every get and is method reads through it, so before the first
     * construction it is null and any such call throws NullPointerException.
     */
    static SharedPreferences prefs;
    /**
     * One editor shared by all setters, each of which puts a single key and commits at once; it is
     * replaced together with prefs on each construction.
     */
    static SharedPreferences.Editor editor;
    /**
     * Path of the MyName folder under the app's private files directory, set by the constructor.
     */
    public static File myNameDir;

    /**
     * Screen size in pixels, public and mutable so any code may overwrite it; until then it equals
     * designScaleX by designScaleY.
     */
    public static int screenWidth = 720;
    public static int screenHeight = 1280;

    /**
     * The design size that sticker sizes and margins in older notes count in.
     */
    public static final int designScaleX = 720;
    /**
     * With designScaleX this equals the default screenWidth and screenHeight, so a ratio of screen
     * size to design size is 1 until the screen fields are changed.
     */
    public static final int designScaleY = 1280;

    /**
     * The one dialog that showProgress creates and dismissProgress closes; being static, the two
     * calls can come from different places.
     */
    static ProgressDialog progressDialog;

    /**
     * Opens the preferences file named by the app_name string resource in private mode; because
     * the file name comes from that resource, changing the string points the app at a different,
     * empty file.
     */
    public AppHelper(Context context) {
        prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Only the path is built here; no directory is created.
        myNameDir = new File(context.getFilesDir(),"MyName");

    }

    /**
     * Returns the stored rate, or 0 when the key has never been written.
     */
    public static int getRate() {
        return prefs.getInt("rate", 0);
    }

    /**
     * commit writes the change to disk synchronously on the calling thread and returns whether it
     * succeeded; that result is dropped here, and the same pattern repeats in every setter below.
     */
    public static void setRate(int rate) {
        editor.putInt("rate", rate);
        editor.commit();
    }

    /**
     * Stored under effectStrength with a default of 15; this key is separate from
     * effectStrengthPer, whose default is 20, so the two values change independently.
     */
    public static int getEffectStrength(){
        return prefs.getInt("effectStrength",15);
    }

    public static void setEffectStrength(int strength){
        editor.putInt("effectStrength",strength);
        editor.commit();
    }

    public static int getEffectStrengthPer(){
        return prefs.getInt("effectStrengthPer",20);
    }

    public static void setEffectStrengthPer(int strength){
        editor.putInt("effectStrengthPer",strength);
        editor.commit();
    }

    /**
     * Defaults to false until setAutoMove commits a value.
     */
    public static boolean isAutoMove() {
        return prefs.getBoolean("autoMove", false);
    }

    /**
     * The parameter's value is stored under the autoMove key, the one isAutoMove reads.
     */
    public static void setAutoMove(boolean tilt) {
        editor.putBoolean("autoMove", tilt);
        editor.commit();
    }

    /**
     * The only boolean setting here that defaults to true, so it reads as on until
     * setDoubleTap(false) has been stored.
     */
    public static boolean isDoubleTap() {
        return prefs.getBoolean("doubleTap", true);
    }

    public static void setDoubleTap(boolean doubleTap) {
        editor.putBoolean("doubleTap", doubleTap);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been saved, so a caller cannot tell the unset state apart from an
     * explicit setWallId(0).
     */
    public static int getWallId() {
        return prefs.getInt("wallId", 0);
    }

    public static void setWallId(int wallId) {
        editor.putInt("wallId", wallId);
        editor.commit();
    }

    /**
     * Like the other flags from here to isDataLoad, defaults to false until its setter commits
     * true.
     */
    public static boolean isInvertAxis(){
        return prefs.getBoolean("invertAxis",false);
    }

    public static void setInvertAxis(boolean invertAxis){
        editor.putBoolean("invertAxis",invertAxis);
        editor.commit();
    }

    public static boolean isScrolling() {
        return prefs.getBoolean("scrolling", false);
    }

    public static void setScrolling(boolean scrolling) {
        editor.putBoolean("scrolling", scrolling);
        editor.commit();
    }

    public static boolean isShowCase() {
        return prefs.getBoolean("showCase", false);
    }

    public static void setShowCase(boolean showCase) {
        editor.putBoolean("showCase", showCase);
        editor.commit();
    }

    public static boolean isCheckPer() {
        return prefs.getBoolean("checkPer", false);
    }

    public static void setCheckPer(boolean checkPer) {
        editor.putBoolean("checkPer", checkPer);
        editor.commit();
    }

    public static boolean isZoomOut() {
        return prefs.getBoolean("zoomOut", false);
    }

    public static void setZoomOut(boolean zoomOut) {
        editor.putBoolean("zoomOut", zoomOut);
        editor.commit();
    }

    public static boolean isBatterySaver() {
        return prefs.getBoolean("batterySaver", false);
    }

    public static void setBatterySaver(boolean batterySaver) {
        editor.putBoolean("batterySaver", batterySaver);
        editor.commit();
    }

    public static boolean isPopup() {
        return prefs.getBoolean("popup", false);
    }

    public static void setPopup(boolean popup) {
        editor.putBoolean("popup", popup);
        editor.commit();
    }

    public static boolean isDataLoad() {
        return prefs.getBoolean("dataLoad", false);
    }

    public static void setDataLoad(boolean dataLoad) {
        editor.putBoolean("dataLoad", dataLoad);
        editor.commit();
    }

    /**
     * True only when the getprop lookup of that property yields a non-empty line;
     * TextUtils.isEmpty treats null as empty, so a failed lookup and an empty line both give
     * false.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(AppHelper.getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Runs the getprop shell command in a child process and returns the first line of its output,
     * or null when starting the process or reading from it throws IOException.
     */
    public static String getSystemProperty(String propName) {
        String result = "";
        BufferedReader input = null;
        try {
            // Runtime.exec with a single string splits it on whitespace into arguments, so a
            // property name containing spaces becomes several arguments.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            // Reads the child's standard output through a 1024-character buffer; only the first
            // line is used.
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // readLine returns the line without its terminator, or null if the process printed
            // nothing before closing its output.
            result = input.readLine();
            input.close();
        } catch (IOException e) {
            // Marks failure with null, so callers such as isMiui can tell it from a line that was
            // read.
            result = null;
        } finally {
            // The reader may already be closed by the try block; it is closed here as well so it
            // is released when readLine throws.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Connected means there is an active network whose NetworkInfo reports isConnected; the toast
     * appears only when that check fails and showToast is true, and the boolean is returned either
     * way.
     */
    public static boolean checkNetwork(Context mContext, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no default network is up, which the first test
        // catches before isConnected is called on the second lookup.
        boolean isConnected = (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());

        if (!isConnected) {
            if (showToast)
                Toast.makeText(mContext, "Please check your network connection or try again later.", Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }

    /**
     * Returns true when every listed permission is already held; otherwise it stops at the first
     * missing one, asks for the whole array at once and returns false, and the answer reaches the
     * Activity's onRequestPermissionsResult under requestCode. An empty array returns true.
     * Example: CAMERA granted and READ_EXTERNAL_STORAGE denied requests both and returns false.
     */
    public static boolean checkPermissions(Context context, String[] permissions, int requestCode) {
        boolean r = false;
        // Runtime permissions begin at API 23; earlier versions grant everything declared in the
        // manifest at install, so true is returned without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            r = true;
        else {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    // The Context is cast to Activity only on this path, so a non-Activity Context
                    // works while all permissions are held but throws ClassCastException once a
                    // request is needed.
                    ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                    return r;
                }
            }
            r = true;
        }
        return r;
    }

    /**
     * Shows a light-themed alert with one OK button; OK opens this app's system details screen,
     * where permissions can be turned on again, and then cancels the dialog. Touch-outside
     * cancelling is set on the dialog that show() returns, so tapping outside closes it without
     * leaving the app.
     */
    public static void showPermissionDialog(final Context context) {
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("You have disabled the permissions,\nTo enable the permissions please go to Settings -> Permissions and enable the required Permissions,\npressing OK you will be navigated to Settings screen.")
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI with the app's own package name tells the settings screen
                        // which app's details to open.
                        i.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(i);
                        dialog.cancel();
                    }
                }).show().setCanceledOnTouchOutside(true);
    }

    /**
     * Each of the img1, img2, img3 and imgEffect getters returns the empty string when its key is
     * unset; passing null to a setter removes the key, after which the getter returns that default
     * again.
     */
    public static String getImg1() {
        return prefs.getString("img1", "");
    }

    public static void setImg1(String imgId1) {
        editor.putString("img1", imgId1);
        editor.commit();
    }

    public static String getImg2() {
        return prefs.getString("img2", "");
    }

    public static void setImg2(String imgId2) {
        editor.putString("img2", imgId2);
        editor.commit();
    }

    public static String getImg3() {
        return prefs.getString("img3", "");
    }

    public static void setImg3(String imgId3) {
        editor.putString("img3", imgId3);
        editor.commit();
    }

    public static String getImgEffect() {
        return prefs.getString("imgEffect", "");
    }

    public static void setImgEffect(String imgEffect) {
        editor.putString("imgEffect", imgEffect);
        editor.commit();
    }

    /**
     * Reads the EXIF orientation tag from the image at imageUri and returns the bitmap turned to
     * match: the three rotation values go to rotateBitmap, the two mirror values to flipBitmap,
     * and normal, transpose, transverse, undefined or any other value return the bitmap passed in.
     * Only the tag is read from imageUri, so the bitmap must be a decode of that same image.
     * Example: a 4000x3000 photo tagged ROTATE_90 comes back as a new 3000x4000 bitmap.
     */
    public static Bitmap fixOrientation(Context context, Bitmap bitmap, Uri imageUri) throws IOException {
        int orientation = 1;
        // openInputStream throws FileNotFoundException when the URI cannot be opened, which
        // propagates as the declared IOException.
        InputStream input = context.getContentResolver().openInputStream(imageUri);
        // The platform's ExifInterface(InputStream) exists only from API 24, which "> 23" selects.
        // Older versions read the same stream through androidx's ExifInterface, since a content
        // URI's path names no file.
        if(Build.VERSION.SDK_INT>23){
            ExifInterface ei = new ExifInterface(input);
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }else {
            androidx.exifinterface.media.ExifInterface ei = new androidx.exifinterface.media.ExifInterface(input);
            // The androidx reader is queried with the platform's tag name and default; both
            // classes use the same EXIF tag string and numeric orientation values, so the switch
            // below serves either branch.
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        input.close();

        // The rotate and flip cases each return a new bitmap, while normal and default return the
        // argument itself, so callers cannot assume they hold a copy.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flipBitmap(bitmap, true, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flipBitmap(bitmap, false, true);
            default:
                return bitmap;
        }
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix; createBitmap sizes the result to the
     * rotated bounds, so 90 and 270 swap width and height, and filter true smooths the resampling.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Mirrors by scaling an axis by -1; createBitmap moves the transformed rectangle back to the
     * origin, so no translate step is needed. Both flags true mirror both axes, which equals a
     * 180-degree turn.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Captures what the view currently draws through its drawing cache and returns a copy.
     * postInvalidate only queues a redraw on the UI thread and does not wait for it, so
     * buildDrawingCache draws the view as it stands at this moment.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.postInvalidate();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // Copied before destroyDrawingCache so the returned bitmap does not depend on the cache
        // bitmap, which that call releases.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        return bitmap;
    }

    // Scales the bitmap to fit inside width x height, keeping its aspect ratio
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float bitmapWidth = bitmap.getWidth();
        float targetWidth = width;
        float bitmapHeight = bitmap.getHeight();
        float targetHeight = height;
        // Compares how much each side must shrink; the larger ratio limits the size, so that side
        // keeps its target length and the other is derived from the aspect ratio and truncated to
        // int. Example: 1000x500 into 720x1280 gives 1.389 against 0.391, so height becomes 720 /
        // 1000 * 500 = 360 and the result is 720x360. Equal ratios take this branch and return
        // exactly width x height.
        if (bitmapWidth / targetWidth >= bitmapHeight / targetHeight) {
            height = (int) (targetWidth / bitmap.getWidth() * bitmap.getHeight());
        } else {
            width = (int) (targetHeight / bitmap.getHeight() * bitmap.getWidth());
        }
        // The output bitmap is exactly the computed size, so nothing is padded out to the
        // requested box.
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float newWidth = width;
        float scaleX = newWidth / bitmap.getWidth();
        float newHeight = height;
        float scaleY = newHeight / bitmap.getHeight();
        float centerX = newWidth / 2.0f;
        float centerY = newHeight / 2.0f;
        Matrix matrix = new Matrix();
        // Scales around the output's centre; with the source drawn centred on that point, the
        // scaled image lands at the origin. In the 1000x500 example the bitmap is drawn at (-140,
        // -70), and scaling by 0.72 around (360, 180) maps its edges to 0 and 720 across and 0 and
        // 360 down.
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(matrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering so resized pixels are smoothed rather
        // than sampled nearest-neighbour.
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    // Scales the bitmap to cover width x height, keeping its aspect ratio
    public static Bitmap scaleToFill(Bitmap bitmap, int width, int height) {
        float bitmapWidth = bitmap.getWidth();
        float targetWidth = width;
        float bitmapHeight = bitmap.getHeight();
        float targetHeight = height;
        // Mirror of scaleToFit's test: the smaller ratio limits, so one side matches the target
        // and the other is derived and may exceed it. Example: 1000x500 into 720x1280 gives 1.389
        // against 0.391, so width becomes 1280 / 500 * 1000 = 2560 and the result is 2560x1280,
        // not 720x1280. Equal ratios take the first branch and return the target size exactly.
        if (bitmapWidth / targetWidth <= bitmapHeight / targetHeight) {
            height = (int) (targetWidth / bitmap.getWidth() * bitmap.getHeight());
        } else {
            width = (int) (targetHeight / bitmap.getHeight() * bitmap.getWidth());
        }
        // Same centred scale-and-draw as scaleToFit, so the oversized output holds the whole
        // source with no cropping.
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float newWidth = width;
        float scaleX = newWidth / bitmap.getWidth();
        float newHeight = height;
        float scaleY = newHeight / bitmap.getHeight();
        float centerX = newWidth / 2.0f;
        float centerY = newHeight / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * Returns what BitmapFactory gives: null when the data cannot be decoded, and also null when
     * options.inJustDecodeBounds is set, in which case only the size fields of options are filled.
     * Options may be null for a plain decode; a URI that cannot be opened throws
     * FileNotFoundException.
     */
    public static Bitmap decodeUri(ContentResolver contentResolver, Uri selectedImageUri, BitmapFactory.Options options) throws IOException {
        Bitmap bitmap = null;
        InputStream input = contentResolver.openInputStream(selectedImageUri);
        bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    public static String getRealPath(Context context, Uri contentUri) {
        // Asks only for the DATA column, the file-system path the media provider records for the
        // row; only the first row is read.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        // query returns null when the provider cannot be reached, and that case returns null. An
        // empty cursor or a missing column gives null too, and the cursor is closed either way.
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(proj[0]);
            String path = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Uses the system Resources, so the device's default density applies rather than any
     * per-context configuration, and the product is truncated. Example: 10 dp at density 2.625
     * gives 26.25, returned as 26.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Maps position within 0..length onto startSlider..endSlider along a straight line. Example:
     * length 100, position 25, from 0 to 40 gives 0.25 * 40 + 0 = 10. Position is not clamped, so
     * position 150 gives 60, and a start larger than the end yields a falling line.
     */
    public static float lerp(int length, int position, float startSlider, float endSlider) {
        return ((float)position / (float)length) * (endSlider - startSlider) + startSlider;
    }

    /**
     * The view gets focus first because the input method attaches to the focused view;
     * SHOW_IMPLICIT marks the request as not made directly by the user, so the system may decline
     * to show the keyboard.
     */
    public static void showKeyboard(Context activity, View editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Any view attached to the window works, since only its window token is used; flags 0 hides
     * the keyboard however it was shown.
     */
    public static void hideKeyboard(Context activity, View editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Looks up the framework's status_bar_height dimension by name and returns it in pixels. If
     * the lookup finds nothing (id 0), it falls back to 24 dp from API 23 on or 25 dp before,
     * rounded up after scaling. Example: 24 dp at density 2.75 gives ceil(66.0) = 66 pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25;
            result = (int) Math.ceil(height * resources.getDisplayMetrics().density);
        }
        return result;
    }

    /**
     * Returns the framework navigation bar size in pixels only when the device has neither a
     * permanent menu key nor a hardware back key; any device with one of those keys, or a failed
     * lookup, gives 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            // In portrait the navigation_bar_height dimension is read; in any other orientation
            // navigation_bar_width is read instead.
            int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Dismisses the most recent dialog from showProgress and does nothing before the first call.
     * The field is not cleared, so later calls dismiss that same dialog again.
     */
    public static void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Creates a fresh dialog on each call and keeps only the newest in progressDialog, so each
     * showProgress needs its dismissProgress before the next. A null text shows "Please wait".
     */
    public static void showProgress(Context context, String text) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(text == null ? "Please wait" : text);
        // Back and outside touches cannot close it, so dismissProgress is the only way this class
        // closes the dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Replaces every occurrence of ".webp", not only a final extension. Example:
     * ".../Love/03/a.webp" becomes ".../Love/03/a.txt".
     */
    public static String webpToTxt(String url){
        return url.replace(".webp",".txt");
    }

    /**
     * Returns the part after the last slash; a string with no slash comes back whole, since
     * lastIndexOf gives -1 and substring starts at 0. Example: ".../03/thumb.webp" gives
     * "thumb.webp".
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Deletes the direct children of dir and leaves dir itself. A missing path or a plain file
     * does nothing.
     */
    public static void deleteFilesInDir(File dir){
        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    // The result of delete is ignored, so a non-empty subdirectory, which
                    // File.delete refuses, stays in place with its contents.
                    new File(dir, children[i]).delete();
                }
            }
        }
    }

    /**
     * Returns the JSON array for one category name; keys match exactly, case and spaces included,
     * such as "Happy Birthday". The map is rebuilt on every call. Each array element has a
     * folder_name from "03" to "06" and a data list of four URLs, a.webp, b.webp, note.txt and
     * thumb.webp, under that category and folder.
     */
    public static String getWallpaperJson(String path){
        HashMap<String,String> map = new HashMap<>();
        // The Java text holds "\\/", which the JSON carries as "\/", an escaped slash that any
        // JSON parser reads as "/". Category names with spaces keep them raw inside the URLs,
        // which encodeSpaces turns into %20.
        map.put("Valentine","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Valentine\\/06\\/thumb.webp\"]}]");
        map.put("Love","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Love\\/06\\/thumb.webp\"]}]");
        map.put("Nature","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Nature\\/06\\/thumb.webp\"]}]");
        map.put("Friendship","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Friendship\\/06\\/thumb.webp\"]}]");
        map.put("Anniversary","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Anniversary\\/06\\/thumb.webp\"]}]");
        map.put("Happy Birthday","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Happy Birthday\\/06\\/thumb.webp\"]}]");
        map.put("Celebration","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Celebration\\/06\\/thumb.webp\"]}]");
        map.put("Welcome","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Welcome\\/06\\/thumb.webp\"]}]");
        map.put("Baby Shower","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Baby Shower\\/06\\/thumb.webp\"]}]");
        map.put("Festival","[{\"folder_name\":\"03\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/03\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/03\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/03\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/03\\/thumb.webp\"]},{\"folder_name\":\"04\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/04\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/04\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/04\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/04\\/thumb.webp\"]},{\"folder_name\":\"05\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/05\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/05\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/05\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/05\\/thumb.webp\"]},{\"folder_name\":\"06\",\"data\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/06\\/a.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/06\\/b.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/06\\/note.txt\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/wallpaper\\/Festival\\/06\\/thumb.webp\"]}]");

        // HashMap.get returns null for an unknown or null key.
        return map.get(path);
    }

    /**
     * Replaces only spaces with %20; every other character is left as it is. Example: ".../Happy
     * Birthday/03/a.webp" becomes ".../Happy%20Birthday/03/a.webp".
     */
    public static String encodeSpaces(String url){
        return url.replace(" ","%20");
    }

    /**
     * Swaps every occurrence of ApiClient.BASE_URL for ApiClient.getBaseUrl() and then encodes
     * spaces; the swap runs on the raw text, so it matches the URL as stored in the lists. A URL
     * without BASE_URL in it passes through with only its spaces encoded.
     */
    public static String getFullUrl(String url) {
        // The lists name the default content host; downloads go to the configured one.
        return encodeSpaces(url.replace(ApiClient.BASE_URL, ApiClient.getBaseUrl()));
    }

    /**
     * A JSON object whose p1 key holds 16 webp URLs, files 05 through 20 under the p1 folder.
     */
    public static String getP1Json(){
        return "{\"p1\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/05.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/06.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/07.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/08.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/09.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/10.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/11.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/12.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/13.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/14.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/15.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/16.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/17.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/18.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/19.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p1\\/20.webp\"]}";
    }

    /**
     * Same shape as getP1Json under the p2 key, with 10 URLs, files 05 through 14.
     */
    public static String getP2Json(){
        return "{\"p2\":[\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/05.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/06.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/07.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/08.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/09.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/10.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/11.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/12.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/13.webp\",\"https:\\/\\/content.example\\/mynameparallaxwallpapers\\/p2\\/14.webp\"]}";
    }
}
