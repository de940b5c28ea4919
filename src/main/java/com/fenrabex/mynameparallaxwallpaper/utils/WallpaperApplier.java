package com.fenrabex.mynameparallaxwallpaper.utils;

import android.content.Context;

public class WallpaperApplier {

    public WallpaperApplier(Context context) {
    }

    public int addWallpaper(WallpaperBean bean) {
        return 0;
    }

    public void updateWallpaper(WallpaperBean bean) {
    }
}
