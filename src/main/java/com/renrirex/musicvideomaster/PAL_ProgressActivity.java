/*
 * Keeps the screen awake, builds an output path and passes three things to a background task: the
 * cropped photo file, the theme path from PAL_PreviewActivity.musicpath and that output path. The
 * task shows an indeterminate notification and runs an external ffmpeg process. Back on the main
 * thread it either opens PAL_SaveVideoActivity with the output path, or cancels the notification
 * and shows a toast. The activity finishes in both cases. PAL_CropImageActivitymain.fileimg and
 * musicpath must be set before this screen starts.
 */
package com.renrirex.musicvideomaster;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

/**
 * Makes the music video: the chosen theme's frames screen-blended over the cropped photo, at
 * 720x1280 with the theme's sound, written where the saved-video screens look for it.
 */
public class PAL_ProgressActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pal_activity_progress);
        // Stops the display from sleeping while the encode runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String output = PAL_SaveVideoActivity.getFullFileName(getString(R.string.app_name) + "/" + getString(R.string.my_video), "mp4");
        new MakeVideoTask().execute(PAL_CropImageActivitymain.fileimg.getAbsolutePath(), PAL_PreviewActivity.musicpath, output);
    }

    /**
     * Runs ffmpeg with the photo, the theme and the output path; it posts notification 1005 while
     * it works, which PAL_SaveVideoActivity.cancelNotification removes.
     */
    class MakeVideoTask extends AsyncTask<String, Void, Boolean> {
        String output;

        @Override
        protected void onPreExecute() {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(PAL_ProgressActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notifications need a channel from Android O on; on older versions the builder
                // made without one is kept.
                manager.createNotificationChannel(new NotificationChannel("progress", "Progress", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(PAL_ProgressActivity.this, "progress");
            }
            builder.setSmallIcon(R.drawable.pay_bet)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Making your video...")
                    .setProgress(0, 0, true);
            manager.notify(1005, builder.build());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Kept in a field because onPostExecute, which runs on the main thread, receives only
            // the Boolean.
            output = params[2];
            try {
                // Input 0 is the photo, looped into an endless stream, and input 1 is the theme.
                // Both are scaled to 720x1280 and turned into planar RGB so screen blending works
                // per channel as 255 - (255-a)(255-b)/255. A black photo pixel (0) over theme
                // value 100 gives 100, and a white one gives 255. shortest=1 and -shortest end the
                // output with the theme, and "1:a?" maps the theme's audio only if it has any.
                // ffmpeg's messages go to ffmpeg.log in the cache directory.
                Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                        "-loop", "1", "-i", params[0], "-i", params[1],
                        "-filter_complex", "[0:v]scale=720:1280,setsar=1,format=gbrp[photo];"
                        + "[1:v]scale=720:1280,setsar=1,format=gbrp[theme];"
                        + "[theme][photo]blend=all_mode=screen:shortest=1,format=yuv420p[v]",
                        "-map", "[v]", "-map", "1:a?", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                        "-c:a", "aac", "-shortest", output)
                        .redirectErrorStream(true)
                        .redirectOutput(new File(getCacheDir(), "ffmpeg.log"))
                        .start();
                // Success needs both a zero exit code and a non-empty output file.
                return process.waitFor() == 0 && new File(output).length() > 0;
            } catch (Exception e) {
                // Any exception, such as the ffmpeg program not being found, counts as failure.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean made) {
            if (made) {
                Intent intent = new Intent(PAL_ProgressActivity.this, PAL_SaveVideoActivity.class);
                intent.putExtra("videopath", output);
                startActivity(intent);
            } else {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1005);
                Toast.makeText(getApplicationContext(), "The video could not be made.", Toast.LENGTH_SHORT).show();
            }
            // Finishes in both outcomes, so going back from the saved screen does not return here.
            finish();
        }
    }
}
