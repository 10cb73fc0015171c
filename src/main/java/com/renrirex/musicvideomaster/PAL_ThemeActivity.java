/*
 * Lists bundled and server-provided video themes in a horizontal strip, makes a local copy of the
 * chosen theme's video and preview clip, plays the preview in a looping VideoView, and hands the
 * chosen paths to PAL_PreviewActivity when the done button is pressed. onCreate fills three static
 * lists from the asset folders, then LoadVideoTask posts to a server and appends one video,
 * preview and thumb entry for each ".mp4" file name it returns. The lists are read by index, so
 * one theme sits at the same position in all three. Tile choices arrive through setPic,
 * popup_asset or popup, which turn the last URL segment into a path under the hidden
 * ".downloadvideo1" folder. They then copy assets, download files or reuse existing copies, and
 * that work sets the shared mainpos, path and songpathlast fields read by the done button.
 */
package com.renrirex.musicvideomaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAL_ThemeActivity extends Activity {

    WindowManager wm;
    PowerManager.WakeLock wl;
    ImageView img_btn_back, img_btn_done;
    private boolean isPause = false;
    ProgressDialog pd = null;
    Handler handler = new Handler();
    /**
     * One retriever is reused for every preview; initVideoView points it at each file before
     * playback, so a file it cannot read fails inside that try block.
     */
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    /**
     * Sent as the "password" form field by LoadVideoTask, together with the package string from
     * resources.
     */
    private String pass = "YOUR_PASSWORD";

    File f;
    int pixel;
    Button gallery;
    ImageView galleryicon;
    String folder;

    /**
     * One-row horizontal strip of theme tiles, backed by adapter1.
     */
    public static RecyclerView rcv;
    GridLayoutManager grid;
    GridView grid_mywork;
    DisplayMetrics metrics;
    int width, height;

    // Asset pic
    String[] videoAssets, thumbAssets, previewAssets;
    /**
     * Replaced by LoadVideoTask once server entries arrive; the download tasks call
     * setVisibleprogress or setVisible on whichever adapter is current at that moment.
     */
    PAL_ThemeAdpater adapter1;
    public static ArrayList<String> arr_lst1 = new ArrayList<>();
    public static File[] arr_files;
    public static Bitmap bitmap;
    /**
     * Copied from the current flag of the last pick, or forced to true by popup when the video
     * file already exists; sent to the preview screen as "flagbool".
     */
    public static boolean onlineTheme = false;

    public static Uri photoUri = null;
    VideoView videoview;

    /**
     * The three lists are parallel: bundled themes come first, then server themes appended in the
     * same order. Being static, they outlive the activity, which is why onCreate clears them.
     */
    public static ArrayList<PAL_Model_online> themePreviews = new ArrayList<>();
    public static ArrayList<PAL_Model_online> themeVideos = new ArrayList<>();
    public static ArrayList<PAL_Model_online> themeThumbs = new ArrayList<>();

    /**
     * Set to false when a VideoDownloader starts. VideoDownloaderPreview, or a failed main
     * download, sets it back to true.
     */
    public static boolean down = true;
    String[] bits, bitspreview;
    /**
     * Local target paths for the last pick. For example, "video/a.mp4" and "videothumb/a.mp4"
     * become ".../.downloadvideo1/a.mp4" and ".../.downloadvideo1/thumb_a.mp4". The "thumb_"
     * prefix keeps a preview from overwriting a video that has the same file name.
     */
    public static String path = null;
    public static String pathpreview = null;
    /**
     * Index of the selected theme in the three lists; sent as "position" and used by the download
     * tasks to rebuild file names.
     */
    public static int mainpos = 0;
    /**
     * The video and preview paths that the done button passes on as "musicpath" and "videopath".
     */
    String songpathlast, songpathpreviewlast;

    Display display;

    /**
     * Remote preview URL saved by popup; VideoDownloader reads it when it starts the chained
     * preview download.
     */
    public static String songpreviewpathdown = null;
    /**
     * Set by VideoDownloader on success so that VideoDownloaderPreview can delete the video if the
     * preview download then fails.
     */
    String songpath_final, songpathpreview_final;
    private VideoDownloader videoDownloader;
    private VideoDownloaderPreview videoDownloaderpreview;

    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pal_activity_theme);

        // The static lists keep entries from an earlier instance, so they are emptied before
        // refilling; otherwise every tile would appear again.
        themeVideos.clear();
        themeThumbs.clear();
        themePreviews.clear();
        bits = null;
        bitspreview = null;
        down = true;

        metrics = new DisplayMetrics();
        width = metrics.widthPixels / 2;
        height = metrics.heightPixels / 2;

        // Keeps the display on while preview clips loop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rcv = findViewById(R.id.rcv_view_image1);
        img_btn_back = findViewById(R.id.img_back1);
        img_btn_done = findViewById(R.id.img_done);
        videoview = findViewById(R.id.videoview);

        // Must run after the findViewById calls above, because it sets layout params on both
        // buttons and would hit null views if called earlier.
        popuplayout();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Creates the app-name folder in external storage; the ".downloadvideo1" subfolder below
        // it is created later by each pick method.
        String folder = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name);
        new File(folder).mkdirs();

        // Failures here are swallowed; the asset lists may be empty or only partly filled
        // afterwards.
        try {
            loadAssetThemes();
        } catch (Exception e) {
        }

        // Needs loadAssetThemes to have added at least one video and one preview entry. If
        // the asset folders are empty, or the listing threw, get(0) throws
        // IndexOutOfBoundsException and creation fails.
        popup_asset(0, themeVideos.get(0).getStrpath(), themePreviews.get(0).getStrpath(), false);

        // Span count 1 with HORIZONTAL orientation gives a single scrolling row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        rcv.setLayoutManager(layoutManager);
        rcv.setItemAnimator(new DefaultItemAnimator());
        rcv.setHasFixedSize(true);
        // The adapter holds the same list objects, so entries appended later by LoadVideoTask go
        // into these lists.
        adapter1 = new PAL_ThemeAdpater(PAL_ThemeActivity.this, themeVideos, themePreviews, themeThumbs);
        rcv.setAdapter(adapter1);

        // The server fetch runs in the background after the bundled tiles are already shown.
        new LoadVideoTask().execute();

        img_btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // songpathlast is set only once a local copy path is known, either by openPopup
                // after an asset copy or by openPopupOnline / popup. Until then the preview
                // screen is not opened.
                if(songpathlast != null){
                    Intent intent = new Intent(PAL_ThemeActivity.this, PAL_PreviewActivity.class);
                    intent.putExtra("musicpath", songpathlast);
                    intent.putExtra("videopath", songpathpreviewlast);
                    intent.putExtra("position", mainpos);
                    intent.putExtra("flagbool", onlineTheme);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "", 1000).show();
                }

            }
        });

        img_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the package string and password as a form to the URL stored under "theme_server" in
     * the "settings" preferences, or to the built-in default. It turns the JSON reply into server
     * theme entries on the UI thread.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {

        String on_name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the background work starts.
            on_name = getResources().getString(R.string.love);
        }

        @Override
        protected String doInBackground(Object... params) {
            OkHttpClient client = new OkHttpClient();

            FormBody body = new FormBody.Builder()
                    .add("package", on_name)
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url(getSharedPreferences("settings", MODE_PRIVATE).getString("theme_server", "https://videos.example/getvideostatusfortest.php"))
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();

                // Any status outside 2xx becomes an IOException, which is caught below. The method
                // then returns null, and onPostExecute shows "Network Error".
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Null means the request failed or returned a non-success status.
            if (response != null) {
                Log.d("RESPONE_RESPONE", response);
                // All three parsers read the same reply and keep only file names ending in ".mp4",
                // so the appended entries stay aligned by index.
                themeVideos.addAll(getVideoList(response));
                themeThumbs.addAll(getThumbsList(response));
                themePreviews.addAll(getVideoPreviewList(response));
                if (themeVideos != null) {
                    // Setting a fresh adapter over the same lists makes the strip redraw with the
                    // appended server tiles.
                    adapter1 = new PAL_ThemeAdpater(PAL_ThemeActivity.this, themeVideos, themePreviews, themeThumbs);
                    rcv.setAdapter(adapter1);
                }
            } else {
                error("Network Error");
            }
        }

        /**
         * Expects {"data":{"posts":[{"file_name":...}]}} and keeps each ".mp4" name as an online
         * entry. A JSONException shows the error toast and returns whatever entries were gathered
         * before it.
         */
        private ArrayList<PAL_Model_online> getVideoList(String json) {
            ArrayList<PAL_Model_online> arrayList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject data = jsonObject.getJSONObject("data");

                if (data != null) {
                    arrayList.clear();
                    JSONArray posts = data.getJSONArray("posts");

                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject jsonOb = posts.getJSONObject(i);
                        String file_name = jsonOb.getString("file_name");

                        if (file_name.endsWith(".mp4")) {
                            arrayList.add(new PAL_Model_online(file_name, true));
                            Log.d("helloq", file_name);
                        }
                    }
                } else {
                    error("Network Error");
                }

            } catch (JSONException e) {
                error("Network Error");
            }

            return arrayList;
        }

        /**
         * Derives the preview path by putting "videothumb/" in front of the last path segment. For
         * example, "a/b/x.mp4" becomes "a/b/videothumb/x.mp4".
         */
        private ArrayList<PAL_Model_online> getVideoPreviewList(String json) {
            ArrayList<PAL_Model_online> arrayList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject data = jsonObject.getJSONObject("data");

                if (data != null) {
                    arrayList.clear();
                    JSONArray posts = data.getJSONArray("posts");

                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject jsonOb = posts.getJSONObject(i);
                        String file_name = jsonOb.getString("file_name");

                        if (file_name.endsWith(".mp4")) {
                            String final_, folder, final_str;

                            // final_ is the text after the last "/", and folder is what remains
                            // once that name is removed; a name with no "/" gives an empty folder.
                            final_ = file_name.substring(file_name.lastIndexOf("/") + 1);
                            folder = file_name.replace(final_, "");

                            final_str = folder + "videothumb/" + final_;

                            Log.d("final_str", final_str);
                            Log.d("check", final_);

                            arrayList.add(new PAL_Model_online(final_str, true));
                        }
                    }
                } else {
                    error("Network Error");
                }

            } catch (JSONException e) {
                error("Network Error");
            }

            return arrayList;
        }

        /**
         * Builds the thumbnail path from the same folder: "a/b/x.mp4" becomes "a/b/thumbs/x.jpg".
         */
        private ArrayList<PAL_Model_online> getThumbsList(String json) {
            ArrayList<PAL_Model_online> arrayList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject data = jsonObject.getJSONObject("data");

                if (data != null) {
                    arrayList.clear();
                    JSONArray posts = data.getJSONArray("posts");

                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject jsonOb = posts.getJSONObject(i);
                        String file_name = jsonOb.getString("file_name");

                        if (file_name.endsWith(".mp4")) {
                            String final_, folder, file_name1, final_str;

                            final_ = file_name.substring(file_name.lastIndexOf("/") + 1);
                            folder = file_name.replace(final_, "");

                            // Only the extension changes, so a thumbnail must share its video's
                            // base name on the server.
                            file_name1 = final_.replace(".mp4", ".jpg");
                            final_str = folder + "thumbs/" + file_name1;

                            Log.d("final_str", final_str);
                            Log.d("check", final_);

                            arrayList.add(new PAL_Model_online(final_str, true));
                        }
                    }
                } else {
                    error("Network Error");
                }

            } catch (JSONException e) {
                error("Network Error");
            }

            return arrayList;
        }
    }

    /**
     * Lists the "video", "thumbs" and "videothumb" asset folders and pairs their entries by
     * position, prefixing each name with its folder, so "a.mp4" becomes "video/a.mp4". If thumbs
     * or videothumb has fewer entries than video, the indexing throws, and onCreate catches it,
     * leaving the lists partly filled.
     */
    void loadAssetThemes() {
        try {
            videoAssets = getAssets().list("video");
            thumbAssets = getAssets().list("thumbs");
            previewAssets = getAssets().list("videothumb");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If listing threw above, videoAssets is null and this loop throws
        // NullPointerException. onCreate catches that, and the lists may then be only partly
        // filled.
        for (int i = 0; i < videoAssets.length; i++) {
            videoAssets[i] = "video" + "/" + videoAssets[i];
            thumbAssets[i] = "thumbs" + "/" + thumbAssets[i];
            previewAssets[i] = "videothumb" + "/" + previewAssets[i];
            themeVideos.add(new PAL_Model_online(videoAssets[i], false));
            themePreviews.add(new PAL_Model_online(previewAssets[i], false));
            themeThumbs.add(new PAL_Model_online(thumbAssets[i], false));
        }
    }

    /**
     * Short toast on the application context, so it can be called from task callbacks on the UI
     * thread.
     */
    private void error(String err) {
        Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
    }

    /**
     * Downloads params[0] into the file params[1]. It succeeds only when the byte count equals
     * Content-Length. When the length is unknown, contentLength() is -1, so the result is false
     * and the file is dropped like any failed download.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {
        private File filemask, fileframe;

        /**
         * Assigned only once the response is open. If the request fails before that, it stays null
         * and onPostExecute has nothing to delete.
         */
        private File mediaFile;
        // The preview file as popup set it; picking a bundled theme meanwhile changes pathpreview.
        private final String downpreview = pathpreview;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // down stays false while the main download and the chained preview download run.
            // VideoDownloaderPreview, or a failed main download, sets it back to true.
            down = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();
            String url = params[0];

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            Call httpCall = client.newCall(request);

            try {
                Response res = httpCall.execute();

                // Only 200 and 201 are treated as success. Any other code falls through to
                // res.close() and returns false.
                if (res.code() == 200 || res.code() == 201) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        // The body is copied in 4 KiB chunks, and total counts the bytes written
                        // for the length check.
                        byte[] bytes = new byte[1024 * 4];

                        in = res.body().byteStream();
                        long total = 0;
                        int count = 0;

                        long size = res.body().contentLength();

                        mediaFile = new File(params[1]);

                        out = new FileOutputStream(mediaFile);

                        publishProgress(0L, size);

                        while ((count = in.read(bytes)) != -1) {
                            out.write(bytes, 0, count);
                            total += count;
                            // On cancel the method returns false, and onPostExecute drops the
                            // partly written file.
                            if (isCancelled()) {
                                return false;
                            }
                        }

                        // Closing here lets the return report a finished file; the finally block
                        // closes the stream again, which has no further effect on a
                        // FileOutputStream.
                        out.flush();
                        out.close();

                        return total == size;

                    } catch (IOException ignore) {
                        // A read or write error in the middle of the stream returns false, and the
                        // finally block still releases both streams.
                        return false;
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                }
                // Reached only for non-success codes, because the success branch returns from
                // inside its own try.
                res.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // A failed or cut-off download is removed, and its tile offers the download again.
            if (!aBoolean) {
                if (mediaFile != null) mediaFile.delete();
                down = true;
                adapter1.setVisibleprogress();
                return;
            }
            // Success with network: records the video path and starts the preview download held in
            // videoDownloaderpreview, which popup created alongside this task. The preview
            // therefore begins only after the video is complete.
            if (mediaFile != null) {
                if (mediaFile.exists()) {
                    if (PAL_Utils25.isNetworkAvailable(PAL_ThemeActivity.this)) {
                        songpath_final = mediaFile.getAbsolutePath();
                        videoDownloaderpreview.execute(songpreviewpathdown, downpreview);
                    } else {
                        String path = themeVideos.get(mainpos).getStrpath();
                        String[] data = path.split("/");
                        String fileName = data[data.length - 1];
                        adapter1.setVisibleprogress();
                        String pathvideo1 = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/.downloadvideo1/" + fileName;
                        String pathpreview1 = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/.downloadvideo1/thumb_" + fileName;

                        if (pathvideo1 != null) {
                            File files = new File(pathvideo1);
                            if (files.exists()) {
                                deleteRecursive(files);
                            }
                        }
                        if (pathpreview1 != null) {
                            File files = new File(pathpreview1);
                            if (files.exists()) {
                                deleteRecursive(files);
                            }
                        }
                    }
                }
            }



        }
    }

    /**
     * Downloads the preview clip with the same stream copy and length check as VideoDownloader. It
     * runs only when started by that task's success path, and its result ends the download chain.
     */
    class VideoDownloaderPreview extends AsyncTask<String, Long, Boolean> {

        private File filemask, fileframe;

        private File mediaFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();
            String url = params[0];

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            Call httpCall = client.newCall(request);

            try {
                Response res = httpCall.execute();

                if (res.code() == 200 || res.code() == 201) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        byte[] bytes = new byte[1024 * 4];

                        in = res.body().byteStream();
                        long total = 0;
                        int count = 0;

                        long size = res.body().contentLength();

                        mediaFile = new File(params[1]);

                        out = new FileOutputStream(mediaFile);

                        publishProgress(0L, size);

                        while ((count = in.read(bytes)) != -1) {
                            out.write(bytes, 0, count);
                            total += count;
                            if (isCancelled()) {
                                return false;
                            }
                        }

                        out.flush();
                        out.close();

                        return total == size;

                    } catch (IOException ignore) {
                        return false;
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                }
                res.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Set before the outcome checks, so the chain ends on both failure and success.
            down = true;

            // A failed or cut-off preview is removed with its video, so the tile offers both again.
            if (!aBoolean) {
                if (mediaFile != null) mediaFile.delete();
                // songpath_final was set by VideoDownloader just before it started this task, so
                // the matching video is removed too.
                new File(songpath_final).delete();
                adapter1.setVisibleprogress();
                return;
            }
            if (mediaFile != null) {
                if (mediaFile.exists()) {
                    // Success with network marks the tile as ready through setVisible and records
                    // the preview path.
                    if (PAL_Utils25.isNetworkAvailable(PAL_ThemeActivity.this)) {
                        songpathpreview_final = mediaFile.getAbsolutePath();
                        adapter1.setVisible();
                    } else {
                        String path = themeVideos.get(mainpos).getStrpath();
                        String[] data = path.split("/");
                        String fileName = data[data.length - 1];
                        adapter1.setVisibleprogress();
                        String pathvideo1 = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/.downloadvideo1/" + fileName;
                        String pathpreview1 = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/.downloadvideo1/thumb_" + fileName;

                        if (pathvideo1 != null) {
                            File files = new File(pathvideo1);
                            if (files.exists()) {
                                deleteRecursive(files);
                            }
                        }
                        if (pathpreview1 != null) {
                            File files = new File(pathpreview1);
                            if (files.exists()) {
                                deleteRecursive(files);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * For a theme whose files are already in the download folder: it records the position and sets
     * the local paths, and openPopupOnline starts the preview about one second later.
     */
    public void setPic(int position, String url, String url1, boolean current) {
        mainpos = position;
        openPopupOnline(url, url1,current);
    }

    /**
     * Handles a bundled theme. It derives both local paths from the last URL segments and copies
     * the two assets only when the video copy is missing; otherwise it reuses the existing copies
     * at once.
     */
    public void popup_asset(int position, String url, String url1, boolean current) {
        onlineTheme = current;

        bits = url.split("/");
        bitspreview = url1.split("/");

        mainpos = position;

        String pathfoldertemp = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/.downloadvideo1";

        File file = new File(pathfoldertemp);

        file.mkdirs();
        path = file.getAbsolutePath() + File.separator + bits[bits.length - 1];
        pathpreview = file.getAbsolutePath() + File.separator + "thumb_" + bitspreview[bitspreview.length - 1];

        if (!new File(path).exists()) {
            // execute queues both copies on AsyncTask's serial executor, so the preview copy
            // starts after the video copy has finished.
            new PAL_ThemeActivity.CopyFromAssets().execute(url, path);

            new PAL_ThemeActivity.CopyFromAssetspreview().execute(url1, pathpreview);
        } else {
            openPopup(mainpos, path);
            openPopupinit(mainpos, pathpreview);
        }

    }

    /**
     * Copies one asset to a file. A copy that fails partway is removed, so onPostExecute records
     * the path only for a whole copy, and a later visit copies it again.
     */
    class CopyFromAssets extends AsyncTask<String, Long, Boolean> {
        /**
         * Kept as a field so the catch block can close it. It is set to null after a normal close
         * so it is not closed a second time.
         */
        OutputStream out = null;
        /**
         * Assigned only after both streams have opened.
         */
        String outPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            AssetManager assetManager = getAssets();
            InputStream in = null;
            boolean isOk = false;

            try {
                in = assetManager.open(params[0]);

                out = new FileOutputStream(params[1]);

                outPath = params[1];

                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
                out = null;

                isOk = true;
            } catch (Exception e) {
                isOk = false;
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
                new File(params[1]).delete();
            }
            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            File file = new File(outPath);
            if (file.exists()) {
                // Records the video path for the done button; playback is started separately by
                // the preview copy.
                openPopup(mainpos, outPath);
            }
        }
    }

    /**
     * Same copy as CopyFromAssets, but for the preview clip; on success it starts playback through
     * openPopupinit instead of recording the video path.
     */
    class CopyFromAssetspreview extends AsyncTask<String, Long, Boolean> {
        OutputStream out = null;
        String outPath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            AssetManager assetManager = getAssets();
            InputStream in = null;
            boolean isOk = false;

            try {
                in = assetManager.open(params[0]);

                out = new FileOutputStream(params[1]);

                outPath = params[1];

                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
                out = null;

                isOk = true;
            } catch (Exception e) {
                isOk = false;
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
                new File(params[1]).delete();
            }
            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            File file = new File(outPath);
            if (file.exists()) {
                openPopupinit(mainpos, outPath);
            }
        }
    }

    /**
     * Only records the path and position; it neither copies nor plays anything.
     */
    void openPopup(int positiondemo, String url) {
        songpathlast = url;
        mainpos = positiondemo;
    }

    /**
     * Computes the same local paths as popup but into locals that shadow the static path fields,
     * so only songpathlast and songpathpreviewlast change.
     */
    void openPopupOnline(String url, String url1, boolean current) {
        onlineTheme = current;

        bits = url.split("/");
        bitspreview = url1.split("/");

        String pathfoldertemp = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/.downloadvideo1";

        File file = new File(pathfoldertemp);
        file.mkdirs();
        if (!file.exists()) {
            file.mkdirs();
        }


        String path = file.getAbsolutePath() + File.separator + bits[bits.length - 1];
        String pathpreview = file.getAbsolutePath() + File.separator + "thumb_" + bitspreview[bitspreview.length - 1];

        songpathlast = path;
        songpathpreviewlast = pathpreview;

        // The Runnable reads songpathpreviewlast when it fires, not when it is posted. If another
        // theme is picked within the second, both pending runs play the newer preview.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initVideoView(mainpos, songpathpreviewlast);
            }
        }, 1000);

    }

    /**
     * Stores the preview path and plays it after a one-second delay; positiondemo is captured for
     * the delayed call.
     */
    void openPopupinit(int positiondemo, String url) {
        songpathpreviewlast = url;
        mainpos = positiondemo;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initVideoView(positiondemo, songpathpreviewlast);
            }
        }, 1000);

    }

    /**
     * A failure while setting the source shows the player's error message. The listeners below
     * are still attached to the same VideoView.
     */
    void initVideoView(int positiondemo, String url) {

        try {
            // Setting the retriever's source first makes an unreadable file throw here, before the
            // VideoView receives it.
            mediaMetadataRetriever.setDataSource(getApplication(), Uri.parse(url));
            videoview.setVideoURI(Uri.parse(url));
            videoview.setBackgroundResource(R.drawable.theme);
            videoview.start();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
        }

        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Each preparation moves playback to 100 ms into the clip.
                videoview.seekTo(100);
            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the completion listener is not called for this error.
                return true;
            }
        });

        // Loops the preview by seeking back to 100 ms and starting again whenever the clip ends.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoview.seekTo(100);
                videoview.start();
            }
        });

    }

    /**
     * Main handler for a tile tap that may need new files. With current true it downloads the
     * video when it is missing and the network is up; with current false it copies the assets.
     * When the video file already exists, it reuses both local files through openPopupOnline.
     */
    public void popup(int position, String url, String url1, boolean current) {

        onlineTheme = current;
        // Kept for VideoDownloader, which passes it to the chained preview download.
        songpreviewpathdown = url1;
        bits = url.split("/");
        bitspreview = url1.split("/");

        mainpos = position;

        String pathfoldertemp = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/.downloadvideo1";

        File file = new File(pathfoldertemp);
        file.mkdirs();

        path = file.getAbsolutePath() + File.separator + bits[bits.length - 1];
        pathpreview = file.getAbsolutePath() + File.separator + "thumb_" + bitspreview[bitspreview.length - 1];

        // Set before any copy or download starts.
        songpathlast = path;
        songpathpreviewlast = pathpreview;

        // New task objects on each call, because an AsyncTask instance can be executed only once.
        videoDownloader = new VideoDownloader();
        videoDownloaderpreview = new VideoDownloaderPreview();

        if (!new File(path).exists()) {
            if (current) {
                // Without a network connection nothing starts, and the tile stays as it was.
                if (PAL_Utils25.isNetworkAvailable(this)) {
                    if (videoDownloader.getStatus() != AsyncTask.Status.RUNNING) {
                        videoDownloader.execute(url, path);
                    }
                }
            } else {
                new PAL_ThemeActivity.CopyFromAssets().execute(url, path);

                new PAL_ThemeActivity.CopyFromAssetspreview().execute(url1, pathpreview);
            }
        } else {
            // File is exists ready to work.
            onlineTheme = true;
            openPopupOnline(url, url1, current);
        }


    }

    /**
     * Copies in 1 KiB chunks until end of stream; closing both streams is left to the caller.
     */
    private void copyFile(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Copies one file path to another. Any exception is logged under the tag "tag" and not
     * rethrown, so the caller cannot tell if the copy failed.
     */
    private void copyFile(String inputPath, String outputPath) {
        try {
            InputStream input = new FileInputStream(inputPath);
            OutputStream output = new FileOutputStream(outputPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();
            output.flush();
            output.close();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started with CLEAR_TOP, which removes
        // any activities above an existing instance of it in the task.
        super.onBackPressed();
        Intent intent = new Intent(PAL_ThemeActivity.this, PAL_MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Scales a 70-pixel design size from a 1080x1920 layout to the screen: on 720x1280,
     * 720*70/1080 and 1280*70/1920 are both 46.67, cast to 46 pixels. Both buttons share one
     * params object that centres them in their parent.
     */
    void popuplayout() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        double displayWidth = displayMetrics.widthPixels;
        float buttonWidth = (float) ((displayWidth * 70) / 1080);
        double displayHeight = displayMetrics.heightPixels;
        float buttonHeight = (float) ((displayHeight * 70) / 1920);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) buttonWidth, (int) buttonHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_back.setLayoutParams(params);
        img_btn_done.setLayoutParams(params);
    }


    /**
     * Deletes children depth-first before their directory, because File.delete does not remove a
     * directory that still has entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
