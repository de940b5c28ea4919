package com.fenrabex.mynameparallaxwallpaper.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class CropLayer extends View {
    Bitmap bitmap;

    public CropLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setAspectRatio(float x, float y) {
    }

    public void setFixedAspectRatio(boolean fixed) {
    }

    public Bitmap getCroppedImage() {
        return bitmap;
    }
}
