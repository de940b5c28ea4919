package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.graphics.RectF;

/**
 * Answers whether the text fits the bound at a size: -1 when it fits, 1 when it is too big.
 */
public interface TextSizeCallback {
    int fitsAtSize(int size, RectF rectBound);
}
