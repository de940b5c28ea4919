package com.fenrabex.mynameparallaxwallpaper.wallpaper;

/**
 * The layers handed to SetAsWallpaperActivity while this app's wallpaper is already active.
 */
public class ActiveWallpaperSettings {
    public static String bottomPath, middlePath, topPath, effectPath;
}
