package com.fenrabex.mynameparallaxwallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EraseLayerActivity extends AppCompatActivity {
    public static android.graphics.Bitmap sourceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_layer);
    }
}
