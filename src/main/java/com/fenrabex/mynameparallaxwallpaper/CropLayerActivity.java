/*
 * Shows the static sourceBitmap in a CropLayer whose crop box is locked to the aspect ratio of
 * AppHelper's screen size. The flip and rotate buttons transform sourceBitmap and load the new
 * bitmap into the view. The caller must set sourceBitmap before this activity starts. On done the
 * cropped region is scaled to the screen size and written straight into
 * AdjustLayerActivity.resultBitmap, the hand-off for the next screen. A banner ad and an
 * interstitial ad are loaded on create.
 */
package com.fenrabex.mynameparallaxwallpaper;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.fenrabex.mynameparallaxwallpaper.crop.CropLayer;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

public class CropLayerActivity extends AppCompatActivity {

    private AdView bannerAd;

    ImageView backButton,flipButton,rotateButton,doneButton;
    CropLayer cropView;
    /**
     * Replaced on each flip or rotate, so transforms build on each other, e.g. two rotate presses
     * leave it turned 180 degrees.
     */
    public static Bitmap sourceBitmap;

    /**
     * First holds the display size used to fit the image, then AppHelper's screen size used for
     * the crop ratio.
     */
    int viewWidth, viewHeight;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_layer);

        MobileAds.initialize(this, getString(R.string.shining_app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.shining_full_ads));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        backButton = findViewById(R.id.ivBack);
        flipButton = findViewById(R.id.ivFlip);
        rotateButton = findViewById(R.id.ivRotate);
        doneButton = findViewById(R.id.ivDone);
        cropView = findViewById(R.id.cropImg);

        backButton.setOnClickListener(createClickListener());
        flipButton.setOnClickListener(createClickListener());
        rotateButton.setOnClickListener(createClickListener());
        doneButton.setOnClickListener(createClickListener());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        viewWidth = metrics.widthPixels;
        // The navigation bar height is added to the reported height, and from Android P the status
        // bar height is added as well, so the fitting area differs by version.
        viewHeight = metrics.heightPixels + AppHelper.getNavigationBarHeight(CropLayerActivity.this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            viewHeight = viewHeight + AppHelper.getStatusBarHeight(CropLayerActivity.this);
        }

        sourceBitmap = AppHelper.scaleToFit(sourceBitmap,viewWidth,viewHeight);
        cropView.setImageBitmap(sourceBitmap);
        // After scaling, the crop box follows AppHelper.screenWidth and screenHeight, not the screen.
        // For example, 1080x1920 gives a box 1 wide by about 1.78 tall.
        viewWidth = AppHelper.screenWidth;
        viewHeight = AppHelper.screenHeight;
        final float aspectRatio = (float)viewHeight/viewWidth;
        cropView.setAspectRatio(1,aspectRatio);
        cropView.setFixedAspectRatio(true);
        // Applies the same ratio again 10 ms later on the main thread; the first call runs in
        // onCreate, before the view's first layout pass.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                cropView.setAspectRatio(1,aspectRatio);
                cropView.setFixedAspectRatio(true);
            }
        }, 10);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {

                if(v == backButton){
                    onBackPressed();
                }
                else if(v == flipButton){
                    // The flipped bitmap replaces sourceBitmap, so done crops the transformed
                    // image, not the one passed in.
                    sourceBitmap = AppHelper.flipBitmap(sourceBitmap,true,false);
                    cropView.setImageBitmap(sourceBitmap);
                }
                else if(v == rotateButton){
                    // Each press adds 90 degrees. The crop ratio is not set again, so the box
                    // keeps the screen's shape whatever the image orientation.
                    sourceBitmap = AppHelper.rotateBitmap(sourceBitmap,90);
                    cropView.setImageBitmap(sourceBitmap);
                }
                else if(v == doneButton){
                    // The output is scaled to exactly screenWidth by screenHeight. Only RESULT_OK is
                    // returned, with no intent data.
                    AdjustLayerActivity.resultBitmap = AppHelper.scaleToFit(cropView.getCroppedImage(),AppHelper.screenWidth, AppHelper.screenHeight);

                    setResult(RESULT_OK);
                    finish();

                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                }
            }
        };
    }

}
