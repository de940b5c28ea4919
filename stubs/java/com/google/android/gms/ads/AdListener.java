// Stand-in for Google's ads SDK, which no registry here serves: it shows and loads no ads.
package com.google.android.gms.ads;

/** Told when an ad closes; the stand-in never shows one, so onAdClosed() is never called by it. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
