package com.fenrabex.mynameparallaxwallpaper.freehand;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

public class PathDrawView extends View {
    public static Paint drawPaint = new Paint();

    public PathDrawView(Context context, int width, int height) {
        super(context);
    }

    public void setIb(ImageView imageView) {
    }

    public void setZoom(ImageView zoomView) {
    }

    public void setMain(View mainLayer) {
    }
}
