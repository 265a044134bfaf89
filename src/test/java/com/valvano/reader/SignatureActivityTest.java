package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvano.backend.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The signature screen as deploySignatureScanner starts it past its licence check, a finger signing on its pad. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    /** The app's screen. */
    public static class Screen extends SignatureActivity {
    }

    private BackendServer backend;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        ServerApiClientTest.initSDK(backend.url(), Robolectric.buildActivity(Activity.class).setup().get());
        PrefsStore.onBoardingId = "onboarding-sig";
        SignatureActivity.signatureCallback = (image, ref, error) -> results.add(new Object[] {image, ref, error});
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the screen, signs one stroke along y = 100 on its pad and leaves it; returns the pad. */
    private View signAndLeave() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View pad = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Idle.until(() -> pad.getWidth() > 0);
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 180}, {MotionEvent.ACTION_UP, 180}};
        for (int[] event : stroke) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], 100, 0));
        }
        // back: the device finishes the screen as after a back press (Robolectric's onBackPressed skips the screen's finish)
        screen.finishAfterTransition();
        return pad;
    }

    @Test
    public void strokesDrawnComeBackAsABitmapUploadedAsASignatureWhenTheScreenIsLeft() {
        View pad = signAndLeave();
        Idle.until(() -> !results.isEmpty());

        assertEquals(1, results.size());
        Bitmap image = (Bitmap) results.get(0)[0];
        assertEquals(pad.getWidth(), image.getWidth());
        assertEquals(Color.BLACK, image.getPixel(60, 100));
        assertEquals(Color.BLACK, image.getPixel(170, 100));
        assertEquals(0, Color.alpha(image.getPixel(60, 130)));
        assertEquals("", results.get(0)[2]);
        // the reference is the backend's record of a signature (type 7) under the onboarding ID
        String ref = (String) results.get(0)[1];
        Map<String, Object> record = backend.record("test-key", "onboarding-sig");
        assertTrue(String.valueOf(record), String.valueOf(record).contains("image_reference_id=" + ref + ", type=7"));
        // and shows the ink on white
        Bitmap uploaded = BitmapFactory.decodeByteArray(backend.image(ref), 0, backend.image(ref).length);
        assertTrue(Color.red(uploaded.getPixel(60, 100)) < 64);
        assertTrue(Color.red(uploaded.getPixel(60, 130)) > 192);
    }

    @Test
    public void anUploadThatFailsIsReportedAs317() {
        backend.stop();
        signAndLeave();
        // the client's retries wait on the clock
        Idle.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return !results.isEmpty();
        });

        assertNull(results.get(0)[0]);
        assertNull(results.get(0)[1]);
        assertTrue((String) results.get(0)[2], ((String) results.get(0)[2]).startsWith("317-Unable to process Signature Image.\n500-"));
    }
}
