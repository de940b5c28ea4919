package com.fenrabex.mynameparallaxwallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SetAsWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);
    }
}
