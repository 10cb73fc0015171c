/*
 * Fills a grid of theme tiles from three lists that share positions: arr gives each tile's path
 * and flag, arrthumb its thumbnail and arrpreview a preview path passed on to the activity. Each
 * bind sizes the tile to a third of the screen. A tile whose flag is true is remote: its thumbnail
 * is loaded from a URL and it shows a download or play icon, depending on whether its file is
 * already in the hidden download folder. A tile whose flag is false is a bundled asset. Taps are
 * passed to the host, which must be a PAL_ThemeActivity, through setPic, popup or popup_asset, and
 * the host calls setVisible or setVisibleprogress when a download ends so the spinner tile is
 * rebound.
 */
package com.renrirex.musicvideomaster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PAL_ThemeAdpater extends RecyclerView.Adapter<PAL_ThemeAdpater.MyViewHolder> {

    /**
     * arr alone sets the item count, but arrpreview and arrthumb are read at the same index, so
     * both must hold at least as many entries as arr.
     */
    ArrayList<PAL_Model_online> arr = new ArrayList<>();
    ArrayList<PAL_Model_online> arrpreview = new ArrayList<>();
    ArrayList<PAL_Model_online> arrthumb = new ArrayList<>();
    /**
     * Index of the highlighted tile; it starts at 0, so the first tile is highlighted before any
     * tap.
     */
    int selectedPosition = 0;
    Activity context;
    WindowManager wm;
    Display display;
    DisplayMetrics metrics;
    Bitmap myBitmap;
    int width, height;
    File f;
    /**
     * Position of the tile whose download was started most recently. Its holder may show another
     * tile by the time the download ends, so setVisible and setVisibleprogress rebind the position.
     */
    int downloadPosition = RecyclerView.NO_POSITION;


    /**
     * The lists are stored by reference, not copied, and the tile size is worked out once here
     * from the default display.
     */
    public PAL_ThemeAdpater(Activity context, ArrayList<PAL_Model_online> arr, ArrayList<PAL_Model_online> arrpreview, ArrayList<PAL_Model_online> arrthumb) {
        this.context = context;
        this.arr = arr;
        this.arrpreview = arrpreview;
        this.arrthumb = arrthumb;

        wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // For a 1080x1920 screen, a tile is 1080/3-30 = 330 px wide and 1920/3 = 640 px high.
        width = (metrics.widthPixels / 3) - 30;
        height = metrics.heightPixels / 3;
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    @Override
    public PAL_ThemeAdpater.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pal_cardview_theme, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            // The container and the image get the same size; the image is centred with a 3 px
            // margin, so the container's background shows as a frame.
            holder.rl_imagethumb.setLayoutParams(new RelativeLayout.LayoutParams( width, height));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(3, 3, 3, 3);
            holder.img_border.setLayoutParams(params);

            // The last path segment becomes the file name in the download folder; for example
            // ".../clips/a.mp4" gives "a.mp4".
            String[] name = arr.get(position).getStrpath().split("/");
            final String lastOne = name[name.length - 1];

            final String thumburls = arrthumb.get(position).getStrpath();

            // Remote tile: the play icon shows only if the file already exists locally, otherwise
            // the download icon shows.
            if (arr.get(position).getflag()) {
                holder.download.setVisibility(View.VISIBLE);
                holder.play_view.setVisibility(View.GONE);
                // The path is built as external storage, then app_name, then .downloadvideo1, then
                // the file name; both click listeners build the same string, so all three must
                // change together.
                String str = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_name) + "/" + ".downloadvideo1/" + lastOne;
                File f = new File(str);
                if (f.exists()) {
                    holder.play_view.setVisibility(View.VISIBLE);
                    holder.download.setVisibility(View.GONE);
                } else {
                    holder.download.setVisibility(View.VISIBLE);
                }
                Picasso.get()
                        .load(thumburls).into(holder.img_border);
            } else {
                holder.play_view.setVisibility(View.VISIBLE);
                holder.download.setVisibility(View.GONE);
                Glide.with(context).load(Uri.parse("file:///android_asset/" + thumburls)).into(holder.img_border);
            }
            // Only the tile being downloaded shows the spinner, whichever holder it is bound to.
            holder.circularProgressBar1.setVisibility(position == downloadPosition ? View.VISIBLE : View.GONE);
            // The spinner overrides the icon chosen above, so the tile being downloaded shows
            // neither icon.
            if (position == downloadPosition) {
                holder.download.setVisibility(View.GONE);
                holder.play_view.setVisibility(View.GONE);
            }


            // A tap moves the highlight and rebinds every tile. A remote tile opens through setPic
            // only once its file exists, and before that the tap does nothing more. An asset tile
            // goes to popup_asset. The cast throws if the adapter was built with another activity.
            holder.img_border.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PAL_ThemeAdpater.this.selectedPosition = position;
                    notifyDataSetChanged();
                    if (arr.get(position).getflag()) {
                        String str = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_name) + "/" + ".downloadvideo1/" + lastOne;
                        File f = new File(str);
                        if (f.exists()) {
                            ((PAL_ThemeActivity) context).setPic(position, arr.get(position).getStrpath(), arrpreview.get(position).getStrpath(), arr.get(position).getflag());
                        }
                    } else {
                        ((PAL_ThemeActivity) context).popup_asset(position, arr.get(position).getStrpath(), arrpreview.get(position).getStrpath(), arr.get(position).getflag());
                    }
                }
            });

            // The play icon does exactly what a tap on the image does.
            holder.play_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PAL_ThemeAdpater.this.selectedPosition = position;
                    notifyDataSetChanged();
                    if (arr.get(position).getflag()) {
                        String str = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_name) + "/" + ".downloadvideo1/" + lastOne;
                        File f = new File(str);
                        if (f.exists()) {
                            ((PAL_ThemeActivity) context).setPic(position, arr.get(position).getStrpath(), arrpreview.get(position).getStrpath(), arr.get(position).getflag());
                        }
                    } else {
                        ((PAL_ThemeActivity) context).popup_asset(position, arr.get(position).getStrpath(), arrpreview.get(position).getStrpath(), arr.get(position).getflag());
                    }
                }
            });

            // The spinner is tinted with the circleborder colour; SRC_IN keeps the drawable's
            // shape and replaces its colour.
            holder.circularProgressBar1.getIndeterminateDrawable()
                    .setColorFilter(context.getResources()
                            .getColor(R.color.circleborder), PorterDuff.Mode.SRC_IN);

            // With no network, only a toast appears. A remote tile starts a download only while
            // PAL_ThemeActivity.down is true; otherwise a "please wait" toast is shown. Asset
            // tiles go to popup_asset.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PAL_Utils25.isNetworkAvailable(context)) {
                        if (arr.get(position).getflag()) {
                            if (PAL_ThemeActivity.down) {
                                holder.download.setVisibility(View.GONE);
                                holder.play_view.setVisibility(View.GONE);
                                holder.circularProgressBar1.setVisibility(View.VISIBLE);
                                // The position is kept, not the holder, since the RecyclerView
                                // may recycle that holder for another tile during the download.
                                downloadPosition = position;
                                ((PAL_ThemeActivity) context).popup(position, arr.get(position).getStrpath(), arrpreview.get(position).getStrpath(), arr.get(position).getflag());
                            } else {
                                Toast.makeText(context, "Please Wait..progress..", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ((PAL_ThemeActivity) context).popup_asset(position, arr.get(position).getStrpath(), arrpreview.get(position).getStrpath(), arr.get(position).getflag());
                        }
                    } else {
                        Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Every tile sets its background on each bind, so a recycled holder never keeps an old
            // highlight.
            if (selectedPosition == position) {
                holder.rl_imagethumb.setBackgroundResource(R.drawable.selected_theme_bg);
            } else {
                holder.rl_imagethumb.setBackgroundResource(R.drawable.theme_bg);
            }


        } catch (Exception e) {
        }
    }

    /**
     * Opens the video path with MediaMetadataRetriever and returns the frame closest to 1
     * microsecond, which is the opening frame; it may return null if no frame is found. Any
     * Exception is printed and rethrown as a Throwable with its message appended.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // From API 14 on, the overload that takes request headers is used, with an empty
                // header map.
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                mediaMetadataRetriever.setDataSource(videoPath);
            }
            //api time unit is microseconds
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        } finally {
            // Releasing in finally frees the native retriever on both success and failure.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;

    }

    public boolean setVisible(){
        // Called when a download finishes: the tile is rebound without its spinner, and shows the
        // play icon now that the file exists.
        int position = downloadPosition;
        // The position is cleared before the rebind, so onBindViewHolder sees no active download
        // and hides the spinner.
        downloadPosition = RecyclerView.NO_POSITION;
        notifyItemChanged(position);
        return true;
    }
    public boolean setVisibleprogress(){
        // Called when a download fails or stops: the tile is rebound without its spinner, and the
        // download icon comes back with the file gone, so the user can try again.
        return setVisible();
    }

    /**
     * The holder caches the view lookups so each bind avoids findViewById; as an inner class, it
     * reads the adapter's context.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        LinearLayout relativelayout;
        RelativeLayout rl_imagethumb;
        ImageView img_border, play_view, download, img_borderthumb;
        ProgressBar circularProgressBar1;
        TextView tvVideoTitle;
        FrameLayout frame1;


        public MyViewHolder(View view) {
            super(view);
            rl_imagethumb = view.findViewById(R.id.rl_imagethumb1);
            img_border = view.findViewById(R.id.ivVideoThumb1);
            play_view = view.findViewById(R.id.play_view1);
            download = view.findViewById(R.id.dwIV);
            circularProgressBar1 = view.findViewById(R.id.circularProgress);
            popuplayout();

        }

        /**
         * Scales the play icon from 125 px on a 1080x1920 reference; on 720x1280, 720*125/1080 and
         * 1280*125/1920 both truncate to 83 px.
         */
        void popuplayout() {

            RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(
                    (context.getResources().getDisplayMetrics().widthPixels * 125 / 1080),
                    (context.getResources().getDisplayMetrics().heightPixels * 125 / 1920));
            playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            play_view.setLayoutParams(playParams);
        }

    }


}
