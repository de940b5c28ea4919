package com.fenrabex.mynameparallaxwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.c_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.n;

/**
 * Category browser: a horizontal tab list and a pager, both indexed by position in categories.
 */
public class WallpaperActivity extends c_2 {

    k interstitialAd;
    RecyclerView categoryList;
    ImageView backButton, settingButton;
    ViewPager wallpaperPager;
    private AdView adView;
    /**
     * Array order sets both the tab order and the page order. Index n in the list and page n in
     * the pager must refer to the same category.
     */
    String[] categories = new String[]{"Valentine", "Love", "Nature", "Friendship", "Anniversary", "Happy Birthday", "Celebration", "Welcome", "Baby Shower", "Festival"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        n.a(this, getString(R.string.shining_app_id));
        interstitialAd = new k(this);
        interstitialAd.f(getString(R.string.shining_full_ads));
        interstitialAd.c(new com.google.android.gms.ads.e_2.a_2().d());
        interstitialAd.d(new com.google.android.gms.ads.c_2() {
            @Override
            public void E() {
                interstitialAd.c(new e_2.a_2().d());
            }
        });
        adView = findViewById(R.id.adView);
        e_2 adRequest = new e_2.a_2().d();
        adView.b(adRequest);
        backButton = findViewById(R.id.ivBack);
        settingButton = findViewById(R.id.ivSetting);
        categoryList = findViewById(R.id.rc1);
        // Horizontal and not reversed, so tab 0 sits at the start.
        categoryList.setLayoutManager(new LinearLayoutManager(WallpaperActivity.this, LinearLayoutManager.HORIZONTAL, false));
        wallpaperPager = findViewById(R.id.vp1);
        // Binding reads the list's tag, which holds the selected position as a string.
        categoryList.setAdapter(new WallpaperAdapter());
        // Keeps one page on each side of the current page alive.
        wallpaperPager.setOffscreenPageLimit(1);
        wallpaperPager.setAdapter(new WallpaperPagerAdapter());
        wallpaperPager.b(createPageChangeListener());
        backButton.setOnClickListener(createClickListener());
        settingButton.setOnClickListener(createClickListener());

    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == backButton) {
                    // Routes through the overridden onBackPressed, so the ad check there also
                    // covers this button.
                    onBackPressed();

                } else if (view == settingButton) {
                    // Settings is opened first; the ad is shown only when b() returns true.
                    startActivity(new Intent(WallpaperActivity.this, SettingActivity.class));
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Runs for both the system back key and the back button.
        super.onBackPressed();
        if (interstitialAd.b()) {
            interstitialAd.i();
        }
    }

    private ViewPager.j createPageChangeListener() {
        return new ViewPager.j() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int state) {

            }

            // Stores the index as a decimal string, because binding compares the tag with "" +
            // position. Both sides must keep this same format.
            @Override
            public void c(int position) {
                categoryList.setTag("" + position);
                categoryList.getAdapter().h();
                categoryList.g1(position);
            }
        };
    }

    /**
     * One thumbnail per category. The selected one is drawn in c2 with its indicator visible.
     */
    private class WallpaperAdapter extends RecyclerView.g_2<WallpaperAdapter.ThumbnailViewHolder> {

        @Override
        public void k(ThumbnailViewHolder holder, int position) {
            holder.titleText.setText(categories[position]);
            holder.titleText.setTextColor(getResources().getColor(categoryList.getTag().toString().equals("" + position) ? R.color.c2 : R.color.white));
            holder.indicatorView.setVisibility(categoryList.getTag().toString().equals("" + position) ? View.VISIBLE : View.GONE);
            holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the already selected tab does nothing. Any other tap moves the
                    // pager, and the pager's listener then updates the tag and redraws the list.
                    if (categoryList.getTag().toString().equals("" + position)) {
                        return;
                    } else {
                        wallpaperPager.setCurrentItem(position);
                    }
                }
            });
        }

        @Override
        public ThumbnailViewHolder m(ViewGroup parent, int viewType) {
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_2, parent, false));
        }

        @Override
        public int c() {
            return categories.length;
        }

        private class ThumbnailViewHolder extends RecyclerView.d0 {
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

    private class WallpaperPagerAdapter extends m {

        public WallpaperPagerAdapter() {
            super(WallpaperActivity.this.p(), 1);
        }

        @Override
        public int c() {
            return categories.length;
        }

        @Override
        public Fragment m(int position) {
            // A new fragment is created on each call and receives both the category name and its
            // index.
            return new WallpaperListFragment(categories[position], position);
        }
    }
}
