/*
 * Drives the barcode screen through a full scan against a local backend. setUp fixes the beep's
 * media length, starts the backend and initialises the SDK. show installs the static result
 * listener, builds the screen and puts a generated 300x300 QR code in front of the camera shadow.
 * Each report lands in results as an array of barcode, image, reference and error, and the tests
 * read it once the idle loop sees it. tearDown closes the screen that show created, so every test
 * must call show.
 */
package com.valvano.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.valvano.backend.BackendServer;
import com.valvano.device.ShadowBarcodeCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The barcode screen as deployBarcodeScanner starts it past its licence check, a QR code in front of its camera. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanActivityTest {

    /** The app's screen. */
    public static class Screen extends BarcodeScanActivity {
    }

    private BackendServer backend;
    private ActivityController<Screen> screen;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every media source reports a 500 ms length with no preparation delay, so idling one
        // second lets the beep reach PLAYBACK_COMPLETED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        backend = BackendServer.start(0);
        ServerApiClientTest.initSDK(backend.url(), Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        backend.stop();
    }

    /** Starts the screen as deployBarcodeScanner does past its check, and shows its camera a QR code of the text. */
    private void show(String text) throws Exception {
        // The listener is a static field of BarcodeScanActivity and is set before the screen is
        // built, so it is in place for the first report.
        BarcodeScanActivity.barcodeListener = (barcode, image, ref, error) -> results.add(new Object[] {barcode, image, ref, error});
        screen = Robolectric.buildActivity(Screen.class).setup();
        ShadowBarcodeCamera.show(new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 300, 300));
    }

    @Test
    public void aCodeShownIsReportedWithItsUploadedImage() throws Exception {
        PrefsStore.onBoardingId = "onboarding-7";
        show("VALVANO-0001");
        Idle.until(() -> !results.isEmpty());

        Object[] result = results.get(0);
        assertEquals("VALVANO-0001", result[0]);
        assertEquals("", result[3]);
        assertTrue(((Bitmap) result[1]).getWidth() > 0);
        assertTrue(backend.image((String) result[2]).length > 0);
        Map<String, Object> record = backend.record("test-key", "onboarding-7");
        // The stored record for this key and onboarding ID is checked as text for the reference,
        // which ties the upload to the session.
        assertTrue(String.valueOf(record), String.valueOf(record).contains((String) result[2]));
        // the beep played to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(screen.get().scanningSound).getState());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void anUploadThatFailsIsReportedAs316() throws Exception {
        // Stopping the backend before the scan makes the image upload fail.
        backend.stop();
        show("VALVANO-0002");
        // the client's retries wait on the clock
        Idle.until(() -> {
            // Each poll advances the main looper by two seconds, so the client's retry delays
            // elapse instead of stalling the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return !results.isEmpty();
        });

        // On failure the barcode is empty and the image and reference are null. The error carries
        // code 316 above a 500- line from the client.
        assertArrayEquals(new Object[] {"", null, null}, Arrays.copyOf(results.get(0), 3));
        assertTrue((String) results.get(0)[3], ((String) results.get(0)[3]).startsWith("316-Unable to process Barcode Image.\n500-"));
        assertTrue(screen.get().isFinishing());
    }
}
