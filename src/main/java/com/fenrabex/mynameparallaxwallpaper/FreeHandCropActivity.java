/*
 * Lets the user trace a free-hand outline over the static sourceBitmap and cuts out what lies
 * inside it. After the first layout of topLayout, the bitmap is fitted to it, mainLayer is sized
 * to match, and 100 ms later a PathDrawView is attached over the image. Done runs StartPathTask,
 * which snapshots mainLayer, masks it with the paths in CropState and trims it to the bounds
 * CropState recorded. The result goes to EraseLayerActivity through CropState, SharedBitmap and
 * EraseLayerActivity.sourceBitmap. A RESULT_OK from that screen is passed on to this activity's
 * caller, and then this activity finishes.
 */
package com.fenrabex.mynameparallaxwallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fenrabex.mynameparallaxwallpaper.freehand.CropState;
import com.fenrabex.mynameparallaxwallpaper.freehand.PathDrawView;
import com.fenrabex.mynameparallaxwallpaper.freehand.SharedBitmap;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

import java.lang.ref.WeakReference;

public class FreeHandCropActivity extends AppCompatActivity {

    private AdView bannerAd;
    /**
     * StartPathTask uses this static reference as the context for its progress dialog.
     */
    public static Activity activity;
    ImageView backButton,doneButton,cropImage;
    ImageView drawImageView,zoomView;
    PathDrawView drawView;
    RelativeLayout drawContainer;
    RelativeLayout topLayout,mainLayer;

    public static Bitmap sourceBitmap;

    int imageWidth,imageHeight;
    int bitmapWidth,bitmapHeight;
    Drawable bitmapDrawable;

    private float initialScale = 0.8f;
    private Matrix scaleMatrix = new Matrix();

    /**
     * The global layout listener fires on every layout pass; this flag limits the fitting and
     * setup to the first one.
     */
    boolean layoutReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_hand_crop);

        MobileAds.initialize(this, getString(R.string.shining_app_id));

        bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        activity = this;

        backButton = findViewById(R.id.ivBack);
        doneButton = findViewById(R.id.ivDone);
        topLayout = findViewById(R.id.rlTop);
        mainLayer = findViewById(R.id.flMain);
        cropImage = findViewById(R.id.imgCrop);
        zoomView = findViewById(R.id.zoomdrawview);


        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(layoutReady) return;
                layoutReady = true;

                // topLayout's size is only known once layout has run. mainLayer is then sized to
                // the fitted bitmap, so captures at bitmapWidth x bitmapHeight line up with the
                // image pixels.
                sourceBitmap = AppHelper.scaleToFit(sourceBitmap,topLayout.getWidth(),topLayout.getHeight());

                bitmapHeight = sourceBitmap.getHeight();
                bitmapWidth  = sourceBitmap.getWidth();
                mainLayer.getLayoutParams().width = bitmapWidth;
                mainLayer.getLayoutParams().height= bitmapHeight;
                cropImage.setImageBitmap(sourceBitmap);

                scaleMatrix.postScale(initialScale,initialScale);

                // CropState is static and outlives this activity, so the bounds left by an earlier
                // crop are cleared before a new outline starts.
                CropState.maxX = 0;
                CropState.minX = 0;
                CropState.maxY = 0;
                CropState.minY = 0;
                new ResultHandler(FreeHandCropActivity.this);
                // setupDrawView runs 100 ms later on the main thread rather than inside this
                // layout callback.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        reloadDrawView();
                    }
                }, 100);
            }
        });

        backButton.setOnClickListener(createClickListener());
        doneButton.setOnClickListener(createClickListener());
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {

                if(v == backButton){
                    onBackPressed();
                }

                if(v == doneButton){
                    startCropTask();
                }
            }
        };
    }

    /**
     * The capture uses the fitted image size, not the view's own size, so anything beyond
     * bitmapWidth x bitmapHeight is clipped.
     */
    public Bitmap captureView(View view) {
        Bitmap captureBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(captureBitmap));
        return captureBitmap;
    }

    public void reloadDrawView(){
        findViewById(R.id.bitimageview).setEnabled(false);
        setupDrawView();
    }


    /**
     * Runs after the first layout and again after each crop. Each call builds a new PathDrawView,
     * wires it to the image view, zoom view and mainLayer, and adds it to flMain. The caller must
     * remove the old one first, as onPostExecute does.
     */
    public void setupDrawView(){

        imageHeight = cropImage.getHeight();
        imageWidth = cropImage.getWidth();

        Bitmap b = captureView(mainLayer);

        bitmapDrawable = new BitmapDrawable(b);

        // Fit the image size to the aspect ratio of the captured layer
        if (bitmapDrawable.getIntrinsicHeight() > bitmapDrawable.getIntrinsicWidth()){
            // Integer arithmetic, e.g. a 1000x1400 view with a 900x1600 capture gives imageWidth
            // 1400*900/1600 = 787, dropping the .5.
            imageWidth = (imageHeight * bitmapDrawable.getIntrinsicWidth()) / bitmapDrawable.getIntrinsicHeight();
        }
        else {
            imageHeight = (imageWidth * bitmapDrawable.getIntrinsicHeight()) / bitmapDrawable.getIntrinsicWidth();
        }

        cropImage.setScaleType(ImageView.ScaleType.MATRIX);

        // This finds the same flMain view as mainLayer, so the draw view is stacked on the layer
        // that gets captured.
        drawContainer = findViewById(R.id.flMain);
        drawImageView = findViewById(R.id.bitimageview);

        drawView = new PathDrawView(getApplicationContext(), -1, -1);
        drawView.setImageView(drawImageView);
        drawView.setZoomView(zoomView);
        drawView.setMainLayer(mainLayer);

        drawContainer.removeView(drawView);
        drawContainer.addView(drawView);
    }

    public void startCropTask() {
        new StartPathTask().execute();
    }


    /**
     * Message code 3 stores the bitmap in SharedBitmap, launches a new instance of this activity
     * and finishes this one; other codes are ignored.
     */
    class ResultHandler extends Handler {

        WeakReference<FreeHandCropActivity> activityReference;

        ResultHandler(FreeHandCropActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    SharedBitmap.bitmap = (Bitmap) msg.obj;
                    startActivity(new Intent(getApplicationContext(), FreeHandCropActivity.class));
                    finish();
                    return;
                default:
                    return;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class StartPathTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        Bitmap bitmap;
        Bitmap finalBitmap;
        Matrix matrix = new Matrix();


        protected void onPreExecute() {
            // Uses the static activity set in onCreate as the dialog's context; the dialog cannot
            // be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(FreeHandCropActivity.activity);
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The path paint is made transparent and the view redrawn, so the outline does not
            // show in mainLayer. The layer is captured here, on the main thread that owns it.
            PathDrawView.drawPaint.setColor(Color.TRANSPARENT);
            drawView.invalidate();
            bitmap = captureView(mainLayer);
            super.onPreExecute();

        }


        protected Void doInBackground(Void... params) {


            finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(finalBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // Fills each traced path with opaque antialiased paint on a transparent bitmap that
            // matches the snapshot in size and config.
            for (Pair<Path, Paint> value : CropState.paths) {

                canvas.drawPath(value.first, paint);
            }
            // SRC_IN keeps snapshot pixels only where the paths left alpha, so everything outside
            // the outline stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            matrix.postScale(1.0f, 1.0f);

            // Clamps the recorded bounds to the bitmap, e.g. a maxX of 1130 on a 1080-wide bitmap
            // becomes 1080, so the later createBitmap call stays in range.
            if (CropState.minX < 0) {
                CropState.minX = 0;
            }
            if (CropState.minY < 0) {
                CropState.minY = 0;
            }
            if (CropState.maxY > finalBitmap.getHeight()) {
                CropState.maxY = finalBitmap.getHeight();
            }
            if (CropState.maxX > finalBitmap.getWidth()) {
                CropState.maxX = finalBitmap.getWidth();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Cut out the drawn area when it is wide enough and has a height, otherwise keep the
            // whole image
            if (CropState.maxX - CropState.minX > 5 && CropState.maxY - CropState.minY > 0) {
                // Cuts the bounding box out of the masked bitmap, e.g. minX 100, maxX 600, minY
                // 200, maxY 900 gives 500x700. The identity matrix leaves the pixels unscaled.
                finalBitmap = Bitmap.createBitmap(finalBitmap, CropState.minX, CropState.minY, CropState.maxX - CropState.minX, CropState.maxY - CropState.minY, this.matrix, true);
                CropState.croppedBitmap = finalBitmap;
            } else {
                // A tap or an outline 5 px wide or less passes the whole fitted, unmasked source
                // on instead.
                finalBitmap = sourceBitmap;
            }

            CropState.resultBitmap = finalBitmap;
            SharedBitmap.bitmap = CropState.resultBitmap;
            // The same bitmap is put in all three static slots; EraseLayerActivity reads its own
            // sourceBitmap.
            EraseLayerActivity.sourceBitmap = CropState.resultBitmap;

            Intent eraseLayerIntent = new Intent(FreeHandCropActivity.this, EraseLayerActivity.class);
            // The request code 101 is the one onActivityResult checks before passing the result
            // on.
            startActivityForResult(eraseLayerIntent, 101);

            // Only the X bounds are reset here; the Y bounds keep their clamped values.
            CropState.maxX = 0;
            CropState.minX = 0;

            // Swaps in a fresh draw view, so this screen is ready again if the user comes back
            // from the erase screen.
            drawContainer.removeView(drawView);
            setupDrawView();

            progressDialog.dismiss();


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the erase screen's data intent on unchanged; any other result leaves this screen
        // open.
        if(resultCode == RESULT_OK && requestCode == 101){
            setResult(RESULT_OK,data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FreeHandCropActivity.this);
        builder.setMessage("Are you sure you want to go back without crop image?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }
}
