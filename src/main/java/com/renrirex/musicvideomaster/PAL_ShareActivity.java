/*
 * Plays one finished video file in a full-screen VideoView and lets the user share it through a
 * chooser or delete it. onCreate reads the file path from the launching intent, loads an
 * interstitial ad, sizes the controls relative to the screen and wires the buttons; initVideoView
 * then starts playback as soon as the player is prepared. The seek bar, the elapsed-time label and
 * the two play/pause images are kept in step by seekrunnable, which the handler reposts every 50
 * ms while the video plays. Back, share and delete each show the loaded interstitial first and run
 * their action from its close callback, or run it directly when no ad is loaded.
 */
package com.renrirex.musicvideomaster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * All state lives in instance fields shared by the anonymous listeners; the views are looked up in
 * onCreate and open, so no listener may run before those lookups.
 */
public class PAL_ShareActivity extends Activity {

    VideoView videoView_share;
    SeekBar seekVideo_share;
    ImageView share_ll_share, ivBtnPreview_share, play_pause1, delete_ll_share, back_ll_share;

    Bitmap saveBitmap;
    String path, videoPath;
    DisplayMetrics metrics;
    WindowManager wm;
    Display display;
    TextView tvSeekLeft, maintext, tvSeekRight;
    int width, height;
    ImageView img_btn_no, img_btn_yes;
    LinearLayout maindailog;
    String pos;
    /**
     * Created while the activity is constructed on the main thread, so seekrunnable and the
     * delayed posts run on the UI thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Built from the "filepath" extra; share checks exists() on it on every tap, and deleteVideo
     * removes it.
     */
    File videoFile;
    ProgressDialog progressDialog;
    ProgressDialog pd = null;
    /**
     * Set false when the player reports an error, and true again once it is prepared or restarts
     * on completion.
     */
    boolean isVgood = true;
    /**
     * Length of the video in milliseconds, also used as the seek bar maximum, so seek bar progress
     * values are positions in milliseconds.
     */
    int duration = 0;
    PowerManager pm1;
    InterstitialAd interstitialAd;


    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }

    /**
     * Set true in onPause and false in onResume, so it tells whether the activity is between those
     * two callbacks.
     */
    private boolean isPause = false;

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, because requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pal_activty_share);
        // Keeps the screen on while this window is visible, so the screen timeout does not
        // interrupt playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs before any listener is attached, so interstitialAd is non-null by the time back,
        // share or delete calls isLoaded on it.
        loadInterstitial();
        back_ll_share = findViewById(R.id.back_ll_share);
        delete_ll_share = findViewById(R.id.delete_ll_share);
        share_ll_share = findViewById(R.id.share_ll_share);
        ivBtnPreview_share = findViewById(R.id.ivBtnPreview_share);


        delete_ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(v);

            }
        });
        back_ll_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        videoView_share = findViewById(R.id.videoView_share);

        seekVideo_share = findViewById(R.id.seekVideo_share);
        play_pause1 = findViewById(R.id.play_pause1_share);
        tvSeekLeft = findViewById(R.id.tvSeekLeft_share);
        tvSeekRight = findViewById(R.id.tvSeekRight_share);
        // Screen size in pixels; initVideoView gives the VideoView exactly this width and height.
        metrics = getResources().getDisplayMetrics();
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        // Sizes the four buttons found above, so it must stay after those findViewById calls.
        popuplayout();

        // getExtras() must be non-null and carry "filepath"; a missing path makes the File
        // constructor below throw NullPointerException.
        videoPath = getIntent().getExtras().getString("filepath");

        pos = getIntent().getExtras().getString("position");

        videoFile = new File(videoPath);

        // Needs videoPath set first; playback itself begins in the prepared callback.
        initVideoView();

        seekVideo_share
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Only user drags seek the player; progress set by seekrunnable also fires
                        // this callback and is skipped here, so the runnable never seeks the video
                        // to the spot it just read.
                        if (fromUser) {
                            videoView_share.seekTo(progress);
                            try {
                                tvSeekLeft.setText("" + formatTimeUnit(progress));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // Toggles playback: pausing also removes pending seekrunnable posts so the bar stops
        // moving, and starting posts it again after 50 ms so the bar resumes.
        ivBtnPreview_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoView_share != null) {
                    if (videoView_share.isPlaying()) {
                        videoView_share.pause();

                        ivBtnPreview_share.setImageResource(R.drawable.paly_share);
                        play_pause1.setImageResource(R.drawable.pay_bet);
                        handler.removeCallbacks(seekrunnable);
                    } else {
                        videoView_share.start();

                        ivBtnPreview_share.setImageResource(R.drawable.pause_share);
                        play_pause1.setImageResource(R.drawable.pause_bet);
                        handler.postDelayed(seekrunnable, 50);
                    }
                }
            }
        });

        // Same toggle as the preview image, so both images switch together whichever one is
        // tapped.
        play_pause1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoView_share != null) {
                    if (videoView_share.isPlaying()) {
                        videoView_share.pause();

                        ivBtnPreview_share.setImageResource(R.drawable.paly_share);
                        play_pause1.setImageResource(R.drawable.pay_bet);
                        handler.removeCallbacks(seekrunnable);
                    } else {
                        videoView_share.start();

                        ivBtnPreview_share.setImageResource(R.drawable.pause_share);
                        play_pause1.setImageResource(R.drawable.pause_bet);
                        handler.postDelayed(seekrunnable, 50);
                    }
                }
            }
        });
        share_ll_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Playback is paused before the ad or chooser takes over, and the runnable is
                // cancelled so it stops reposting.
                if (videoView_share.isPlaying()) {
                    videoView_share.pause();

                    ivBtnPreview_share.setImageResource(R.drawable.paly_share);
                    play_pause1.setImageResource(R.drawable.pay_bet);
                    handler.removeCallbacks(seekrunnable);
                }

                if (interstitialAd.isLoaded()) {


                    // Sharing is deferred to onAdClosed, so the chooser opens only after the ad is
                    // dismissed; setting the listener here replaces any listener set earlier by
                    // back or delete.
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);

                            if (videoFile.exists()) {
                                Log.e("Share Video FIle", "Exists");

                                Uri uri;

                                // From API 23 a content URI from FileProvider is used; its
                                // authority is the package name plus ".provider", which must match
                                // a provider declared for this app or getUriForFile throws. Older
                                // versions pass a plain file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", videoFile);
                                } else {
                                    uri = Uri.fromFile(videoFile);
                                }
                                shareIntent.setType("video/mp4");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                PAL_ShareActivity.this.startActivity(Intent.createChooser(shareIntent, "Share video using"));

                            } else {
                                Toast.makeText(PAL_ShareActivity.this, "File Does Not Exist!!", Toast.LENGTH_SHORT).show();
                            }

                        }

                    });
                    interstitialAd.show();


                } else {


                    // Same share steps as in onAdClosed above, run at once when no ad is ready.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    if (videoFile.exists()) {
                        Log.e("Share Video FIle", "Exists");


                        Uri uri;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", videoFile);
                        } else {
                            uri = Uri.fromFile(videoFile);
                        }

                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        PAL_ShareActivity.this.startActivity(Intent.createChooser(shareIntent, "Share video using"));

                    } else {
                        Toast.makeText(PAL_ShareActivity.this, "File Does Not Exist!!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Called by the delete button. Pauses playback, builds a yes/no dialog, and shows it only
     * after the ad closes, or right away when no ad is loaded.
     */
    public void open(View v) {
        if (videoView_share.isPlaying()) {
            videoView_share.pause();

            ivBtnPreview_share.setImageResource(R.drawable.paly_share);
            play_pause1.setImageResource(R.drawable.pay_bet);
            handler.removeCallbacks(seekrunnable);
        }
        final Dialog d_delete = new Dialog(this);
        d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor view lets only the dialog layout's own background show.
        d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        d_delete.setContentView(R.layout.pal_dialog_delete);

        maintext = d_delete.findViewById(R.id.maintext);

        img_btn_yes = d_delete.findViewById(R.id.img_btn_yes);
        img_btn_no = d_delete.findViewById(R.id.img_btn_no);

        maindailog = d_delete.findViewById(R.id.maindailog);

        // Must follow the findViewById calls above, since it sizes img_btn_yes, img_btn_no,
        // maintext and maindailog.
        popuplayout_dialog();

        maintext.setText(getResources().getString(R.string.delete_msg));

        img_btn_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // deleteVideo finishes this activity and opens the image list; the dialog is
                // dismissed right after.
                deleteVideo();

                d_delete.dismiss();

            }
        });
        img_btn_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                d_delete.dismiss();
            }


        });


        // As with share, the dialog waits for the ad's close callback, which replaces any earlier
        // listener.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {

                    d_delete.show();
                }

            });
            interstitialAd.show();

        } else {

            d_delete.show();
        }


    }


    void initVideoView() {
        // Loading starts here; the listeners below drive the UI from the player's prepared, error
        // and completion events.
        videoView_share.setVideoPath(videoPath);
        videoView_share
                .setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        videoView_share
                .setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Restarts from whatever position the player already holds, then starts
                        // playback with pause icons shown to match.
                        videoView_share.seekTo(videoView_share
                                .getCurrentPosition());
                        ivBtnPreview_share.setImageResource(R.drawable.pause_share);
                        play_pause1.setImageResource(R.drawable.pause_bet);
                        videoView_share.start();
                        seekVideo_share.setProgress(0);
                        tvSeekLeft.setText("00:00");
                        duration = mp.getDuration();
                        // Milliseconds from getDuration, so a 90-second clip gives a maximum of
                        // 90000.
                        seekVideo_share.setMax(duration);

                        try {
                            // Any failure here leaves the right-hand label unchanged instead of
                            // stopping playback.
                            tvSeekRight.setText("" + formatTimeUnit(duration));
                        } catch (Exception e) {
                        }

                        // Starts the progress loop; seekrunnable keeps reposting itself while the
                        // video plays.
                        handler.postDelayed(seekrunnable, 50);
                        isVgood = true;
                    }
                });

        videoView_share
                .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        isVgood = false;
                        Toast.makeText(getApplicationContext(),
                                "Video Player Supporting issue.",
                                Toast.LENGTH_SHORT).show();
                        try {
                            handler.removeCallbacks(seekrunnable);
                        } catch (Exception e) {
                        }

                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener.
                        return true;
                    }
                });

        // On completion the video restarts from the beginning
        videoView_share
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reposting seekrunnable is needed because the runnable stopped itself
                        // once isPlaying turned false at the end of the clip.
                        ivBtnPreview_share.setImageResource(R.drawable.pause_share);
                        play_pause1.setImageResource(R.drawable.pause_bet);
                        videoView_share.start();
                        seekVideo_share.setProgress(0);
                        tvSeekLeft.setText("00:00");
                        duration = mp.getDuration();
                        seekVideo_share.setMax(duration);
                        try {
                            tvSeekRight.setText("" + formatTimeUnit(duration));
                        } catch (Exception e) {
                        }

                        handler.postDelayed(seekrunnable, 50);
                        isVgood = true;
                    }
                });
    }

    @SuppressLint("NewApi")
    public static String formatTimeUnit(long timeInMilliseconds) throws ParseException {
        // Minutes, then the seconds left over after whole minutes, both zero-padded. Example:
        // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05"; an hour gives "60:00",
        // since hours are not split out.
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(timeInMilliseconds)));
    }

    // Updates the seek bar and elapsed time while the video is playing
    Runnable seekrunnable = new Runnable() {

        // Does nothing and stops reposting when the video is not playing; the play buttons and the
        // prepared and completion listeners start it again.
        public void run() {
            if (videoView_share != null) {
                if (videoView_share.isPlaying()) {
                    int currentDuration = videoView_share.getCurrentPosition();
                    seekVideo_share.setProgress(currentDuration);
                    try {
                        tvSeekLeft.setText("" + formatTimeUnit(currentDuration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    handler.postDelayed(seekrunnable, 50);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {

        // With an ad loaded, the activity finishes only when the ad is closed; its listener
        // replaces those set by share or delete.
        if (interstitialAd.isLoaded()) {


            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {

                    finish();
                }

            });
            interstitialAd.show();


        } else {

            finish();
            // The default back handling runs only here, so with an ad shown the activity finishes
            // in onAdClosed.
            super.onBackPressed();
        }

    }

    void deleteVideo() {
        // The steps below run whether or not the delete succeeded.
        videoFile.delete();


        // A scan request for the deleted path lets the media store drop its entry for the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(videoFile);
            intent.setData(contentUri);
            sendBroadcast(intent);
        } else {
            // Before KitKat, a media-mounted broadcast for the whole external storage root
            // triggers a full rescan instead.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }

        Intent intent = new Intent(getApplicationContext(),
                PAL_View_ImageActivity.class);
        // CLEAR_TOP removes activities stacked above an existing PAL_View_ImageActivity, and this
        // activity is finished as well, so back does not return to the deleted video.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * Joins folder, timestamp and extension: folder "Videos" and extension "mp4" give the external
     * storage path, then "/Videos/", the timestamp name and ".mp4". A null folder yields a path
     * starting with "null/", because string concatenation turns the null into text.
     */
    public static String getFullFileName(String folderName, String destExt) {
        String fullName = getFolderPath(folderName) + "/";
        fullName += getDateFileName();
        fullName += "." + destExt;
        return fullName;
    }

    /**
     * Creates the folder under the external storage root as a side effect; the mkdirs result is
     * not checked, so the path is returned even if creation fails.
     */
    public static String getFolderPath(String folderName) {
        if (folderName == null)
            return null;
        File folder = new File(Environment.getExternalStorageDirectory(),
                folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static String getDateFileName() {
        String result = "";
        try {
            // The pattern gives year, month, day, hour, minute and second separated by hyphens, so
            // two calls within the same second return the same name.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd-HH-mm-ss");
            Calendar calendar = Calendar.getInstance();
            result = dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            // On any formatting failure, the hex form of a random UUID's hash is used as the name
            // instead.
            result = Integer.toHexString(UUID.randomUUID().hashCode());
        }
        return result;
    }


    void popuplayout() {

        // Sizes are given against a 1080x1920 reference screen, multiplied before dividing so the
        // integer result is not truncated to zero; on a 720x1280 screen, 70*720/1080 and
        // 70*1280/1920 both give 46 pixels.
        RelativeLayout.LayoutParams paramPlayback = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 70 / 1080,
                getResources().getDisplayMetrics().heightPixels * 70 / 1920);
        paramPlayback.addRule(RelativeLayout.CENTER_IN_PARENT);
        back_ll_share.setLayoutParams(paramPlayback);

        RelativeLayout.LayoutParams main_linear_params1 = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 70 / 1080,
                getResources().getDisplayMetrics().heightPixels * 70 / 1920);
        main_linear_params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        delete_ll_share.setLayoutParams(main_linear_params1);
        // Both views get the same LayoutParams object, so any later change to it resizes both.
        share_ll_share.setLayoutParams(main_linear_params1);

        RelativeLayout.LayoutParams main_linear_params = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 85 / 1080,
                getResources().getDisplayMetrics().heightPixels * 85 / 1920);
        main_linear_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivBtnPreview_share.setLayoutParams(main_linear_params);


        // The play/pause image is the largest control, 175 reference pixels per side.
        RelativeLayout.LayoutParams paramPlayback1 = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 175 / 1080,
                getResources().getDisplayMetrics().heightPixels * 175 / 1920);
        paramPlayback1.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause1.setLayoutParams(paramPlayback1);


    }

    void popuplayout_dialog() {

        // Yes and no share one LayoutParams object, so they always have the same size, 230 by 95
        // reference pixels.
        RelativeLayout.LayoutParams linear_yes_no_params = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 230 / 1080,
                getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        linear_yes_no_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_yes.setLayoutParams(linear_yes_no_params);
        img_btn_no.setLayoutParams(linear_yes_no_params);


        RelativeLayout.LayoutParams linear_mail_text = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linear_mail_text.addRule(RelativeLayout.CENTER_IN_PARENT);
        // These 25-pixel margins are raw pixels, not scaled to the screen like the other sizes.
        linear_mail_text.setMargins(25, 0, 25, 0);
        maintext.setLayoutParams(linear_mail_text);


        // The dialog body takes 907/1080 of the screen width and 1085/1920 of its height.
        RelativeLayout.LayoutParams linear_mail_relative = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 907 / 1080,
                getResources().getDisplayMetrics().heightPixels * 1085 / 1920);
        linear_mail_relative.addRule(RelativeLayout.CENTER_IN_PARENT);
        maindailog.setLayoutParams(linear_mail_relative);


    }


    private void loadInterstitial() {

        // Loaded once from onCreate; the ad unit comes from a string resource, and the request is
        // built through ConsentSDK.getAdRequest.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest adRequestInter = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequestInter);

    }


}
