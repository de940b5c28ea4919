package com.fenrabex.mynameparallaxwallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Picks a bottom or middle layer ("p1" extra) from the built-in list or the gallery, sends it
 * through the crop, freehand crop, erase and adjust screens, saves the result under bg/ and hands
 * back the layer name ("p1") and the file's path ("p2").
 */
public class AddLayersActivity extends AppCompatActivity {
    static final int REQUEST_GALLERY = 101, REQUEST_PERMISSION = 102, REQUEST_TOOL = 103;

    ImageView backButton, galleryButton;
    RecyclerView layersList;
    String layer;
    /**
     * The bundled layers are named by file (01.webp to 04.webp, copied to myNameDir on first run),
     * the served ones by url; either way the file lives in layerDir under the url's file name.
     */
    ArrayList<String> layers = new ArrayList<>();
    File layerDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_layers);

        layer = getIntent().getStringExtra("p1");
        String folder = layer.equals("Bottom") ? "p1" : "p2";
        layerDir = new File(AppHelper.myNameDir, folder);
        ((TextView) findViewById(R.id.tvTitle)).setText(layer + " Layer");

        for (int i = 1; i <= 4; i++) layers.add("0" + i + ".webp");
        try {
            JSONArray served = new JSONObject(layer.equals("Bottom") ? AppHelper.getP1Json() : AppHelper.getP2Json()).getJSONArray(folder);
            for (int i = 0; i < served.length(); i++) layers.add(served.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        backButton = findViewById(R.id.ivBack);
        galleryButton = findViewById(R.id.ivGallery);
        layersList = findViewById(R.id.rcLayers);
        backButton.setOnClickListener(v -> onBackPressed());
        galleryButton.setOnClickListener(v -> {
            if (AppHelper.checkPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION))
                openGallery();
        });
        layersList.setLayoutManager(new GridLayoutManager(this, 2));
        layersList.setAdapter(new LayerAdapter());
    }

    private class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerViewHolder> {

        @Override
        public int getItemCount() {
            return layers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LayerViewHolder holder, int position) {
            String item = layers.get(position);
            File file = new File(layerDir, AppHelper.getFileName(item));
            Glide.with(AddLayersActivity.this).load(file.exists() ? file : AppHelper.getFullUrl(item)).into(holder.image);
            holder.downloadButton.setVisibility(file.exists() ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(v -> {
                if (file.exists()) openLayer(BitmapFactory.decodeFile(file.getAbsolutePath()), false);
                else if (AppHelper.checkNetwork(AddLayersActivity.this, true)) downloadLayer(item, file, holder.getAdapterPosition());
            });
        }

        @NonNull
        @Override
        public LayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer, parent, false));
        }

        private class LayerViewHolder extends RecyclerView.ViewHolder {
            ImageView image, downloadButton;

            LayerViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.ivLayer);
                downloadButton = itemView.findViewById(R.id.ivDownload);
            }
        }
    }

    /**
     * Downloads a served layer into layerDir, then opens it; a failed download leaves no file.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadLayer(String url, File file, int position) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                AppHelper.showProgress(AddLayersActivity.this, "Please wait, downloading.");
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                layerDir.mkdirs();
                try (InputStream in = new URL(AppHelper.getFullUrl(url)).openStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = in.read(data)) != -1) out.write(data, 0, count);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                AppHelper.dismissProgress();
                if (ok) {
                    layersList.getAdapter().notifyItemChanged(position);
                    openLayer(BitmapFactory.decodeFile(file.getAbsolutePath()), false);
                } else {
                    Toast.makeText(AddLayersActivity.this, "Something wrong, please try later.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * A bottom layer is cropped to the screen's ratio; a middle one from the list is only
     * adjusted, one from the gallery is cut out by hand and erased first.
     */
    private void openLayer(Bitmap bitmap, boolean fromGallery) {
        Intent intent;
        if (layer.equals("Bottom")) {
            CropLayerActivity.sourceBitmap = bitmap;
            intent = new Intent(this, CropLayerActivity.class);
        } else if (fromGallery) {
            FreeHandCropActivity.sourceBitmap = bitmap;
            intent = new Intent(this, FreeHandCropActivity.class);
        } else {
            AdjustLayerActivity.resultBitmap = bitmap;
            intent = new Intent(this, AdjustLayerActivity.class);
            intent.putExtra("type", "list");
        }
        startActivityForResult(intent, REQUEST_TOOL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) openGallery();
            else AppHelper.showPermissionDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_GALLERY) {
            try {
                Uri uri = data.getData();
                openLayer(AppHelper.fixOrientation(this, AppHelper.decodeUri(getContentResolver(), uri, null), uri), true);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Something wrong, please try later.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_TOOL) {
            // Named as the editor's own request 103 names an edited layer: the returned type
            // ("list" from the adjust screen) or "IMG_", then the time.
            String type = data == null ? null : data.getStringExtra("type");
            File bg = new File(AppHelper.myNameDir, "bg");
            bg.mkdirs();
            File file = new File(bg, (type == null || type.equals("") ? "IMG_" : type) + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                AdjustLayerActivity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Something wrong, please try later.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("p1", layer);
            returnIntent.putExtra("p2", file.getAbsolutePath());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
