// Stand-in for Google's ads SDK, which no registry here serves: it shows and loads no ads.
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
