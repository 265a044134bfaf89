/*
 * Exercises the passport cover capture screen under Robolectric, through a subclass that logs its
 * preview and failure hooks into a shared static list. deploy launches the screen the way
 * ValvanoSDK.deployImageCapture does: it builds the screen from the intent that call started and
 * idles a second for the camera. The SDK's listener writes each reported capture as one line into
 * results. Each test places an image with ShadowImageCapture.show, calls capturePicture, idles the
 * main looper and then reads the hooks, so show must come before every capturePicture.
 */
package com.valvano.reader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.valvano.backend.BackendServer;
import com.valvano.device.ShadowImageCapture;
import com.valvano.reader.Idle;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.ValvanoSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XPassportCoverActivityTest {

    /**
     * Subclassed so the screen's hooks can be observed. hooks is static and is cleared only in
     * deploy, so it collects entries across all captures within one test.
     */
    public static class Cover extends XPassportCoverActivity {
        static final List<String> hooks = new ArrayList<>();

        @Override
        protected void showPreview(Bitmap bitmap) {
            hooks.add("preview " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        protected void processImageFailure(String message) {
            hooks.add("failure " + message);
        }
    }

    private final List<String> results = new ArrayList<>();

    private Cover deploy(Activity app) {
        Cover.hooks.clear();
        ValvanoSDK.deployImageCapture(app, Cover.class, (onBoardingID, image, ref, error) ->
                results.add(onBoardingID + " " + image.getWidth() + "x" + image.getHeight() + " " + ref + " " + error));
        // getNextStartedActivity returns the intent that deployImageCapture just started, so this
        // line depends on that call having run first.
        Cover screen = Robolectric.buildActivity(Cover.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // the camera opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    @Test
    public void aCoverPhotoIsShownUploadedAndReported() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            Activity app = Robolectric.buildActivity(Activity.class).setup().get();
            boolean[] answered = {false};
            ValvanoSDK.initSDK("test-key", backend.url(), app, true, (ok, error) -> answered[0] = true);
            // Waits for the init callback so that initialisation against the local backend has
            // finished before the screen is deployed.
            Idle.until(() -> answered[0]);
            Cover screen = deploy(app);
            Bitmap cover = Bitmap.createBitmap(500, 700, Bitmap.Config.ARGB_8888);
            cover.eraseColor(Color.rgb(110, 20, 40));
            ShadowImageCapture.show(cover);
            screen.capturePicture();
            shadowOf(Looper.getMainLooper()).idle();
            // The longer side is scaled to 1000: 700 becomes 1000, and 500 becomes 500*1000/700,
            // about 714.3, kept as 714.
            assertEquals(List.of("preview 714x1000"), Cover.hooks);
            screen.submitCapture();
            Idle.until(() -> results.size() == 1);

            // Each result line reads "onBoardingID WxH ref error", so the third space-separated
            // field is the uploaded image's reference.
            String ref = results.get(0).split(" ")[2];
            Bitmap uploaded = BitmapFactory.decodeByteArray(backend.image(ref), 0, backend.image(ref).length);
            // An empty error leaves the expected line ending in a space.
            assertEquals(PrefsStore.onBoardingId + " 714x1000 " + ref + " ", results.get(0));
            assertEquals(714, uploaded.getWidth());
            assertTrue(screen.isFinishing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aFailedCaptureIsReportedAndTheNextOneTaken() {
        Cover screen = deploy(Robolectric.buildActivity(Activity.class).setup().get());
        // A null image makes the capture fail with error 321, and no dialog is left showing
        // afterwards.
        ShadowImageCapture.show(null);
        screen.capturePicture();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure 321-Camera not Ready for Image Capture. Please try again."), Cover.hooks);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowImageCapture.show(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        screen.capturePicture();
        shadowOf(Looper.getMainLooper()).idle();
        // For 400x300 the longer side is the width, scaled to 1000 by a factor of 2.5, giving
        // 1000x750. It is index 1 because the failure entry stays first in hooks.
        assertEquals("preview 1000x750", Cover.hooks.get(1));
    }
}
