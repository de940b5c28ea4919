/*
 * Splash screen that reveals four images one after another and then moves on to MainActivity.
 * onCreate starts loading an interstitial ad and, from the same moment, two independent timers.
 * One is a chain of delayed posts that shows images two to four at 650, 1300 and 1950 ms. The
 * other is a 3000 ms timer that opens MainActivity, closes this screen and shows the ad if it is
 * ready by then.
 */
package com.fenrabex.mynameparallaxwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {

    ImageView firstImage, secondImage, thirdImage, fourthImage;
    /**
     * Gap in milliseconds between successive images. The last image appears at three times this
     * value, so anything above 1000 would push it past the 3000 ms exit.
     */
    int animationDelay = 650;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this, getString(R.string.shining_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.shining_full_ads));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Each time an ad closes, a fresh request is loaded into the same instance.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        firstImage = findViewById(R.id.iv1);
        secondImage = findViewById(R.id.iv2);
        thirdImage = findViewById(R.id.iv3);
        fourthImage = findViewById(R.id.iv4);
        // Only the first image animates at once; the other three are made visible by the chain
        // below.
        firstImage.setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_anim));
        // A Handler built with no arguments uses the looper of the calling thread, here the main
        // thread, so these callbacks already run there and runOnUiThread executes its runnable
        // straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        secondImage.setVisibility(View.VISIBLE);
                        secondImage.setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_anim));
                        // Each nested delay is counted from when the previous image appeared, not
                        // from onCreate.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        thirdImage.setVisibility(View.VISIBLE);
                                        thirdImage.setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_anim));
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        fourthImage.setVisibility(View.VISIBLE);
                                                        fourthImage.setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_anim));
                                                    }
                                                });
                                            }
                                        }, animationDelay);
                                    }
                                });
                            }
                        }, animationDelay);
                    }
                });
            }
        }, animationDelay);
        // This timer starts alongside the image chain, so its 3000 ms also count from onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // MainActivity is started before finish(), so the splash screen is not left on the
                // back stack. The ad is shown afterwards, and only when isLoaded() returns true.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                // If no ad has loaded within the three seconds, navigation still happens and no ad
                // is shown.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }, 3000);
    }
}
