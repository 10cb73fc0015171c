/*
 * Drives the crop screen and the preview screen's photo pick with Robolectric. Generated photos
 * are painted in colour zones, so the colours at fixed points of the saved crop show which part of
 * the source was kept. The crop screen reads its photo from PAL_PreviewActivity.photoUri, so each
 * test sets that field before building it.
 */
package com.renrirex.musicvideomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** A photo that is red outside its centred 9:16 window, green inside it, blue at its centre. */
    private Uri photo(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width, height);
        // Largest centred 9:16 window. For 1600x900, w = min(1600, 900*9/16 = 506) and h =
        // min(900, 2844) = 900. For 900x2000, w = min(900, 1125) = 900 and h = min(2000, 1600) =
        // 1600.
        int w = Math.min(width, height * 9 / 16), h = Math.min(height, width * 16 / 9);
        g.setColor(Color.GREEN);
        // The green is inset 4 px, leaving a thin red edge just inside the window.
        g.fillRect((width - w) / 2 + 4, (height - h) / 2 + 4, w - 8, h - 8);
        g.setColor(Color.BLUE);
        g.fillRect(width / 2 - 40, height / 2 - 40, 80, 80);
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    @Test
    public void cropsEachPhotoToNineBySixteenFromItsCentre() throws Exception {
        // One landscape and one portrait photo, so cropping is checked along each axis.
        for (Uri uri : new Uri[]{photo(1600, 900), photo(900, 2000)}) {
            PAL_PreviewActivity.photoUri = uri;
            PAL_CropImageActivitymain crop = Robolectric.buildActivity(PAL_CropImageActivitymain.class).setup().get();
            // Waits until the crop view can return a cropped image.
            Host.waitFor(() -> crop.imageviewmask.getCroppedImage() != null);

            crop.findViewById(R.id.img_btn_yes).performClick();
            // A second tap right after the first still leaves the wait toast as the latest one and
            // ends on the progress screen.
            crop.findViewById(R.id.img_btn_yes).performClick();
            assertEquals("Please Wait...", ShadowToast.getTextOfLatestToast());
            Host.waitFor(crop::isFinishing);

            assertEquals(PAL_ProgressActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
            File saved = PAL_CropImageActivitymain.fileimg;
            assertEquals(Host.external("Music Video Maker/temp"), saved.getParentFile());
            BufferedImage out = ImageIO.read(saved);
            // A height from 1270 to 1280 and a width within 720 allow for rounding when the window
            // is scaled.
            assertTrue(out.getWidth() <= 720 && out.getHeight() <= 1280 && out.getHeight() >= 1270);
            assertEquals(16 / 9.0, out.getHeight() / (double) out.getWidth(), 0.01);
            // Blue at the centre means the crop was centred; green 10 px in from two opposite
            // corners means no red from outside the window was kept.
            assertEquals(Color.BLUE.getRGB(), out.getRGB(out.getWidth() / 2, out.getHeight() / 2));
            assertEquals(Color.GREEN.getRGB(), out.getRGB(10, 10));
            assertEquals(Color.GREEN.getRGB(), out.getRGB(out.getWidth() - 10, out.getHeight() - 10));
        }
    }

    @Test
    public void saveBeforeThePhotoHasLoadedStaysOnTheCropScreen() throws Exception {
        PAL_PreviewActivity.photoUri = photo(90, 160);
        Queue<Runnable> loads = new ArrayDeque<>();
        // AsyncTasks are queued instead of run, so the photo load is held back and the first tap
        // finds no image.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        PAL_CropImageActivitymain crop = Robolectric.buildActivity(PAL_CropImageActivitymain.class).setup().get();
        crop.findViewById(R.id.img_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("The photo could not be saved.", ShadowToast.getTextOfLatestToast());
        // A failed save starts no screen, so the user stays on the crop screen.
        assertNull(shadowOf(crop).getNextStartedActivity());

        // Running the held load lets the same screen save on the next tap.
        loads.remove().run();
        Host.waitFor(() -> crop.imageviewmask.getCroppedImage() != null);
        crop.findViewById(R.id.img_btn_yes).performClick();
        Host.waitFor(crop::isFinishing);
        assertEquals(PAL_ProgressActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingAPhotoOpensTheCropScreenWithIt() throws Exception {
        Intent chosen = new Intent().putExtra("musicpath", "/themes/a.mp4").putExtra("videopath", "/themes/thumb_a.mp4");
        PAL_PreviewActivity preview = Robolectric.buildActivity(PAL_PreviewActivity.class, chosen).setup().get();
        assertEquals("/themes/thumb_a.mp4", shadowOf(preview.videoview).getVideoPath());
        assertEquals("/themes/a.mp4", PAL_PreviewActivity.musicpath);

        preview.findViewById(R.id.img_gallery).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick starts nothing.
        shadowOf(preview).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(preview).getNextStartedActivity());

        Uri uri = photo(90, 160);
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(PAL_CropImageActivitymain.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uri, PAL_PreviewActivity.photoUri);
    }
}
