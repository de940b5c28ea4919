/*
 * A plain holder of six strings, with one getter and one setter each and no checks or logic.
 */
package com.fenrabex.mynameparallaxwallpaper.utils;

/**
 * One name wallpaper of a category: its folder and the paths or urls of its files.
 */
public class WallpaperItem {
    /**
     * Every field is null until its setter runs, and each getter returns the stored string as it
     * is, so callers must handle a null for any file that was not set.
     */
    private String folderName, thumb, aWebp, bWebp, note, dWebp;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAWebp() {
        return aWebp;
    }

    public void setAWebp(String aWebp) {
        this.aWebp = aWebp;
    }

    public String getBWebp() {
        return bWebp;
    }

    public void setBWebp(String bWebp) {
        this.bWebp = bWebp;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDWebp() {
        return dWebp;
    }

    public void setDWebp(String dWebp) {
        this.dWebp = dWebp;
    }
}
