package com.fenrabex.mynameparallaxwallpaper.freehand;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.ArrayList;

/**
 * The freehand crop's shared state: the drawn outlines with their paints, their bounds, and the
 * cut-out results.
 */
public class CropState {
    public static ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();
    public static int minX, minY, maxX, maxY;
    public static Bitmap croppedBitmap, resultBitmap;
}
