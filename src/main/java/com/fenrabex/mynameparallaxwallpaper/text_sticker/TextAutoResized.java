package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextAutoResized extends AppCompatTextView {
    TextPaint textPaint;
    int availableWidth;
    float spacingMult = 1.0f;
    float spacingAdd = 0.0f;
    public Bitmap gradientBitmap;

    public TextAutoResized(Context context) {
        this(context, null);
    }

    public TextAutoResized(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint(getPaint());
    }

    public void setEnableSizeCache(boolean enable) {
    }

    public void adjustTextSize() {
    }

    public void setBorder(float width, int color) {
    }

    public void applyShadow(float radius, float dx, float dy, int color) {
    }
}
