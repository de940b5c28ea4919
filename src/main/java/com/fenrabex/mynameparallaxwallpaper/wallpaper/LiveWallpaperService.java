package com.fenrabex.mynameparallaxwallpaper.wallpaper;

import android.service.wallpaper.WallpaperService;

public class LiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }
}
