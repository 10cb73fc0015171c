/*
 * Plays back the video file named by the "videopath" intent extra, with a seek bar, two play/pause
 * buttons, and share and delete actions. An interstitial ad is requested in onCreate. When it has
 * loaded, it is shown before sharing, before the delete dialog and before leaving through back,
 * and the real action then runs in its onAdClosed listener. A single Handler reposts seekrunnable
 * every 50 ms while the video plays, moving the seek bar and the elapsed-time label. The
 * button-driven pause paths remove it, and the start paths post it again. Deleting removes the
 * file, sends a media scan broadcast and returns to the main screen, while static helpers build
 * date-stamped paths under external storage.
 */
package com.renrirex.musicvideomaster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PAL_SaveVideoActivity extends Activity {
    WindowManager wm;
    Display display;
    DisplayMetrics metrics;
    int height, width;
    PowerManager.WakeLock wl;
    PowerManager pm1;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper, and
     * seekrunnable can update views directly.
     */
    Handler handler = new Handler();
    String path, videoPath;
    Bitmap saveBitmap;
    VideoView videoView;
    SeekBar seekVideo;
    TextView tvSeekLeft, tvSeekRight;
    /**
     * Built once from videoPath in onCreate, and reused by both share paths and by deleteVideo.
     */
    File f;
    ImageView play_pause1;
    LinearLayout maindailog;
    ImageView img_btn_yes, img_btn_no;
    TextView maintext;
    ImageView share_ll, ivBtnPreview, delete_ll, back_ll, home_ll;
    ProgressDialog pd = null;
    ProgressDialog progressDialog;
    /**
     * One instance serves share, delete and back. Each of them calls setAdListener just before
     * show, so whichever action ran last decides what onAdClosed does.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the framework throws if a
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pal_activity_save_video);
        // Requested as early as possible, so the ad has time to load before the user taps share,
        // delete or back.
        loadInterstitial();
        // Keeps the display awake while the video plays, for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        back_ll = findViewById(R.id.back_ll);
        delete_ll = findViewById(R.id.delete_ll);
        share_ll = findViewById(R.id.share_ll);
        ivBtnPreview = findViewById(R.id.ivBtnPreview);

        delete_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                open(v);
            }
        });

        back_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoView = findViewById(R.id.videoView);
        seekVideo = findViewById(R.id.seekVideo);
        tvSeekLeft = findViewById(R.id.tvSeekLeft);
        tvSeekRight = findViewById(R.id.tvSeekRight);
        play_pause1 = findViewById(R.id.play_pause1);
        // The pixel width and height stored here are later given to initVideoView as the
        // VideoView's layout size.
        metrics = getResources().getDisplayMetrics();
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        // Cancels this app's notification with id 1005, if one is showing, as soon as the screen
        // opens.
        cancelNotification();
        // Must come after the findViewById calls above, since popuplayout sets layout params on
        // back_ll, delete_ll, share_ll, ivBtnPreview and play_pause1.
        popuplayout();
        // The caller must supply "videopath". A null path makes new File(null) throw
        // NullPointerException.
        videoPath = getIntent().getStringExtra("videopath");
        f = new File(videoPath);
        initVideoView();

        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // seekrunnable's own setProgress calls also trigger this listener, with fromUser
                // false. The guard keeps those 50 ms updates from seeking the video back to its
                // current position.
                if (fromUser) {
                    videoView.seekTo(progress);
                    try {
                        // The seek bar's max is the duration in milliseconds, so progress is
                        // already a time in ms. For example, a drag to 75000 shows "01:15".
                        tvSeekLeft.setText("" + formatTimeUnit(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Behaves the same as play_pause1's listener below. Both icons are switched together so
        // the two buttons always show the same state.
        ivBtnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        ivBtnPreview.setImageResource(R.drawable.paly_share);
                        play_pause1.setImageResource(R.drawable.pay_bet);
                        handler.removeCallbacks(seekrunnable);
                    } else {
                        videoView.start();
                        ivBtnPreview.setImageResource(R.drawable.pause_share);
                        play_pause1.setImageResource(R.drawable.pause_bet);
                        // Starts the update loop again after a resume. The pause branch removes
                        // the callback so a stopped video does not keep a pending post.
                        handler.postDelayed(seekrunnable, 50);
                    }
                }
            }
        });


        play_pause1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        ivBtnPreview.setImageResource(R.drawable.paly_share);
                        play_pause1.setImageResource(R.drawable.pay_bet);
                        handler.removeCallbacks(seekrunnable);

                    } else {
                        videoView.start();
                        ivBtnPreview.setImageResource(R.drawable.pause_share);
                        play_pause1.setImageResource(R.drawable.pause_bet);
                        handler.postDelayed(seekrunnable, 50);
                    }
                }
            }
        });


        share_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses playback and stops the seek updates before another app takes over for
                // sharing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    ivBtnPreview.setImageResource(R.drawable.paly_share);
                    play_pause1.setImageResource(R.drawable.pay_bet);
                    handler.removeCallbacks(seekrunnable);
                }
                // With an ad loaded, the share chooser opens only after the ad is closed.
                // Otherwise the same share code runs at once in the else branch.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent s = new Intent(Intent.ACTION_SEND);
                            if (f.exists()) {
                                Log.e("Share Video FIle", "Exists");
                                Uri U;
                                // On API 23 and later the file is shared through a FileProvider
                                // content Uri with authority packageName + ".provider". Older
                                // versions use a raw file Uri. getUriForFile throws
                                // IllegalArgumentException if the file is outside the provider's
                                // configured paths.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    U = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", f);
                                } else {
                                    U = Uri.fromFile(f);
                                }
                                // The MIME type is always video/mp4, whatever the file's
                                // extension.
                                s.setType("video/mp4");
                                s.putExtra(Intent.EXTRA_STREAM, U);
                                startActivity(Intent.createChooser(s, "Share video using"));
                            } else {
                                Toast.makeText(PAL_SaveVideoActivity.this, "File Does Not Exist!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent s = new Intent(Intent.ACTION_SEND);
                    if (f.exists()) {
                        Log.e("Share Video FIle", "Exists");
                        Uri U;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            U = FileProvider.getUriForFile(getApplicationContext(), PAL_SaveVideoActivity.this.getApplicationContext().getPackageName() + ".provider", f);
                        } else {
                            U = Uri.fromFile(f);
                        }
                        s.setType("video/mp4");
                        s.putExtra(Intent.EXTRA_STREAM, U);
                        startActivity(Intent.createChooser(s, "Share video using"));

                    } else {
                        Toast.makeText(PAL_SaveVideoActivity.this, "File Does Not Exist!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Reschedules itself only while the video is playing. Once playback pauses or reaches the end,
     * the next run does not repost, and the loop ends until a start path posts it again.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                if (videoView.isPlaying()) {

                    int currentPosition = videoView.getCurrentPosition();
                    // getCurrentPosition is in milliseconds, matching the seek bar max that is set
                    // from the duration.
                    seekVideo.setProgress(currentPosition);
                    try {
                        tvSeekLeft.setText("" + formatTimeUnit(currentPosition));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    handler.postDelayed(this, 50);

                }
            }


        }

    };

    /**
     * Formats an epoch-millisecond time in the default time zone. For example, 0 ms in UTC gives
     * "01-01-1970_00-00-00". toUpperCase leaves this digits-only pattern unchanged.
     */
    public static String setDateFormat(long d) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
        Date date = new Date(d);
        return dateFormat.format(date).toUpperCase();

    }

    /**
     * Pauses playback, builds the delete confirmation dialog, and shows it either straight away or
     * after the interstitial closes.
     */
    public void open(final View v) {
        if (videoView.isPlaying()) {
            videoView.pause();
            ivBtnPreview.setImageResource(R.drawable.paly_share);
            play_pause1.setImageResource(R.drawable.pay_bet);
            handler.removeCallbacks(seekrunnable);
        }
        final Dialog d_delete = new Dialog(PAL_SaveVideoActivity.this);
        d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        d_delete.setContentView(R.layout.pal_dialog_delete);
        // These fields are reassigned each time a dialog is built. popuplayout_dialog reads them,
        // so it must run after these lookups.
        maintext = d_delete.findViewById(R.id.maintext);
        img_btn_yes = d_delete.findViewById(R.id.img_btn_yes);
        img_btn_no = d_delete.findViewById(R.id.img_btn_no);
        maindailog = d_delete.findViewById(R.id.maindailog);
        popuplayout_dialog();
        maintext.setText(getResources().getString(R.string.delete_msg));

        img_btn_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // deleteVideo already starts the main screen and finishes this activity. The
                // dialog is dismissed afterwards so it is not left attached.
                deleteVideo();
                d_delete.dismiss();

            }
        });

        img_btn_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                d_delete.dismiss();

            }
        });
        // With an ad loaded, the confirmation dialog only appears after the ad is closed.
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

    /**
     * Loads videoPath into the VideoView and registers the prepared, error and completion
     * listeners. Prepared and completion both start playback and restart the update loop.
     */
    void initVideoView() {
        videoView.setVideoPath(videoPath);
        // Sizes the view to the full display in pixels, using the metrics read in onCreate.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(videoView.getCurrentPosition());
                ivBtnPreview.setImageResource(R.drawable.pause_share);
                play_pause1.setImageResource(R.drawable.pause_bet);
                videoView.start();
                seekVideo.setProgress(0);
                tvSeekLeft.setText("00:00");
                // The duration in milliseconds becomes the seek bar max, so positions map
                // one-to-one onto progress. For example, a 75000 ms clip shows "01:15" on the
                // right.
                duration = mp.getDuration();
                seekVideo.setMax(duration);
                try {
                    tvSeekRight.setText("" + formatTimeUnit(duration));
                } catch (Exception e) {
                }
                // Set true after a successful prepare or completion, and false in the error
                // listener.
                isVgood = true;
                handler.postDelayed(seekrunnable, 50);
            }
        });

        // Returning true marks the error as handled. VideoView then shows no dialog of its own,
        // and the completion listener is not called for this error.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isVgood = false;
                Toast.makeText(getApplicationContext(), "Video Player Supporting issue.",
                        Toast.LENGTH_SHORT).show();
                try {
                    handler.removeCallbacks(seekrunnable);
                } catch (Exception e) {
                }
                return true;
            }
        });

        // Restarts playback from the beginning at the end of the clip, so the video loops and the
        // seek bar and labels are reset.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ivBtnPreview.setImageResource(R.drawable.pause_share);
                play_pause1.setImageResource(R.drawable.pause_bet);
                videoView.start();
                seekVideo.setProgress(0);
                tvSeekLeft.setText("00:00");
                duration = mp.getDuration();
                seekVideo.setMax(duration);
                try {
                    tvSeekRight.setText("" + formatTimeUnit(duration));
                } catch (Exception e) {
                }
                isVgood = true;
                handler.postDelayed(seekrunnable, 50);
            }
        });

    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds, each padded to at least two
     * digits. For example, 75000 ms gives 1 minute and 75 − 60 = 15 seconds, so "01:15". Minutes
     * do not roll into hours, so 3725000 ms gives "62:05".
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Written by the prepared, completion and error listeners to record the outcome of the latest
     * playback event.
     */
    boolean isVgood = true;
    /**
     * The clip length in milliseconds from the MediaPlayer, updated on prepare and on completion.
     */
    int duration = 0;
    private boolean isPause = false;

    @Override
    public void onBackPressed() {
        // With an ad loaded, the jump to the image screen is deferred to onAdClosed, and this
        // screen stays until then.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent i = new Intent(PAL_SaveVideoActivity.this, PAL_View_ImageActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the current task, so the image
                    // screen becomes its new root.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            });
            interstitialAd.show();

        } else {
            // Without a loaded ad, the image screen opens and this activity finishes at once.
            Intent i = new Intent(PAL_SaveVideoActivity.this, PAL_View_ImageActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * The boolean from delete is not checked. The scan broadcast and the move to the main screen
     * happen even if the file remains.
     */
    void deleteVideo() {
        f.delete();
        // From API 19, only this one file is rescanned so the media store can drop it. Older
        // versions broadcast ACTION_MEDIA_MOUNTED for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

        // CLEAR_TOP brings an existing main screen forward and removes the activities above it,
        // including this one, which also calls finish.
        Intent i = new Intent(getApplicationContext(), PAL_MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();


    }

    /**
     * Joins the folder, a timestamp and the extension. For example, s "Videos" and ex "mp4" give
     * "<external storage>/Videos/yyyy-MM-dd-HH-mm-ss.mp4". If s is null, getFolderPath returns
     * null and the result starts with "null/".
     */
    public static String getFullFileName(String s, String ex) {
        return getFolderPath(s) + "/" + getDateFileName() + "." + ex;
    }

    /**
     * Creates the folder under external storage if it is missing. The result of mkdirs is not
     * checked, so the returned path may not exist.
     */
    public static String getFolderPath(String s) {
        if (s == null) return null;
        File folder = new File(Environment.getExternalStorageDirectory(), s);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Uses a second-resolution timestamp, so two calls within the same second return the same
     * name. If formatting throws, it falls back to the hex hash of a random UUID.
     */
    public static String getDateFileName() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd-HH-mm-ss");
            return dateFormat.format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            return Integer.toHexString(UUID.randomUUID().hashCode());
        }
    }

    /**
     * Scales each button against a 1080x1920 reference with integer division. For example, on a
     * 720x1280 display back_ll becomes 70*720/1080 = 46 px wide and 70*1280/1920 = 46 px tall.
     * delete_ll and share_ll share one LayoutParams object.
     */
    void popuplayout() {
        RelativeLayout.LayoutParams buttonParams_back_ll = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 70) / 1080, (getResources().getDisplayMetrics().heightPixels * 70) / 1920);
        buttonParams_back_ll.addRule(RelativeLayout.CENTER_IN_PARENT);
        back_ll.setLayoutParams(buttonParams_back_ll);

        RelativeLayout.LayoutParams buttonParams_delete_ll = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 70) / 1080, (getResources().getDisplayMetrics().heightPixels * 70) / 1920);
        buttonParams_delete_ll.addRule(RelativeLayout.CENTER_IN_PARENT);
        delete_ll.setLayoutParams(buttonParams_delete_ll);
        share_ll.setLayoutParams(buttonParams_delete_ll);

        RelativeLayout.LayoutParams buttonParams_play_pause_preview = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 85) / 1080, (getResources().getDisplayMetrics().heightPixels * 85) / 1920);
        buttonParams_play_pause_preview.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivBtnPreview.setLayoutParams(buttonParams_play_pause_preview);

        RelativeLayout.LayoutParams buttonParams_play = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 175) / 1080, (getResources().getDisplayMetrics().heightPixels * 175) / 1920);
        buttonParams_play.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause1.setLayoutParams(buttonParams_play);
    }

    /**
     * Sizes the dialog views with the same 1080x1920 scaling. Yes and no share one params object,
     * and the outer container takes 907/1080 of the width and 1085/1920 of the height. The text's
     * 25 px side margins are raw pixels and are not scaled.
     */
    void popuplayout_dialog() {
        RelativeLayout.LayoutParams buttonParams_back_ll = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 230) / 1080, (getResources().getDisplayMetrics().heightPixels * 95) / 1920);
        buttonParams_back_ll.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_yes.setLayoutParams(buttonParams_back_ll);
        img_btn_no.setLayoutParams(buttonParams_back_ll);

        RelativeLayout.LayoutParams buttonParams_back_ll1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams_back_ll1.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonParams_back_ll1.setMargins(25, 0, 25, 0);
        maintext.setLayoutParams(buttonParams_back_ll1);

        RelativeLayout.LayoutParams buttonParams_delete_ll = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 907) / 1080, (getResources().getDisplayMetrics().heightPixels * 1085) / 1920);
        buttonParams_delete_ll.addRule(RelativeLayout.CENTER_IN_PARENT);
        maindailog.setLayoutParams(buttonParams_delete_ll);
    }

    /**
     * Deletes depth-first, removing children before their directory, because a non-empty directory
     * cannot be deleted. listFiles returns null when a directory cannot be read, and the for-each
     * then throws NullPointerException.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * The ad unit id comes from a string resource, and the request is built by ConsentSDK. Loading
     * runs asynchronously, so isLoaded stays false until it finishes.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Cancels by id only, with no tag, so only a notification posted with id 1005 and no tag is
     * removed.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1005);
    }

}
