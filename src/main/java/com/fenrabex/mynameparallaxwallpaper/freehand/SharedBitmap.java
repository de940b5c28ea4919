package com.fenrabex.mynameparallaxwallpaper.freehand;

import android.graphics.Bitmap;

/**
 * The bitmap handed between the freehand crop screens.
 */
public class SharedBitmap {
    public static Bitmap bitmap;
}
