/*
 * Runs the real video task with the ffmpeg and ffprobe programs on the PATH. Generated photos and
 * a theme asset go in through the static fields PAL_ProgressActivity reads. Once the activity
 * finishes, the test checks the started screen, the output streams, sample pixels and notification
 * 1005.
 */
package com.renrirex.musicvideomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MakeVideoTest {

    private static String run(String... command) throws Exception {
        // Output is read to the end before waitFor so a full pipe cannot stall the process, and it
        // becomes the assertion message when the exit code is not 0.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** A black photo, white on its left half when marked. */
    private File photo(boolean marked) throws Exception {
        // The same size as the output, so scaling leaves the white half at x 0 to 359 in place.
        BufferedImage image = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(marked ? Color.WHITE : Color.BLACK);
        g.fillRect(0, 0, 360, 1280);
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private PAL_ProgressActivity make(File photo, String theme) {
        // Set before the activity is built because onCreate reads them.
        PAL_CropImageActivitymain.fileimg = photo;
        PAL_PreviewActivity.musicpath = theme;
        PAL_ProgressActivity progress = Robolectric.buildActivity(PAL_ProgressActivity.class).setup().get();
        // Waiting on isFinishing lets the looper deliver onPostExecute, which always calls finish.
        Host.waitFor(progress::isFinishing);
        return progress;
    }

    private BufferedImage frame(String video) throws Exception {
        File png = File.createTempFile("frame", ".png");
        // Takes the single frame at the one-second mark as a PNG.
        run("ffmpeg", "-y", "-loglevel", "error", "-ss", "1", "-i", video, "-frames:v", "1", png.getPath());
        return ImageIO.read(png);
    }

    @Test
    public void photosAndAThemeMakeVideosThatOpenInTheSavedScreen() throws Exception {
        String theme = new File("src/main/assets/video/aurora.mp4").getAbsolutePath();
        String[] videos = new String[2];
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1000);
            Intent saved = shadowOf(make(photo(i == 1), theme)).getNextStartedActivity();
            assertEquals(PAL_SaveVideoActivity.class.getName(), saved.getComponent().getClassName());
            videos[i] = saved.getStringExtra("videopath");
            assertEquals(Host.external("Music Video Maker/My Video"), new File(videos[i]).getParentFile());
            // ffprobe prints one line per stream, with empty fields for values that do not apply.
            // Collapsing runs of commas and cutting decimals to one digit turns, say,
            // "aac,,,,3.021333" into "aac,3.0". The equal durations show that both streams end
            // together.
            assertEquals("h264,720,1280,yuv420p,3.0\naac,3.0\n", run("ffprobe", "-v", "error",
                    "-show_entries", "stream=codec_name,width,height,pix_fmt,duration", "-of", "csv=p=0", videos[i])
                    .replaceAll(",,+", ",").replaceAll("(\\.\\d)\\d*", "$1"));
        }
        BufferedImage plain = frame(videos[0]), marked = frame(videos[1]);
        // Screen blending with white yields white, so the marked photo's white left half must be
        // near-white at (40, 40).
        assertTrue(new Color(marked.getRGB(40, 40)).getBlue() > 240 && new Color(marked.getRGB(40, 40)).getRed() > 240);
        // Over the black photo the theme shows unchanged, and its red there stays below 100.
        assertTrue(new Color(plain.getRGB(40, 40)).getRed() < 100);
        // Both photos are black on the right, so the two frames match at (600, 40) within 6 levels
        // of encoding error.
        assertEquals(new Color(plain.getRGB(600, 40)).getBlue(), new Color(marked.getRGB(600, 40)).getBlue(), 6);

        NotificationManager notifications = Host.app().getSystemService(NotificationManager.class);
        // After success the notification stays posted until the saved screen opens.
        assertNotNull(shadowOf(notifications).getNotification(1005));
        Robolectric.buildActivity(PAL_SaveVideoActivity.class, new Intent().putExtra("videopath", videos[1])).setup();
        assertNull(shadowOf(notifications).getNotification(1005));
    }

    @Test
    public void aFailedRunSaysSo() throws Exception {
        // A missing theme file makes ffmpeg exit non-zero, so no screen starts and the toast
        // reports the failure.
        PAL_ProgressActivity progress = make(photo(false), "/no/such/theme.mp4");
        assertNull(shadowOf(progress).getNextStartedActivity());
        assertEquals("The video could not be made.", ShadowToast.getTextOfLatestToast());
    }
}
