/*
 * Lets the user position an image over the wallpaper's other layers and returns the framed result.
 * On create it fits the static resultBitmap, which must already be set, to the usable screen size.
 * It centres the fitted image on a screen-sized blank bitmap and gives that preview a touch
 * listener. The bottom, middle and top layers from LayerPaths are shown when their paths are set.
 * On done the whole imageFrame is captured back into resultBitmap, and the intent's type and
 * isFromMiddle/isFromTop values are echoed in a RESULT_OK reply, so the caller reads the image
 * from the static field.
 */
package com.fenrabex.mynameparallaxwallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.fenrabex.mynameparallaxwallpaper.touch.ImageTouchListener;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.fenrabex.mynameparallaxwallpaper.wallpaper.LayerPaths;

public class AdjustLayerActivity extends AppCompatActivity {

    ImageView backButton,doneButton,previewImage,bottomLayer,middleLayer,topLayer;
    FrameLayout layerFrame,imageFrame;

    /**
     * CropLayerActivity writes its cropped image here. onCreate reads it and done overwrites it,
     * so it must be non-null when this activity starts.
     */
    public static Bitmap resultBitmap;
    /**
     * Usable display size in pixels: the real height minus the status bar, e.g. a 1080x2340
     * display with a 63 px bar gives 1080x2277.
     */
    int screenWidth,screenHeight;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_layer);

        MobileAds.initialize(this, getString(R.string.shining_app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.shining_full_ads));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloads after every close so another interstitial can be ready for a later done press.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        backButton = findViewById(R.id.ivBack);
        doneButton = findViewById(R.id.ivDone);

        layerFrame = findViewById(R.id.fl1);
        imageFrame = findViewById(R.id.fl2);

        previewImage = findViewById(R.id.iv1);
        bottomLayer = findViewById(R.id.ivBottom);
        middleLayer = findViewById(R.id.ivMiddle);
        topLayer = findViewById(R.id.ivTop);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes the system bars; the pre-KitKat fallback getSize may report a
        // smaller area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }

        screenWidth = point.x;
        screenHeight = point.y - AppHelper.getStatusBarHeight(this);

        resultBitmap = AppHelper.scaleToFit(resultBitmap,screenWidth,screenHeight);

        Bitmap blankImg = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankImg);
        // Offsets by half the size difference to centre the image, e.g. a fitted 1080x1600 image
        // on a 1080x2277 canvas is drawn at x 0, y 338.5.
        canvas.drawBitmap(resultBitmap,screenWidth/2f - resultBitmap.getWidth()/2f, screenHeight/2f - resultBitmap.getHeight()/2f, null);
        previewImage.setImageBitmap(blankImg);
        previewImage.setOnTouchListener(new ImageTouchListener());

        backButton.setOnClickListener(createClickListener());
        doneButton.setOnClickListener(createClickListener());

        if(LayerPaths.bottomPath != null){
            bottomLayer.setImageBitmap(BitmapFactory.decodeFile(LayerPaths.bottomPath));
            bottomLayer.setVisibility(View.VISIBLE);
        }
        // Only the middle layer has an extra check: when isFromMiddle is true it stays hidden even
        // if its path is set.
        if(LayerPaths.middlePath != null && !getIntent().getBooleanExtra("isFromMiddle",false)){
            middleLayer.setImageBitmap(BitmapFactory.decodeFile(LayerPaths.middlePath));
            middleLayer.setVisibility(View.VISIBLE);
        }
        if(LayerPaths.topPath != null){
            topLayer.setImageBitmap(BitmapFactory.decodeFile(LayerPaths.topPath));
            topLayer.setVisibility(View.VISIBLE);
        }

        Toast.makeText(AdjustLayerActivity.this,"Adjust position of image as per phone screen.",Toast.LENGTH_LONG).show();
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if(v == backButton){
                    onBackPressed();
                }

                if(v == doneButton){

                    // The reply intent carries only flags, so the captured frame reaches the
                    // caller through this static field.
                    resultBitmap = AppHelper.getBitmapFromView(imageFrame);

                    // Starts as an empty string, but getStringExtra returns null when the extra is
                    // absent, so the reply may still carry a null type.
                    String type = "";
                    try{
                        type = getIntent().getStringExtra("type");
                    }catch (Exception e){}


                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("type",type);
                    // Both flags default to false when the launching intent did not set them.
                    returnIntent.putExtra("isFromMiddle",getIntent().getBooleanExtra("isFromMiddle",false));
                    returnIntent.putExtra("isFromTop",getIntent().getBooleanExtra("isFromTop",false));
                    setResult(RESULT_OK,returnIntent);
                    finish();

                    if(interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        };
    }

}
