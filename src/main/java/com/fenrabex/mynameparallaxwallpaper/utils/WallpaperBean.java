/*
 * A plain Serializable holder with one getter and one setter per field and no logic.
 * WallpaperApplier writes every field except id to its columns, and fills all seven fields when it
 * reads rows back.
 */
package com.fenrabex.mynameparallaxwallpaper.utils;

import java.io.Serializable;

/**
 * A saved layered wallpaper: its record id, the four layer paths (null for no layer), the
 * 1-based effect index (0 for none) and the thumbnail path.
 */
public class WallpaperBean implements Serializable {
    /**
     * Zero until set; WallpaperApplier matches updates on it and sets it from each row it reads.
     */
    private int id;
    /**
     * Each path stays null until it is set.
     */
    private String bottomPath, middlePath, topPath, effectPath, thumbPath;
    /**
     * A primitive, so it is 0 until set, which is the no-effect value.
     */
    private int effectIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBottomPath() {
        return bottomPath;
    }

    public void setBottomPath(String bottomPath) {
        this.bottomPath = bottomPath;
    }

    public String getMiddlePath() {
        return middlePath;
    }

    public void setMiddlePath(String middlePath) {
        this.middlePath = middlePath;
    }

    public String getTopPath() {
        return topPath;
    }

    public void setTopPath(String topPath) {
        this.topPath = topPath;
    }

    public String getEffectPath() {
        return effectPath;
    }

    public void setEffectPath(String effectPath) {
        this.effectPath = effectPath;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
