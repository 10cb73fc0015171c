/*
 * Exercises the saved-video screen, the My Creations list and the share screen against real video
 * files. setUp fills the video folder with two theme assets and a 10 KB file. play, assertShares
 * and delete run the same checks on the saved and share screens, which differ only in the view ids
 * passed in.
 */
package com.renrirex.musicvideomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavedVideoTest {
    private final File folder = Host.external("Music Video Maker/My Video");
    private File first, second;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots for the whole JVM; each Robolectric test has new storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Created first because Files.copy neither creates parent folders nor overwrites a target
        // that already exists.
        folder.mkdirs();
        first = new File(folder, "2026-01-01-10-00-00.mp4");
        second = new File(folder, "2026-01-01-10-00-05.mp4");
        Files.copy(new File("src/main/assets/video/aurora.mp4").toPath(), first.toPath());
        Files.copy(new File("src/main/assets/video/sunset.mp4").toPath(), second.toPath());
        // 10 240 bytes is under the 11 KB (11 264 bytes) cutoff used in the list test, so this
        // file must not appear in the list.
        try (FileOutputStream small = new FileOutputStream(new File(folder, "2026-01-01-10-00-09.mp4"))) {
            small.write(new byte[10 * 1024]);
        }
    }

    private int icon(Activity screen, int id) {
        // Returns the resource id the button's drawable was created from, so icons can be
        // compared.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Prepares the player as a device would, then checks looping, play/pause and seeking. */
    private void play(Activity screen, String path, int video, int seek, int left, int right, int big, int small) {
        // Registers a 3000 ms duration with no preparation delay, so the player below prepares at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        VideoView view = screen.findViewById(video);
        assertEquals(path, shadowOf(view).getVideoPath());
        // The listener is expected to start playback, show 3000 ms as "00:03" and set the seek
        // bar's maximum to that duration.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        assertTrue(view.isPlaying());
        assertEquals("00:03", text(screen, right));
        assertEquals(3000, ((SeekBar) screen.findViewById(seek)).getMax());

        // Tapping the big button pauses and turns both buttons to play icons; the small one
        // resumes and both show pause icons.
        screen.findViewById(big).performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.pay_bet, icon(screen, big));
        assertEquals(R.drawable.paly_share, icon(screen, small));
        screen.findViewById(small).performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.drawable.pause_bet, icon(screen, big));
        assertEquals(R.drawable.pause_share, icon(screen, small));

        SeekBar bar = screen.findViewById(seek);
        // fromUser is true, so the listener seeks the video to 2000 ms and the left label reads
        // "00:02".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        assertEquals(2000, view.getCurrentPosition());
        assertEquals("00:02", text(screen, left));

        view.pause();
        // Completion after a pause must restart playback and reset the bar to 0.
        shadowOf(view).getOnCompletionListener().onCompletion(player);
        assertTrue(view.isPlaying());
        assertEquals(0, bar.getProgress());
    }

    private void assertShares(Intent chooser, File video) {
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri under the app's provider authority, whose path ends with the folder and
        // the file name.
        assertEquals("content", uri.getScheme());
        assertEquals("com.renrirex.musicvideomaster.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/My Video/" + video.getName()));
    }

    /** Answers the delete dialog: no keeps the file, yes deletes it and opens the next screen. */
    private Intent delete(Activity screen, int button, File video) {
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.delete_msg), ((TextView) dialog.findViewById(R.id.maintext)).getText().toString());
        dialog.findViewById(R.id.img_btn_no).performClick();
        assertTrue(video.exists() && !dialog.isShowing());
        screen.findViewById(button).performClick();
        // The second tap opens a new dialog, so the latest one is looked up again.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_yes).performClick();
        assertFalse(video.exists());
        // Returns the screen started after deletion, which differs between callers.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void savedVideoPlaysSharesDeletesAndGoesBack() {
        String path = second.getPath();
        // Opened with the path in the "videopath" extra, the same way PAL_ProgressActivity opens
        // it.
        Activity saved = Robolectric.buildActivity(PAL_SaveVideoActivity.class, new Intent().putExtra("videopath", path)).setup().get();
        play(saved, path, R.id.videoView, R.id.seekVideo, R.id.tvSeekLeft, R.id.tvSeekRight, R.id.play_pause1, R.id.ivBtnPreview);

        saved.findViewById(R.id.share_ll).performClick();
        assertShares(shadowOf(saved).getNextStartedActivity(), second);
        saved.onBackPressed();
        // Back from the saved screen opens the creations list.
        assertEquals(PAL_View_ImageActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());

        // A fresh saved screen, since the first one was left through back.
        saved = Robolectric.buildActivity(PAL_SaveVideoActivity.class, new Intent().putExtra("videopath", path)).setup().get();
        // Deleting here leads to the home screen.
        assertEquals(PAL_MainActivity.class.getName(), delete(saved, R.id.delete_ll, second).getComponent().getClassName());
    }

    @Test
    public void myCreationsListsTheVideosAndSharesDeletesOrOpensEach() throws Exception {
        PAL_View_ImageActivity creations = Robolectric.buildActivity(PAL_View_ImageActivity.class).setup().get();
        RecyclerView list = creations.findViewById(R.id.rcv_view_image);
        // Two rows, because the 10 KB file is left out.
        Host.waitFor(() -> list.getChildCount() == 2);
        List<String> expected = new ArrayList<>();
        // Keeps files over 11 KB and puts each at the front, so expected is listFiles' order
        // reversed.
        for (File file : folder.listFiles()) if (file.length() > 11 * 1024) expected.add(0, file.getPath());
        assertEquals(expected, PAL_View_ImageActivity.arrFiles);
        // A new video's thumbnail shows blue until its frame arrives.
        File third = new File(folder, "2026-01-01-10-00-07.mp4");
        Files.copy(first.toPath(), third.toPath());
        // A separate adapter over the new file, bound by hand, so the row is seen before any frame
        // can load.
        PAL_View_Image_Adapter adapter = new PAL_View_Image_Adapter(creations, new ArrayList<>(Arrays.asList(third.getPath())));
        PAL_View_Image_Adapter.MyViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        // 0xFF0000FF is opaque blue.
        assertEquals(0xFF0000FF, ((ColorDrawable) row.img_border.getDrawable()).getColor());

        list.getChildAt(1).performClick();
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(PAL_ShareActivity.class.getName(), open.getComponent().getClassName());
        // The extras carry the path and the row index as a string, "1" for the second row.
        assertEquals(expected.get(1), open.getStringExtra("filepath"));
        assertEquals("1", open.getStringExtra("position"));

        list.getChildAt(0).findViewById(R.id.ivBtnshare).performClick();
        assertShares(shadowOf(creations).getNextStartedActivity(), new File(expected.get(0)));
        // A quick second tap, before the rows are rebound, deletes nothing more.
        View delete = list.getChildAt(0).findViewById(R.id.ivBtnDelete);
        delete.performClick();
        delete.performClick();
        // Afterwards only the first file is gone, and arrFiles holds just the other one.
        assertFalse(new File(expected.get(0)).exists());
        assertTrue(new File(expected.get(1)).exists());
        assertEquals(Arrays.asList(expected.get(1)), PAL_View_ImageActivity.arrFiles);
    }

    @Test
    public void shareScreenPlaysSharesAndDeletes() {
        String path = first.getPath();
        // position is passed as a string, the same way the list screen sends it.
        Intent open = new Intent().putExtra("filepath", path).putExtra("position", "0");
        Activity screen = Robolectric.buildActivity(PAL_ShareActivity.class, open).setup().get();
        play(screen, path, R.id.videoView_share, R.id.seekVideo_share, R.id.tvSeekLeft_share, R.id.tvSeekRight_share,
                R.id.play_pause1_share, R.id.ivBtnPreview_share);

        screen.findViewById(R.id.share_ll_share).performClick();
        assertShares(shadowOf(screen).getNextStartedActivity(), first);
        // Deleting here returns to the creations list and closes the share screen.
        assertEquals(PAL_View_ImageActivity.class.getName(), delete(screen, R.id.delete_ll_share, first).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
