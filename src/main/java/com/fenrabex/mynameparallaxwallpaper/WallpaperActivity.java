/*
 * Category browser that keeps a horizontal tab list and a ViewPager of per-category fragments in
 * step. The selected index is stored as a string in the tab RecyclerView's tag. A page change
 * writes the tag, rebinds every tab and scrolls the list. Tapping a tab moves the pager, which
 * then fires that same page change. An interstitial ad is reloaded after each close and is shown,
 * when loaded, on opening settings and on back.
 */
package com.fenrabex.mynameparallaxwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class WallpaperActivity extends AppCompatActivity {

    InterstitialAd interstitialAd;
    RecyclerView categoryList;
    ImageView backButton, settingButton;
    ViewPager wallpaperPager;
    private AdView adView;
    /**
     * The one list behind both adapters, so tab i and page i always name the same category; adding
     * an entry adds both a tab and a page.
     */
    String[] categories = new String[]{"Valentine", "Love", "Nature", "Friendship", "Anniversary", "Happy Birthday", "Celebration", "Welcome", "Baby Shower", "Festival"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        MobileAds.initialize(this, getString(R.string.shining_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.shining_full_ads));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        backButton = findViewById(R.id.ivBack);
        settingButton = findViewById(R.id.ivSetting);
        categoryList = findViewById(R.id.rc1);
        categoryList.setLayoutManager(new LinearLayoutManager(WallpaperActivity.this, LinearLayoutManager.HORIZONTAL, false));
        wallpaperPager = findViewById(R.id.vp1);
        // The tab adapter reads the tag on its first bind. The only place shown here that sets the
        // tag is onPageSelected, and ViewPager does not report its initial page there, so the tag
        // needs a value before the first bind.
        categoryList.setAdapter(new WallpaperAdapter());
        // Keeps one page on each side of the current one alive.
        wallpaperPager.setOffscreenPageLimit(1);
        wallpaperPager.setAdapter(new WallpaperPagerAdapter());
        wallpaperPager.addOnPageChangeListener(createPageChangeListener());
        backButton.setOnClickListener(createClickListener());
        settingButton.setOnClickListener(createClickListener());

    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == backButton) {
                    onBackPressed();

                } else if (view == settingButton) {
                    // Settings is opened first; the ad is shown only when isLoaded() returns true.
                    startActivity(new Intent(WallpaperActivity.this, SettingActivity.class));
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        };
    }

    /**
     * super runs first and closes the screen, and the ad then appears over whatever comes next.
     * The back arrow reaches this same path through onBackPressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is stored as text, for example page 3 becomes "3", and binding
                // compares against "" + position in the same form.
                categoryList.setTag("" + position);
                // A full rebind is used because both the old and the new selected tab must redraw
                // their colour and indicator.
                categoryList.getAdapter().notifyDataSetChanged();
                categoryList.scrollToPosition(position);
            }
        };
    }

    private class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ThumbnailViewHolder> {

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            holder.titleText.setText(categories[position]);
            // The selected tab gets colour c2 and a visible indicator; every other tab gets white
            // and a hidden indicator.
            holder.titleText.setTextColor(getResources().getColor(categoryList.getTag().toString().equals("" + position) ? R.color.c2 : R.color.white));
            holder.indicatorView.setVisibility(categoryList.getTag().toString().equals("" + position) ? View.VISIBLE : View.GONE);
            holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the tab that is already selected is ignored. Otherwise the pager
                    // moves, and its onPageSelected updates the tag and the tabs.
                    if (categoryList.getTag().toString().equals("" + position)) {
                        return;
                    } else {
                        wallpaperPager.setCurrentItem(position);
                    }
                }
            });
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the parent for its layout params but not attached,
            // because the RecyclerView attaches the row itself.
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_2, parent, false));
        }

        @Override
        public int getItemCount() {
            return categories.length;
        }

        private class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnailImage;
            TextView titleText;
            View indicatorView;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv1);
                thumbnailImage = itemView.findViewById(R.id.iv1);
                indicatorView = itemView.findViewById(R.id.viewInd);
            }
        }
    }

    private class WallpaperPagerAdapter extends FragmentPagerAdapter {

        public WallpaperPagerAdapter() {
            // With this behaviour only the visible fragment reaches the resumed state; the others
            // stop at started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet, and each new fragment gets its category name and index.
            return new WallpaperListFragment(categories[position], position);
        }
    }
}
