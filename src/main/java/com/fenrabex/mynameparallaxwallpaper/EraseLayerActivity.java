package com.fenrabex.mynameparallaxwallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

/**
 * Rubs parts of the layer away. The source arrives in the static sourceBitmap; a mutable copy is
 * erased to transparent along the finger's path and handed on through
 * AdjustLayerActivity.resultBitmap.
 */
public class EraseLayerActivity extends AppCompatActivity {
    public static Bitmap sourceBitmap;

    private AdView bannerAd;
    ImageView backButton, doneButton, eraseImage;
    Bitmap eraseBitmap;
    Canvas eraseCanvas;
    Paint erasePaint = new Paint();
    /**
     * The current stroke, in bitmap coordinates.
     */
    Path erasePath = new Path();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_layer);

        MobileAds.initialize(this, getString(R.string.shining_app_id));

        bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        backButton = findViewById(R.id.ivBack);
        doneButton = findViewById(R.id.ivDone);
        eraseImage = findViewById(R.id.ivErase);

        eraseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(eraseBitmap);
        eraseImage.setImageBitmap(eraseBitmap);

        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        eraseImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is mapped from the view into the bitmap through the inverse of the
                // image matrix, and so is the 30dp brush.
                Matrix inverse = new Matrix();
                eraseImage.getImageMatrix().invert(inverse);
                float[] point = {event.getX(), event.getY()};
                inverse.mapPoints(point);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    erasePaint.setStrokeWidth(inverse.mapRadius(AppHelper.dpToPx(30)));
                    erasePath.reset();
                    erasePath.moveTo(point[0], point[1]);
                }
                erasePath.lineTo(point[0], point[1]);
                eraseCanvas.drawPath(erasePath, erasePaint);
                eraseImage.invalidate();
                return true;
            }
        });

        backButton.setOnClickListener(createClickListener());
        doneButton.setOnClickListener(createClickListener());
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (v == backButton) {
                    onBackPressed();
                } else if (v == doneButton) {
                    AdjustLayerActivity.resultBitmap = eraseBitmap;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("isFromMiddle", getIntent().getBooleanExtra("isFromMiddle", false));
                    returnIntent.putExtra("isFromTop", getIntent().getBooleanExtra("isFromTop", false));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        };
    }
}
