package com.fenrabex.mynameparallaxwallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AddLayersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_layers);
    }
}
