package com.fenrabex.mynameparallaxwallpaper.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit for the content server. The base url is the default content host unless the system
 * property content.url names another. Callbacks run on the main thread, as Retrofit does on a
 * phone, also where it cannot tell that it runs on Android (under Robolectric).
 */
public class ApiClient {
    public static final String BASE_URL = "https://content.example/mynameparallaxwallpapers/";
    private static ApiClient instance;
    private final String baseUrl;
    private final Retrofit retrofit;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }

    public static String getBaseUrl() {
        return System.getProperty("content.url", BASE_URL);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null || !instance.baseUrl.equals(getBaseUrl()))
            instance = new ApiClient(getBaseUrl());
        return instance;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
