// Stand-in for Google's ads SDK, which no registry here serves: it shows and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never has an ad loaded: isLoaded() answers false and show() shows nothing. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
