package com.fenrabex.mynameparallaxwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperApplier;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperBean;

import java.io.File;
import java.util.ArrayList;

/**
 * The saved layered wallpapers as thumbnails, the active one marked. A tap opens the wallpaper in
 * AddEditWallpaperActivity for editing; the list is read again whenever the screen resumes.
 */
public class MyWallpaperActivity extends AppCompatActivity {
    RecyclerView rcWallpaper;
    View tvEmpty;
    ArrayList<WallpaperBean> wallpapers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallpaper);
        new AppHelper(this);
        rcWallpaper = findViewById(R.id.rcWallpaper);
        tvEmpty = findViewById(R.id.tvEmpty);
        rcWallpaper.setLayoutManager(new GridLayoutManager(this, 2));
        rcWallpaper.setAdapter(new MyWallpaperAdapter());
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        wallpapers = new WallpaperApplier(this).getWallpapers();
        tvEmpty.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
        rcWallpaper.getAdapter().notifyDataSetChanged();
    }

    private class MyWallpaperAdapter extends RecyclerView.Adapter<MyWallpaperAdapter.ThumbViewHolder> {

        @Override
        public void onBindViewHolder(ThumbViewHolder holder, int position) {
            WallpaperBean bean = wallpapers.get(position);
            Glide.with(MyWallpaperActivity.this).load(new File(bean.getThumbPath())).into(holder.ivThumb);
            holder.ivActive.setVisibility(bean.getId() == AppHelper.getWallId() ? View.VISIBLE : View.GONE);
            holder.ivThumb.setOnClickListener(v -> {
                Intent intent = new Intent(MyWallpaperActivity.this, AddEditWallpaperActivity.class);
                intent.putExtra("isForEdit", true);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 101);
            });
        }

        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_wallpaper, parent, false));
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }

        private class ThumbViewHolder extends RecyclerView.ViewHolder {
            ImageView ivThumb, ivActive;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                ivThumb = itemView.findViewById(R.id.ivThumb);
                ivActive = itemView.findViewById(R.id.ivActive);
            }
        }
    }
}
