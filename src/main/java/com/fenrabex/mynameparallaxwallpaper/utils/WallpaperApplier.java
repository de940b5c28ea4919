/*
 * toValues maps a bean's six fields to the columns of the single wallpaper table. addWallpaper
 * inserts them and lets SQLite assign the id, updateWallpaper rewrites the row whose id the bean
 * carries, and getWallpapers reads every row back into new beans. Each method opens the database
 * and closes it before returning.
 */
package com.fenrabex.mynameparallaxwallpaper.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The saved layered wallpapers, one row per WallpaperBean.
 */
public class WallpaperApplier extends SQLiteOpenHelper {

    public WallpaperApplier(Context context) {
        super(context, "wallpapers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow and are not reused after a delete, so ordering by id gives
        // insertion order.
        db.execSQL("CREATE TABLE wallpaper (id INTEGER PRIMARY KEY AUTOINCREMENT, bottomPath TEXT, middlePath TEXT,"
                + " topPath TEXT, effectPath TEXT, effectIndex INTEGER, thumbPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves a new record and returns its id.
     */
    public int addWallpaper(WallpaperBean bean) {
        SQLiteDatabase db = getWritableDatabase();
        // insert returns -1 when the row could not be written, and that value is then returned as
        // the id.
        int id = (int) db.insert("wallpaper", null, toValues(bean));
        db.close();
        return id;
    }

    public void updateWallpaper(WallpaperBean bean) {
        SQLiteDatabase db = getWritableDatabase();
        // A bean whose id matches no row changes nothing.
        db.update("wallpaper", toValues(bean), "id = ?", new String[]{String.valueOf(bean.getId())});
        db.close();
    }

    /**
     * Every saved wallpaper, oldest first.
     */
    public ArrayList<WallpaperBean> getWallpapers() {
        ArrayList<WallpaperBean> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The null selection returns every row.
        Cursor c = db.query("wallpaper", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            WallpaperBean bean = new WallpaperBean();
            bean.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            bean.setBottomPath(c.getString(c.getColumnIndexOrThrow("bottomPath")));
            bean.setMiddlePath(c.getString(c.getColumnIndexOrThrow("middlePath")));
            bean.setTopPath(c.getString(c.getColumnIndexOrThrow("topPath")));
            bean.setEffectPath(c.getString(c.getColumnIndexOrThrow("effectPath")));
            bean.setEffectIndex(c.getInt(c.getColumnIndexOrThrow("effectIndex")));
            bean.setThumbPath(c.getString(c.getColumnIndexOrThrow("thumbPath")));
            list.add(bean);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * The id is left out, so an insert gets a fresh id and an update never changes it; null paths
     * are stored as NULL.
     */
    private static ContentValues toValues(WallpaperBean bean) {
        ContentValues v = new ContentValues();
        v.put("bottomPath", bean.getBottomPath());
        v.put("middlePath", bean.getMiddlePath());
        v.put("topPath", bean.getTopPath());
        v.put("effectPath", bean.getEffectPath());
        v.put("effectIndex", bean.getEffectIndex());
        v.put("thumbPath", bean.getThumbPath());
        return v;
    }
}
