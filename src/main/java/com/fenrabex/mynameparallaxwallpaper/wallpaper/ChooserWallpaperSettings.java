package com.fenrabex.mynameparallaxwallpaper.wallpaper;

/**
 * The layers the live wallpaper previews while the system chooser shows it. changed tells the
 * service to load its layers again.
 */
public class ChooserWallpaperSettings {
    public static String bottomPath, middlePath, topPath, effectPath;
    public static boolean changed;
}
