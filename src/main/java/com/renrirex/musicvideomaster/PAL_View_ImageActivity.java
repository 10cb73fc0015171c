/*
 * Shows the app's saved videos in a two-column grid. onCreate sets up the banner, back button and
 * grid, then starts LoadVideoFilesTask. That task shows a blocking dialog, scans the folder on a
 * background thread through getVideo into the static lists, and then, on the UI thread, reverses
 * the lists and attaches PAL_View_Image_Adapter if anything was found. Back returns to
 * PAL_MainActivity.
 */
package com.renrirex.musicvideomaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PAL_View_ImageActivity extends Activity {

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it covers exactly the time of the
     * scan.
     */
    ProgressDialog pd;
    GridView grid_mywork;
    String folder;
    /**
     * arrFiles holds absolute paths and arrFileNames holds file names at the same positions. Both
     * are static, so their contents outlive this activity and are rebuilt by getVideo.
     */
    public static ArrayList<String> arrFiles = new ArrayList<>();
    public static ArrayList<String> arrFileNames = new ArrayList<>();
    public static File[] arr_files;

    int screenWidth, screenHeight;
    ImageView img_btn_back;

    PowerManager.WakeLock wl;
    GridLayoutManager grid;
    public static RecyclerView rcv;
    static PAL_View_Image_Adapter adapter;
    int pixel;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pal_activity_view_image);

        loadBanner();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rcv = findViewById(R.id.rcv_view_image);
        img_btn_back = findViewById(R.id.img_back);
        popuplayout();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;


        folder = getResources().getString(R.string.app_name) + "/" + getResources().getString(R.string.my_video);

        // Two columns; tile sizing is left to the adapter and its layout.
        grid = new GridLayoutManager(PAL_View_ImageActivity.this, 2);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(grid);


        img_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The dialog cannot be cancelled, so the user waits until the scan finishes.
        new LoadVideoFilesTask().execute();
    }

    class LoadVideoFilesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(PAL_View_ImageActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            getVideo();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The isShowing check avoids dismissing a dialog that is no longer shown.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Both lists are reversed together, which keeps each path at the same index as its
            // name; listFiles gives no guaranteed order, so the result is the reversed directory
            // order, not a sort by date.
            Collections.reverse(arrFiles);
            Collections.reverse(arrFileNames);
            // With no matching files, no adapter is set and the grid stays empty.
            if (arrFiles.size() != 0) {
                adapter = new PAL_View_Image_Adapter(PAL_View_ImageActivity.this, arrFiles);
                rcv.setAdapter(adapter);
            }


        }
    }

    /**
     * Runs on the background thread. Clearing first keeps repeated scans from adding duplicates to
     * the static lists.
     */
    public void getVideo() {

        arrFiles.clear();
        arrFileNames.clear();

        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/" + getResources().getString(R.string.my_video));

        // A missing folder, or a null listing for an unreadable path, leaves both lists empty.
        if (folder.exists()) {
            File[] files = folder.listFiles();

            if (files != null) {
                // keep only mp4 files larger than 10 KB
                for (final File file : files) {
                    // The name test is case-sensitive, so "A.MP4" is skipped. Integer division
                    // means 11,263 bytes gives 10 and is dropped, while 11,264 bytes gives 11 and
                    // is kept.
                    if (file.getName().endsWith("mp4") && ((file.length() / 1024) > 10)) {
                        arrFiles.add(file.getAbsolutePath());
                        arrFileNames.add(file.getName());
                    }
                }
            }
        }
    }

    /**
     * Uses the system display density and truncates; for example, 10 dp at density 1.5 gives 15
     * px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * After the default back handling, the main screen is started with CLEAR_TOP, so an existing
     * PAL_MainActivity is brought forward and the activities above it are removed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent i = new Intent(PAL_View_ImageActivity.this, PAL_MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Scales the back button from 70 px on a 1080x1920 reference; a 720 px wide screen gives
     * 720*70/1080 = 46 px.
     */
    void popuplayout() {

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                (getResources().getDisplayMetrics().widthPixels * 70 / 1080),
                (getResources().getDisplayMetrics().heightPixels * 70 / 1920));

        backParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_back.setLayoutParams(backParams);
    }

    /**
     * Loads the banner using the ad request that ConsentSDK builds for this activity.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
