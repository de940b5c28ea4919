package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.view.MotionEvent;

/**
 * Told of every touch on a sticker's text.
 */
public interface StickerTouchListener {
    void onStickerTouch(MotionEvent event);
}
