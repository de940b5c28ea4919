package com.fenrabex.mynameparallaxwallpaper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SeekbarColor extends View {
    OnColorChangeListener listener;

    public SeekbarColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
    }

    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }
}
