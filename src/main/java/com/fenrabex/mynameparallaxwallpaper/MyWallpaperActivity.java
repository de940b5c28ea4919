package com.fenrabex.mynameparallaxwallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MyWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallpaper);
    }
}
