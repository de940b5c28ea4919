package com.fenrabex.mynameparallaxwallpaper.utils;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content server's list of a category's wallpapers, as a JSON array.
 */
public interface WallpaperService {
    @GET("api")
    Call<String> fetchWallpapers(@Query("action") String action, @Query("category") String category);
}
