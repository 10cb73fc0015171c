/*
 * Backs a RecyclerView grid of saved videos whose rows are the file paths held in arr. Each row is
 * sized from the screen, loads its thumbnail through Glide from a file URI, and wires three taps.
 * Tapping the row opens PAL_ShareActivity with the path and index. The share icon sends the file
 * through a chooser. The delete icon removes the file, tells the media scanner, and drops the path
 * from arr. The constructor keeps the caller's list itself, so removals here also change that
 * list.
 */
package com.renrirex.musicvideomaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PAL_View_Image_Adapter extends RecyclerView.Adapter<PAL_View_Image_Adapter.MyViewHolder> {
    /**
     * Absolute file paths, one per row; the constructor swaps this empty list for the caller's,
     * whose size is the item count and whose order is the display order.
     */
    ArrayList<String> arr = new ArrayList<>();
    /**
     * Shared by binding and both tap listeners; each reassigns it from arr before reading it, so
     * it holds whichever path was touched last.
     */
    File file;
    int posview = 0;
    Bitmap bitmap;
    Bitmap myBitmap;
    Context context;
    int width;
    int height;
    WindowManager wm;
    Display display;
    DisplayMetrics metrics;

    public PAL_View_Image_Adapter(Context context, ArrayList<String> arr) {
        this.context = context;
        this.arr = arr;

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Cells are half the screen wide and half the screen tall minus 160 pixels, so a 1080 by
        // 1920 display gives 540 by 800. These are measured once, when the adapter is built.
        width = metrics.widthPixels / 2;
        height = metrics.heightPixels / 2 - 160;

    }
    /**
     * Reads the frame closest to time 1 (getFrameAtTime takes microseconds), so near the start of
     * the video. Any failure is printed and rethrown as a Throwable whose message has the cause's
     * message appended. The retriever is released in finally on both paths, and null is returned
     * if no frame is found.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)

            throws Throwable

    {

        Bitmap bitmap = null;

        MediaMetadataRetriever mediaMetadataRetriever = null;

        try

        {

            mediaMetadataRetriever = new MediaMetadataRetriever();

            // From ICE_CREAM_SANDWICH on, the overload taking a header map is used, here with an
            // empty map; older versions take the path alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)

                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());

            else

                mediaMetadataRetriever.setDataSource(videoPath);

            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);

        }

        catch (Exception e)

        {

            e.printStackTrace();

            throw new Throwable(

                    "Exception in retriveVideoFrameFromVideo(String videoPath)"

                            + e.getMessage());

        }

        finally

        {

            if (mediaMetadataRetriever != null)

            {

                mediaMetadataRetriever.release();

            }

        }

        return bitmap;

    }

    @Override
    public int getItemCount() {
        // Shrinks as the delete listener removes paths from arr.
        return arr.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        file = new File(arr.get(position));
        Uri uri = Uri.parse("file://" + arr.get(position));

        // The thumbnail, the play overlay image and the tile container all get the same width by
        // height box centered in their parent, so they sit exactly on top of one another.
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(width, height);
        thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.img_border.setLayoutParams(thumbParams);

        RelativeLayout.LayoutParams playThumbParams = new RelativeLayout.LayoutParams(width, height);
        playThumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.imageViewPlayThumb.setLayoutParams(playThumbParams);

        RelativeLayout.LayoutParams tileParams = new RelativeLayout.LayoutParams(width, height);
        tileParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.rl_imagethumb.setLayoutParams(tileParams);

        // R.drawable.blue shows in img_border until the load completes.
        Glide.with(context).load(uri.toString())
                .placeholder(R.drawable.blue)
                .into(holder.img_border);


        // position here is the index captured when the row was bound, and it is sent as a String
        // extra, so the receiver reads it with getStringExtra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PAL_ShareActivity.class);
                i.putExtra("position", String.valueOf(position));
                i.putExtra("filepath", arr.get(position));
                context.startActivity(i);

            }
        });

        // The path is read again from arr at tap time; a missing file produces only a short toast.
        holder.ivBtnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                Uri photoURI;
                file = new File(arr.get(position));

                if (file.exists()) {
                    Log.e("Share Video FIle", "Exists");
                    // From M on, the file is wrapped as a content URI by FileProvider under the
                    // authority package name plus .provider, which must be declared as a
                    // FileProvider; earlier versions use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                    else
                        photoURI = Uri.fromFile(file);

                    // The MIME type is always video/mp4, whatever the file's extension.
                    share.setType("video/mp4");

                    share.putExtra(Intent.EXTRA_STREAM, photoURI);

                    context.startActivity(Intent.createChooser(share, "Share video using"));
                } else
                Toast.makeText(context, "File Does Not Exist!!", Toast.LENGTH_SHORT).show();

            }
        });
        holder.ivBtnDelete.setOnClickListener(new View.OnClickListener() {
            // Each tap deletes the path at the row's current position, with no confirmation; a
            // second tap on a row already removed does nothing, and a file that stays is kept listed.
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                file = new File(arr.get(position));
                // A false result from delete is only treated as failure if the file still exists,
                // so a file already removed elsewhere still leaves the list.
                if (!file.delete() && file.exists()) {
                    Toast.makeText(context, "The video could not be deleted.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // let the media store know the file is gone
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KITKAT on, a scan of this single path is requested; older versions
                    // announce the whole external storage root as mounted so it is rescanned.
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    final Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);
                } else
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                // The other listeners capture the position from bind time. After a removal, rows
                // below shift up, so their captured index is stale until rebound;
                // notifyItemRangeChanged forces that rebind so later taps on share or the row hit
                // the right entry.
                arr.remove(position);
                // arr shrinks before the notify calls, so getItemCount already reports the new
                // size when RecyclerView reacts; removing index 2 of 5 paths leaves 4 rows.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, arr.size());
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's root params resolve against it.
        View videoholder = LayoutInflater.from(parent.getContext()).inflate(R.layout.pal_card_view_image, parent, false);
        return new MyViewHolder(videoholder);
    }


    /**
     * Inner, not static, so popuplayout can read the adapter's context. Views are looked up once,
     * and the button sizes are fixed when the holder is created, not on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_border, imageViewPlayThumb, play_view, ivBtnshare, ivBtnDelete;
        LinearLayout relativelayout, layout;
        FrameLayout frame1;
        RelativeLayout rl_imagethumb;


        public MyViewHolder(View itemView) {
            super(itemView);
            rl_imagethumb = itemView.findViewById(R.id.rl_imagethumb);
            img_border = itemView.findViewById(R.id.ivVideoThumb);
            ivBtnshare = itemView.findViewById(R.id.ivBtnshare);
            ivBtnDelete = itemView.findViewById(R.id.ivBtnDelete);
            play_view = itemView.findViewById(R.id.play_view);
            imageViewPlayThumb = itemView.findViewById(R.id.imageViewPlayThumb);
            popuplayout();


        }

        /**
         * Scales sizes from a 1080 by 1920 design to the real screen: 75 design pixels for share
         * and delete, 125 for play. On 720 by 1280, 720*75/1080 = 50 and 1280*75/1920 = 50, giving
         * 50 by 50, and integer division rounds down.
         */
        void popuplayout() {

            RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams((context.getResources().getDisplayMetrics().widthPixels * 75) / 1080,
                    (context.getResources().getDisplayMetrics().heightPixels * 75) / 1920);
            // Margins are raw pixels and are not scaled like the sizes.
            shareParams.setMargins(0, 0, 5, 0);
            shareParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivBtnshare.setLayoutParams(shareParams);

            RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams((context.getResources().getDisplayMetrics().widthPixels * 75) / 1080,
                    (context.getResources().getDisplayMetrics().heightPixels * 75) / 1920);
            deleteParams.setMargins(5, 0, 0, 0);
            deleteParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivBtnDelete.setLayoutParams(deleteParams);


            RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams((context.getResources().getDisplayMetrics().widthPixels * 125) / 1080,
                    (context.getResources().getDisplayMetrics().heightPixels * 125) / 1920);
            playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            play_view.setLayoutParams(playParams);

        }
    }
}
