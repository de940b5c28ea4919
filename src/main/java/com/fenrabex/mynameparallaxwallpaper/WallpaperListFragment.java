/*
 * Shows a two-column grid of parallax wallpapers for one category and downloads a remote wallpaper
 * before opening it in AddTextWallpaperActivity. loadWallpapers first lists the wallpaper folders
 * stored on the device, then asks the server for the category's JSON list, falling back to
 * AppHelper.getWallpaperJson when there is no usable answer. parseWallpapers adds only the remote
 * items that have no local folder, sorts by folder name and installs the adapter. Each cell's
 * download button runs an AsyncTask that saves every file into the item's folder, switches the
 * item to local paths and then starts the editor. The fields folderPath, wallpapers and
 * downloadDir are shared by these steps.
 */
package com.fenrabex.mynameparallaxwallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrabex.mynameparallaxwallpaper.utils.ApiClient;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperItem;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListFragment extends Fragment {
    private String category;
    ArrayList<WallpaperItem> wallpapers;
    RecyclerView recyclerView;
    Context context;
    View rootView;
    /**
     * Time of the last accepted tap, from elapsedRealtime, used with clickPending to ignore a
     * repeated tap within 1000 ms.
     */
    private long lastClickTime = 0;
    /**
     * Set by every accepted tap; it is cleared only when an edit tap is passed on to the download
     * button, so later taps within a second of an accepted one are dropped.
     */
    private boolean clickPending = false;
    /**
     * Starts as "wallpaper" and becomes "wallpaper/<category>" in loadWallpapers; binding, parsing
     * and downloading all build item folders from it, so loadWallpapers must run before them.
     */
    private String folderPath = "wallpaper";

    /**
     * Folder of the download in progress, set in onPreExecute and set back to null at the end of
     * onPostExecute.
     */
    File downloadDir;
    ProgressBar progressBar;

    /**
     * Keeps the host context for Glide, intents, toasts and the grid layout manager, which are all
     * used later in the fragment's life.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Runs on the main thread after every file of a wallpaper has been saved and the item now
     * points at local paths.
     */
    private interface DownloadCallback {
        void onDownloaded();
    }

    /**
     * Binds the shared wallpapers list in its current order, so positions here are indexes into
     * that list.
     */
    private class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position) {
            // The item and position are captured by the click listener below, so taps act on the
            // item that was bound here.
            final WallpaperItem item = wallpapers.get(position);

            Glide.with(context).load(item.getThumb()).into(holder.thumbnail);

            // A wallpaper counts as downloaded when its folder exists under folderPath; the
            // download button is hidden for such items.
            File file = new File(AppHelper.myNameDir, folderPath + "/" + item.getFolderName());

            holder.downloadButton.setVisibility(file.exists() ? View.GONE : View.VISIBLE);

            // Only the last cell gets a 4 dp bottom margin; a recycled holder loses it again.
            ((RelativeLayout.LayoutParams) holder.frame.getLayoutParams()).bottomMargin =
                    position == wallpapers.size() - 1 ? AppHelper.dpToPx(4) : 0;

            // One listener serves both buttons and tells them apart by comparing the clicked view.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is dropped only when both hold: less than 1000 ms since the last
                    // accepted tap and clickPending set. For example, taps at 0 ms and 600 ms keep
                    // only the first; one at 1200 ms is accepted again.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000 && clickPending) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    clickPending = true;
                    if (view == holder.editButton) {
                        // A visible download button means the files are not local yet, so the edit
                        // tap turns into a download that opens the editor when it ends.
                        if (holder.downloadButton.getVisibility() == View.VISIBLE) {
                            // Cleared first because lastClickTime was just set; without this the
                            // forwarded click would fall inside the 1000 ms window and be dropped.
                            clickPending = false;
                            holder.downloadButton.callOnClick();
                        } else {
                            // The editor gets the a.webp path as "bottom", the b.webp path as
                            // "middle", the category as "type" and the list position as "pos".
                            Intent intent = new Intent(context, AddTextWallpaperActivity.class);
                            intent.putExtra("bottom", item.getAWebp());
                            intent.putExtra("middle", item.getBWebp());
                            intent.putExtra("type", category);
                            intent.putExtra("pos", position);
                            startActivity(intent);
                        }
                    } else if (view == holder.downloadButton) {
                        // Nothing starts when AppHelper.checkNetwork reports no network.
                        if (AppHelper.checkNetwork(context, true)) {
                            // The editor opens only from the success branch of the download; a
                            // failed download shows a toast instead.
                            downloadWallpaper(position, new DownloadCallback() {
                                @Override
                                public void onDownloaded() {
                                    Intent intent = new Intent(context, AddTextWallpaperActivity.class);
                                    intent.putExtra("bottom", item.getAWebp());
                                    intent.putExtra("middle", item.getBWebp());
                                    intent.putExtra("type", category);
                                    intent.putExtra("pos", position);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            };
            holder.editButton.setOnClickListener(clickListener);
            holder.downloadButton.setOnClickListener(clickListener);
        }

        @NonNull
        @Override
        public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
            return new WallpaperViewHolder(v);
        }

        /**
         * Holds the cell views and sizes the thumbnail once, when the holder is created.
         */
        private class WallpaperViewHolder extends RecyclerView.ViewHolder {
            FrameLayout frame;
            ImageView thumbnail, editButton, downloadButton;

            public WallpaperViewHolder(@NonNull View itemView) {
                super(itemView);
                frame = itemView.findViewById(R.id.flA);
                thumbnail = itemView.findViewById(R.id.ivA);
                editButton = itemView.findViewById(R.id.ivB);
                downloadButton = itemView.findViewById(R.id.ivDownload);
                // The thumbnail is half the screen width minus 8 dp wide and 1.5 times that tall.
                // With a 1080 px screen and dpToPx(8) giving 24, w is 516 and the height is 516 +
                // 258 = 774 px.
                int w = getResources().getDisplayMetrics().widthPixels / 2 - AppHelper.dpToPx(8);
                thumbnail.getLayoutParams().height = w + w / 2;
            }
        }
    }

    /**
     * Only the category is kept. It selects both the local folder and the remote list, and goes
     * in the arguments too, so a fragment the system recreates through the empty constructor
     * gets it back.
     */
    public WallpaperListFragment(String category, int tabPosition) {
        // The field is also read back from the arguments in onCreate, so both paths give the same
        // value.
        this.category = category;
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        setArguments(arguments);
    }

    /**
     * Needed for recreation by the system; the category then comes only from the arguments bundle,
     * which must hold "category".
     */
    public WallpaperListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the constructor's value with the one in the arguments, which is what survives
        // recreation.
        category = getArguments().getString("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        recyclerView = rootView.findViewById(R.id.rcA);
        progressBar = rootView.findViewById(R.id.progress);
        // Two columns, which matches the half-screen-width thumbnails set in the view holder.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // Loaded on every view creation, so the list is rebuilt from disk and server each time the
        // view returns.
        loadWallpapers();
        return rootView;
    }

    private void loadWallpapers() {
        // Set here, before any binding or parsing, because every later folder lookup is relative
        // to this path.
        folderPath = "wallpaper/" + category;
        wallpapers = new ArrayList<>();
        // Each subfolder of the category folder becomes one local item.
        File[] files = new File(AppHelper.myNameDir, folderPath).listFiles();
        // listFiles returns null when the category folder is missing or unreadable; the list then
        // starts empty and holds only the remote items.
        if (files == null) files = new File[0];
        // Local items get absolute paths to the five expected files, whether or not each file is
        // present.
        for (File file : files) {
            WallpaperItem item = new WallpaperItem();
            item.setFolderName(file.getName());
            item.setThumb(file.getAbsolutePath() + "/thumb.webp");
            item.setAWebp(file.getAbsolutePath() + "/a.webp");
            item.setBWebp(file.getAbsolutePath() + "/b.webp");
            item.setNote(file.getAbsolutePath() + "/note.txt");
            item.setDWebp(file.getAbsolutePath() + "/d.webp");
            wallpapers.add(item);
        }
        // The grid stays hidden behind the progress bar until either callback runs and parses a
        // list.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance().createService(WallpaperService.class)
                .fetchWallpapers("getmyname", category)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(final Call<String> call, final Response<String> response) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Retrofit gives a null body for unsuccessful responses, in which case the
                        // bundled JSON from AppHelper.getWallpaperJson(category) is used instead.
                        parseWallpapers(response.body() == null ? AppHelper.getWallpaperJson(category) : response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A network failure is handled like a missing body: the bundled JSON for
                        // the category is parsed.
                        parseWallpapers(AppHelper.getWallpaperJson(category));
                    }
                });
    }

    private void parseWallpapers(String json) {
        try {
            // Expects an array of objects, each with a folder_name string and a data array of file
            // URLs.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                WallpaperItem item = new WallpaperItem();
                item.setFolderName(obj.getString("folder_name"));
                JSONArray data = obj.getJSONArray("data");
                for (int j = 0; j < data.length(); j++) {
                    String url = data.getString(j);
                    // The part after the last slash picks the role; a URL with no slash gives
                    // index -1 + 1 = 0, the whole string. For example a URL ending in /12/A.WEBP
                    // yields A.WEBP, which matches a.webp since case is ignored. Other file names
                    // are skipped.
                    String fileName = url.substring(url.lastIndexOf('/') + 1);
                    if (fileName.equalsIgnoreCase("a.webp")) {
                        item.setAWebp(url);
                    } else if (fileName.equalsIgnoreCase("b.webp")) {
                        item.setBWebp(url);
                    } else if (fileName.equalsIgnoreCase("note.txt")) {
                        item.setNote(url);
                    } else if (fileName.equalsIgnoreCase("d.webp")) {
                        item.setDWebp(url);
                    } else if (fileName.equalsIgnoreCase("thumb.webp")) {
                        item.setThumb(url);
                    }
                }
                // The item folder is built from a name that came from the JSON, so it is checked
                // to lie inside the category folder before any use.
                File baseDir = new File(AppHelper.myNameDir, folderPath);
                File itemDir = new File(AppHelper.myNameDir, folderPath + "/" + item.getFolderName());
                if (!isInsideFolder(baseDir, itemDir))
                    continue;
                // Items already on the device were added from disk, so a remote item with an
                // existing folder would appear twice.
                if (!itemDir.exists())
                    wallpapers.add(item);
            }
        } catch (JSONException e) {
            // A parse error stops at the failing item; items added before it stay and are still
            // sorted and shown.
            e.printStackTrace();
        }
        // Sorts local and remote items together by folder name with String.compareTo, which
        // compares characters, so "10" comes before "9".
        Collections.sort(wallpapers, new Comparator<WallpaperItem>() {
            @Override
            public int compare(WallpaperItem o1, WallpaperItem o2) {
                return o1.getFolderName().compareTo(o2.getFolderName());
            }
        });
        // A new adapter is set after every load, so the grid only shows items once a callback has
        // run.
        recyclerView.setAdapter(new WallpaperAdapter());
    }

    /**
     * Compares canonical paths, which resolve "..", so a folder name such as "../x" ends up
     * outside and is refused. The separator added to the base stops a sibling such as
     * "wallpaper/cat2" from matching base "wallpaper/cat". An empty name resolves to the base
     * itself, which lacks the trailing separator, so it is refused too, as is any path that cannot
     * be resolved.
     */
    private static boolean isInsideFolder(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadWallpaper(final int position, final DownloadCallback callback) {
        // onPreExecute and onPostExecute run on the main thread around doInBackground, so the file
        // targets are fixed before any network work begins.
        new AsyncTask<Void, Void, Void>() {
            WallpaperItem wallpaper;
            File thumbFile, aWebpFile, bWebpFile, noteFile, dWebpFile;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppHelper.showProgress(context, "Please wait, downloading.");
                // Reads the item at the position given by the click; the list must not be
                // reordered while the download runs.
                wallpaper = wallpapers.get(position);

                downloadDir = new File(AppHelper.myNameDir, folderPath + "/" + wallpaper.getFolderName());
                // The folder is created before downloading, so it exists while files arrive and
                // the cell would count as downloaded if rebound meanwhile.
                downloadDir.mkdirs();
                thumbFile = new File(downloadDir + "/" + AppHelper.getFileName(wallpaper.getThumb()));
                aWebpFile = new File(downloadDir + "/" + AppHelper.getFileName(wallpaper.getAWebp()));
                bWebpFile = new File(downloadDir + "/" + AppHelper.getFileName(wallpaper.getBWebp()));
                // The note and d.webp targets are made only when the item has those URLs;
                // otherwise the fields stay null.
                if (wallpaper.getNote() != null) {
                    noteFile = new File(downloadDir + "/" + AppHelper.getFileName(wallpaper.getNote()));
                }
                if (wallpaper.getDWebp() != null) {
                    dWebpFile = new File(downloadDir + "/" + AppHelper.getFileName(wallpaper.getDWebp()));
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                //thumb
                try {
                    // Each of the five files is fetched in its own try, so a failure is logged and
                    // the next file is still tried; onPostExecute judges success by which files
                    // exist.
                    URL url = new URL(AppHelper.getFullUrl(wallpaper.getThumb()));

                    ByteArrayOutputStream outputStream;
                    // Read bytes to the Buffer until there is nothing more to read(-1).
                    try (InputStream inputStream = new BufferedInputStream(url.openStream())) {
                        outputStream = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int count;
                        while ((count = inputStream.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }
                        outputStream.close();
                        inputStream.close();
                    }
                    // The whole response is read into memory before the file is opened, so a read
                    // that fails never creates the target file.
                    byte[] fileData = outputStream.toByteArray();
                    //creating a new file on the device and writing the content
                    try (FileOutputStream fileStream = new FileOutputStream(thumbFile)) {
                        fileStream.write(fileData);
                        fileStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //a.webp
                try {
                    // Same read-then-write steps as the thumbnail, for a.webp.
                    URL url = new URL(AppHelper.getFullUrl(wallpaper.getAWebp()));

                    ByteArrayOutputStream outputStream;
                    // Read bytes to the Buffer until there is nothing more to read(-1).
                    try (InputStream inputStream = new BufferedInputStream(url.openStream())) {
                        outputStream = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int count;
                        while ((count = inputStream.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }
                        outputStream.close();
                        inputStream.close();
                    }
                    byte[] fileData = outputStream.toByteArray();
                    //creating a new file on the device and writing the content
                    try (FileOutputStream fileStream = new FileOutputStream(aWebpFile)) {
                        fileStream.write(fileData);
                        fileStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //b.webp
                try {

                    // Same read-then-write steps, for b.webp.
                    URL url = new URL(AppHelper.getFullUrl(wallpaper.getBWebp()));

                    ByteArrayOutputStream outputStream;
                    // Read bytes to the Buffer until there is nothing more to read(-1).
                    try (InputStream inputStream = new BufferedInputStream(url.openStream())) {
                        outputStream = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int count;
                        while ((count = inputStream.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }
                        outputStream.close();
                        inputStream.close();
                    }
                    byte[] fileData = outputStream.toByteArray();
                    //creating a new file on the device and writing the content
                    try (FileOutputStream fileStream = new FileOutputStream(bWebpFile)) {
                        fileStream.write(fileData);
                        fileStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //note.txt
                try {
                    // Same read-then-write steps, for the note.
                    URL url = new URL(AppHelper.getFullUrl(wallpaper.getNote()));

                    ByteArrayOutputStream outputStream;
                    // Read bytes to the Buffer until there is nothing more to read(-1).
                    try (InputStream inputStream = new BufferedInputStream(url.openStream())) {
                        outputStream = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int count;
                        while ((count = inputStream.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }
                        outputStream.close();
                        inputStream.close();
                    }
                    byte[] fileData = outputStream.toByteArray();
                    //creating a new file on the device and writing the content
                    try (FileOutputStream fileStream = new FileOutputStream(noteFile)) {
                        fileStream.write(fileData);
                        fileStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //d.webp
                try {
                    // Same read-then-write steps, for d.webp.
                    URL url = new URL(AppHelper.getFullUrl(wallpaper.getDWebp()));

                    ByteArrayOutputStream outputStream;
                    // Read bytes to the Buffer until there is nothing more to read(-1).
                    try (InputStream inputStream = new BufferedInputStream(url.openStream())) {
                        outputStream = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int count;
                        while ((count = inputStream.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }
                        outputStream.close();
                        inputStream.close();
                    }
                    byte[] fileData = outputStream.toByteArray();
                    //creating a new file on the device and writing the content
                    try (FileOutputStream fileStream = new FileOutputStream(dWebpFile)) {
                        fileStream.write(fileData);
                        fileStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No result is passed on; success is decided from the saved files.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Thumbnail, a.webp and b.webp are always required; the note and d.webp are
                // required only when the item has their URLs.
                boolean ok = true;
                if (!thumbFile.exists() || !aWebpFile.exists() || !bWebpFile.exists()) {
                    ok = false;
                }

                if (wallpaper.getNote() != null && !noteFile.exists()) {
                    ok = false;
                }

                if (wallpaper.getDWebp() != null && !dWebpFile.exists()) {
                    ok = false;
                }

                // On success the item switches to local paths, so later binds load from disk and
                // the editor gets local files.
                if (ok) {
                    wallpaper.setThumb(thumbFile.getAbsolutePath());
                    wallpaper.setAWebp(aWebpFile.getAbsolutePath());
                    wallpaper.setBWebp(bWebpFile.getAbsolutePath());

                    if (noteFile != null) {
                        wallpaper.setNote(noteFile.getAbsolutePath());
                    }
                    if (dWebpFile != null) {
                        wallpaper.setDWebp(dWebpFile.getAbsolutePath());
                    }
                    wallpapers.set(position, wallpaper);
                    // Rebinding the cell hides its download button, since the item folder now
                    // exists.
                    recyclerView.getAdapter().notifyItemChanged(position);

                    // Called after the list update and before the progress dialog is dismissed at
                    // the end of this method.
                    callback.onDownloaded();
                } else {
                    // On failure the files and the folder are removed, so the item counts as not
                    // downloaded again and keeps its remote URLs.
                    AppHelper.deleteFilesInDir(downloadDir);
                    downloadDir.delete();
                    Toast.makeText(context, "Something wrong, please try later.", Toast.LENGTH_SHORT).show();
                }
                AppHelper.dismissProgress();
                // Cleared after both branches, so the field refers to a folder only while a
                // download runs.
                downloadDir = null;
            }
        }.execute();
    }
}
