/*
 * Loops the preview video named by the "videopath" extra and copies the "musicpath" extra into a
 * static field when the screen is created. The gallery button sends an image-pick request. Only a
 * successful result that carries a Uri is stored, and it is followed by the crop screen. That
 * screen is started with no extras, so it depends on the static fields being set first.
 */
package com.renrirex.musicvideomaster;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Shows the chosen theme's preview in a loop and lets the user pick the photo; the photo's Uri is
 * left in photoUri and the theme in musicpath for the crop and progress screens.
 */
public class PAL_PreviewActivity extends Activity {

    public static Uri photoUri = null;
    public static String musicpath = null;
    static final int PICK_IMAGE = 100;
    VideoView videoview;
    ImageView img_back, img_gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pal_activity_preview);
        videoview = findViewById(R.id.videoview);
        img_back = findViewById(R.id.img_back);
        img_gallery = findViewById(R.id.img_gallery);

        // Overwritten on every creation; if the extra is absent, getStringExtra returns null and
        // the earlier theme is lost.
        musicpath = getIntent().getStringExtra("musicpath");
        videoview.setVideoPath(getIntent().getStringExtra("videopath"));
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set on the MediaPlayer handed over once preparation ends, so
                // playback also starts here rather than in onCreate.
                mp.setLooping(true);
                videoview.start();
            }
        });

        img_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED, and a result without data or without a Uri is
        // ignored too, so photoUri keeps its previous value and no screen opens.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            photoUri = data.getData();
            startActivity(new Intent(PAL_PreviewActivity.this, PAL_CropImageActivitymain.class));
        }
    }
}
