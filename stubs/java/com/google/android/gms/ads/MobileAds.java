// Stand-in for Google's ads SDK, which no registry here serves: it shows and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
