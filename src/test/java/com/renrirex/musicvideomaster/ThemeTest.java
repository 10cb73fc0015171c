/*
 * Drives PAL_ThemeActivity under Robolectric through its theme list: bundled themes when the list
 * server can't be reached, online themes from a local HTTP server, one download at a time, the
 * preview, and the hand-off to PAL_PreviewActivity. The helpers read rcv from the class, not from
 * the activity a test holds, and look tiles up by adapter position, so a test waits until that
 * position is laid out. Copied and downloaded themes are checked by file length in a folder under
 * external storage.
 */
package com.renrirex.musicvideomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the providers are in place before any activity is built.
        Host.installProviders();
    }

    private PAL_ThemeActivity open() {
        return Robolectric.buildActivity(PAL_ThemeActivity.class).setup().get();
    }

    private View tile(int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers first wait on the list's child count.
        return PAL_ThemeActivity.rcv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String preview(PAL_ThemeActivity themes) {
        // Null until the activity has set a video on its videoview, which is why the waits check
        // for null before calling endsWith.
        return shadowOf(themes.videoview).getVideoURIString();
    }

    private File copy(String name) {
        return Host.external("Music Video Maker/.downloadvideo1/" + name);
    }

    @Test
    public void bundledThemesListCopyPreviewAndGoOn() {
        // Nothing is expected to answer this address, so the list holds only the two bundled
        // themes, as the count below checks.
        Host.setThemeServer("http://127.0.0.1:9/getvideostatusfortest.php");
        PAL_ThemeActivity themes = open();
        Host.waitFor(() -> preview(themes) != null);
        assertEquals(2, PAL_ThemeActivity.rcv.getAdapter().getItemCount());
        assertTrue(preview(themes).endsWith("thumb_aurora.mp4"));

        tile(1, R.id.ivVideoThumb1).performClick();
        Host.waitFor(() -> preview(themes).endsWith("thumb_sunset.mp4"));
        // Choosing a bundled theme both switches the preview to its thumb_ file and copies the
        // theme itself, non-empty, into the download folder.
        assertTrue(copy("sunset.mp4").length() > 0);

        themes.findViewById(R.id.img_done).performClick();
        Intent next = shadowOf(themes).getNextStartedActivity();
        assertEquals(PAL_PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The hand-off names the copied theme as musicpath, its thumb_ preview as videopath, and
        // the chosen adapter position.
        assertEquals(copy("sunset.mp4").getPath(), next.getStringExtra("musicpath"));
        assertEquals(copy("thumb_sunset.mp4").getPath(), next.getStringExtra("videopath"));
        assertEquals(1, next.getIntExtra("position", -1));
        assertFalse(next.getBooleanExtra("flagbool", true));
    }

    @Test
    public void onlineThemesDownloadOneAtATimeAndGoOn() throws Exception {
        int port = Host.startThemeServer();
        PAL_ThemeActivity themes = open();
        // Four tiles are the two bundled themes followed by two posts from the server, so online
        // themes start at position 2.
        Host.waitFor(() -> PAL_ThemeActivity.rcv.getAdapter().getItemCount() == 4 && PAL_ThemeActivity.rcv.getChildCount() == 4);
        assertEquals("http://127.0.0.1:" + port + "/forest.mp4", PAL_ThemeActivity.themeVideos.get(2).getStrpath());
        assertTrue(PAL_ThemeActivity.themeVideos.get(3).getflag());

        tile(2, R.id.dwIV).performClick();
        tile(3, R.id.dwIV).performClick();
        // Checked straight after the click, with no wait: the second download is turned away while
        // the first is still running.
        assertEquals("Please Wait..progress..", ShadowToast.getTextOfLatestToast());
        // Picking a bundled theme meanwhile leaves the download's own preview file as it was.
        tile(0, R.id.ivVideoThumb1).performClick();

        Host.waitFor(() -> PAL_ThemeActivity.down && tile(2, R.id.circularProgress).getVisibility() == View.GONE);
        assertEquals(new File("stubs/themes/forest.mp4").length(), copy("forest.mp4").length());
        assertEquals(new File("stubs/themes/videothumb/forest.mp4").length(), copy("thumb_forest.mp4").length());
        assertEquals(View.VISIBLE, tile(2, R.id.play_view1).getVisibility());
        assertEquals(View.VISIBLE, tile(3, R.id.dwIV).getVisibility());

        tile(2, R.id.play_view1).performClick();
        Host.waitFor(() -> preview(themes) != null && preview(themes).endsWith("thumb_forest.mp4"));
        themes.findViewById(R.id.img_done).performClick();
        Intent next = shadowOf(themes).getNextStartedActivity();
        assertEquals(copy("forest.mp4").getPath(), next.getStringExtra("musicpath"));
        assertEquals(copy("thumb_forest.mp4").getPath(), next.getStringExtra("videopath"));
    }

    @Test
    public void anInterruptedDownloadIsDroppedAndCanBeTriedAgain() throws Exception {
        HttpServer server = Host.startThemeServer(new File("stubs/themes"));
        // The connection drops after the first 4 KB of the theme.
        server.createContext("/forest.mp4", exchange -> {
            exchange.sendResponseHeaders(200, new File("stubs/themes/forest.mp4").length());
            // The declared length is the whole file, but only 4096 zero bytes follow before the
            // exchange closes, so the client gets a cut-short body.
            exchange.getResponseBody().write(new byte[4096]);
            exchange.close();
        });
        open();
        Host.waitFor(() -> PAL_ThemeActivity.rcv.getChildCount() == 4);
        tile(2, R.id.dwIV).performClick();
        Host.waitFor(() -> PAL_ThemeActivity.down && tile(2, R.id.dwIV).getVisibility() == View.VISIBLE);
        // A cut-short download leaves no theme file behind and puts the download button back on
        // its tile.
        assertFalse(copy("forest.mp4").exists());

        // With this context removed, /forest.mp4 is answered by the rest of the server again, so
        // the retry gets the whole file.
        server.removeContext("/forest.mp4");
        tile(2, R.id.dwIV).performClick();
        Host.waitFor(() -> PAL_ThemeActivity.down && tile(2, R.id.play_view1).getVisibility() == View.VISIBLE);
        assertEquals(new File("stubs/themes/forest.mp4").length(), copy("forest.mp4").length());
    }

    @Test
    public void aDownloadEndsOnItsOwnTileAfterScrolling() throws Exception {
        File folder = Files.createTempDirectory("themes").toFile();
        new File(folder, "videothumb").mkdir();
        for (int i = 0; i < 8; i++) {
            // Eight copies give ten tiles, the two bundled themes plus posts 0.mp4 to 7.mp4,
            // enough that scrolling recycles tile 2's view.
            Files.copy(Paths.get("stubs/themes/forest.mp4"), new File(folder, i + ".mp4").toPath());
            Files.copy(Paths.get("stubs/themes/videothumb/forest.mp4"), new File(folder, "videothumb/" + i + ".mp4").toPath());
        }
        Host.startThemeServer(folder);
        open();
        RecyclerView list = PAL_ThemeActivity.rcv;
        Host.waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        tile(2, R.id.dwIV).performClick();
        // Scrolling to the end hands the tile's holder to a later tile before the download ends.
        list.scrollBy(10000, 0);
        Host.waitFor(() -> PAL_ThemeActivity.down);
        // Runs the main-thread work posted when the download ended, before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each view now bound to a later tile must show a plain download button and no
            // progress, whatever tile 2's download did.
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.dwIV).getVisibility());
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.circularProgress).getVisibility());
        }
        list.scrollBy(-10000, 0);
        assertEquals(View.VISIBLE, tile(2, R.id.play_view1).getVisibility());
        assertEquals(View.GONE, tile(2, R.id.circularProgress).getVisibility());
    }

    @Test
    public void networkFailuresShowTheirMessages() throws Exception {
        Host.setThemeServer("http://127.0.0.1:9/getvideostatusfortest.php");
        open();
        Host.waitFor(() -> ShadowToast.showedToast("Network Error"));

        // Clears the first toast, or showedToast would pass on it without the second failure.
        ShadowToast.reset();
        // The server is started first, then the setting is pointed at a JPEG path on it, so the
        // list request does not get post data and the same toast is expected.
        Host.setThemeServer("http://127.0.0.1:" + Host.startThemeServer() + "/thumbs/forest.jpg");
        open();
        Host.waitFor(() -> ShadowToast.showedToast("Network Error"));

        Host.startThemeServer();
        open();
        Host.waitFor(() -> PAL_ThemeActivity.rcv.getChildCount() == 4);
        // With no active network the click is refused at once, so the toast is read without
        // waiting.
        shadowOf(Host.app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tile(3, R.id.dwIV).performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
    }
}
