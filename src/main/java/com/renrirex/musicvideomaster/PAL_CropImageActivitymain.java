/*
 * Lets the user crop the image at PAL_PreviewActivity.photoUri to a fixed 9:16 frame, then save it
 * as a PNG and move on to PAL_ProgressActivity. A tap on the save button crops the image, scales
 * it to fit inside 720 by 1280 and shows the result in imageview. After a one-second delay on the
 * main thread, the scaled crop is written to a temp folder on external storage and its File is
 * kept in the static fileimg. The static flagclick lets only one save run at a time, and a failed
 * write re-opens the button. popuplayout sizes the two buttons in proportion to the screen.
 */
package com.renrirex.musicvideomaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

public class PAL_CropImageActivitymain extends Activity {
    /**
     * saveImage assigns this before it writes, so after a failed write it still names the new
     * path; being public static, it outlives this activity.
     */
    public static File fileimg;

    /**
     * True means a tap may start a save. The first tap sets it false, and only a failed save or
     * the next onCreate sets it back to true.
     */
    public static boolean flagclick = true;
    int height, width;
    CropImageView imageviewmask;
    ImageView img_btn_save;
    ImageView imageview;
    RelativeLayout ivrel, secrel;
    DisplayMetrics metrics;
    ImageView img_back;
    Bitmap bitmap1;
    ImageView play_pause1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pal_activty_cropimage);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imageviewmask = findViewById(R.id.imageviewmask);
        img_btn_save = findViewById(R.id.img_btn_yes);
        imageview = findViewById(R.id.imageview);
        ivrel = findViewById(R.id.ivrel);
        secrel = findViewById(R.id.secrel);
        img_back = findViewById(R.id.img_back);
        metrics = getResources().getDisplayMetrics();
        // These targets for bitmapResize are fixed in pixels and do not depend on the screen
        // metrics read just above.
        height = 1280;
        width = 720;
        flagclick = true;
        // Loads asynchronously from the Uri that PAL_PreviewActivity left in photoUri; a crop taken
        // before loading ends may come back null.
        imageviewmask.setImageUriAsync(PAL_PreviewActivity.photoUri);
        imageviewmask.setBackgroundResource(R.drawable.theme);
        imageviewmask.setFixedAspectRatio(true);
        // 9:16 is the shape of the 720 by 1280 target, so a crop of, say, 450 by 800 scales to
        // about the full 720 by 1280.
        imageviewmask.setAspectRatio(9, 16);

        popuplayout();
        img_btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (flagclick) {
                        flagclick = false;
                        bitmap1 = imageviewmask.getCroppedImage();

                        if (bitmap1 != null) {
                            // Only a non-null crop is scaled and shown; a null crop still reaches
                            // saveImage after the delay, which fails and keeps this screen.
                            bitmap1 = bitmapResize(bitmap1);


                            imageview.setImageBitmap(bitmap1);

                        }
                        // The one-second delay gives the scaled crop time to show in imageview
                        // before the write blocks the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!saveImage(bitmap1)) {
                                    flagclick = true;
                                    Toast.makeText(getApplicationContext(), "The photo could not be saved.", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // finish removes this screen, so going back from the progress
                                // screen skips the crop step.
                                startActivity(new Intent(PAL_CropImageActivitymain.this, PAL_ProgressActivity.class));
                                finish();
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Wait...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                }


            }
        });


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



    }


    // Fits the bitmap inside the target size while keeping its aspect ratio
    public Bitmap bitmapResize(Bitmap bitmap1) {
        int width = this.width;
        int height = this.height;
        int width2 = bitmap1.getWidth();
        int height2 = bitmap1.getHeight();
        // For a landscape or square crop, width is fixed at 720 and height follows: 1000 by 800
        // gives 800*720/1000 = 576, so the result is 720 by 576. Here height3 can be at most 720,
        // so the reduce-width branch is not reached.
        if (width2 >= height2) {
            int height3 = (height2 * width) / width2;
            if (height3 > height) {
                width = (width * height) / height3;
            } else {
                height = height3;
            }
        } else {
            // For a portrait crop, height is fixed at 1280 and width follows: 600 by 2000 gives
            // 600*1280/2000 = 384, so the result is 384 by 1280. A wider shape, such as 900 by
            // 1000, gives 1152, which is over 720, so height drops to 1280*720/1152 = 800.
            int width3 = (width2 * height) / height2;
            if (width3 > width) {
                height = (height * width) / width3;
            } else {
                width = width3;
            }
        }
        return Bitmap.createScaledBitmap(bitmap1, width, height, true);
    }

    /**
     * Draws the view's background, or transparency if it has none, and then the view into a bitmap
     * of the view's size. The view must already be laid out, because createBitmap throws on a zero
     * width or height.
     */
    public static Bitmap getBitmapFromView(RelativeLayout view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        view.draw(canvas);
        return returnedBitmap;
    }


    private boolean saveImage(Bitmap finalBitmap) {
        // Files go to external storage under a folder named after the app, in a temp subfolder
        // that mkdirs creates when it is absent.
        String root = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
        File myDir = new File(root + "/" + "temp");
        myDir.mkdirs();

        // The name comes from the current millisecond, so the delete below matters only when an
        // old file has the same name.
        String fname = "Image-" + System.currentTimeMillis() + ".png";
        fileimg = new File(myDir, fname);

        if (fileimg.exists()) fileimg.delete();

        try (FileOutputStream out = new FileOutputStream(fileimg)) {
            // PNG is lossless, so Android ignores the quality value 90. The result is compress's
            // own success flag.
            boolean saved = finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            return saved;

        } catch (Exception e) {
            // A missing crop or a write failure is logged and reported, so the next screen does
            // not open.
            e.printStackTrace();
            return false;
        }

    }

    void popuplayout() {


        // Both buttons are 70 pixels square on a 1080 by 1920 reference screen, scaled per axis: a
        // 720 by 1280 screen gives 46 by 46.
        RelativeLayout.LayoutParams fabParams = new RelativeLayout.LayoutParams(
                70 * getResources().getDisplayMetrics().widthPixels / 1080,
                70 * getResources().getDisplayMetrics().heightPixels / 1920
        );


        fabParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        img_back.setLayoutParams(fabParams);


        RelativeLayout.LayoutParams fabParams1 = new RelativeLayout.LayoutParams(
                70 * getResources().getDisplayMetrics().widthPixels / 1080,
                70 * getResources().getDisplayMetrics().heightPixels / 1920
        );


        fabParams1.addRule(RelativeLayout.CENTER_IN_PARENT);

        img_btn_save.setLayoutParams(fabParams1);


    }


}
