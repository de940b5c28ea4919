package com.fenrabex.mynameparallaxwallpaper;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrabex.mynameparallaxwallpaper.wallpaper.ActiveWallpaperSettings;

/**
 * Opened while this app's wallpaper is already active: shows the new layers from
 * ActiveWallpaperSettings. Apply returns RESULT_OK, and the caller stores them; back returns
 * RESULT_CANCELED.
 */
public class SetAsWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);

        show(R.id.ivBottom, ActiveWallpaperSettings.bottomPath);
        show(R.id.ivMiddle, ActiveWallpaperSettings.middlePath);
        show(R.id.ivTop, ActiveWallpaperSettings.topPath);
        show(R.id.ivEffect, ActiveWallpaperSettings.effectPath);

        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tvApply).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    private void show(int id, String path) {
        if (!TextUtils.isEmpty(path))
            ((ImageView) findViewById(id)).setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
