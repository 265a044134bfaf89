/*
 * Runs the V3 ID scan through a test subclass of XScannerV3Activity. Each test shows a synthetic
 * card to RecognizerRunnerView, calls deployScannerV3, builds the screen from the intent it
 * started and pumps the main looper until the Results callback holds a result. Screen records its
 * hook calls in a static list, so tests can assert the exact order of the frames, hologram, front
 * and back steps. Results keeps the last JSON handed to each callback. Tests check that JSON
 * against what the local BackendServer recorded: endpoints called, stored images and the saved
 * record.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.backend.BackendServer;
import com.valvano.reader.Activity.XScannerV3Activity;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Scan V3: deployScannerV3, the app's XScannerV3Activity over the BlinkID stand-in, the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanV3Test {

    /** The app's screen: records each hook; the app's countdown and close button call timeout() and close(). */
    public static class Screen extends XScannerV3Activity {
        /**
         * Static because the SDK builds the Screen from an intent; it is cleared in setup and
         * before a second scan within a test.
         */
        static final List<String> hooks = new ArrayList<>();

        /**
         * timeout and close expose the base class's protected bypass methods, so tests can end the
         * scan as the app would.
         */
        void timeout() {
            bypassOCRChecksTimeoutDeployScanner();
        }

        void close() {
            bypassOCRChecksCompleteDeployScanner();
        }

        @Override
        protected void startScanFrames() {
            hooks.add("startScanFrames");
        }

        @Override
        protected void hasScannedFrames() {
            hooks.add("hasScannedFrames");
        }

        @Override
        protected void startScanHologram() {
            hooks.add("startScanHologram");
        }

        @Override
        protected void hasScanHologram() {
            hooks.add("hasScanHologram");
        }

        @Override
        protected void startScanFront() {
            hooks.add("startScanFront");
        }

        @Override
        protected void hasScanFront(Bitmap front) {
            hooks.add("hasScanFront");
        }

        @Override
        protected void startScanBack() {
            hooks.add("startScanBack");
        }

        @Override
        protected void hasScanBack(Bitmap back) {
            hooks.add("hasScanBack");
        }

        /**
         * The value is kept with the hook name; the multi-frame test expects steps of 0.25 up to
         * 1.0.
         */
        @Override
        protected void scanningProgress(double progress) {
            hooks.add("scanningProgress " + progress);
        }
    }

    /** Keeps what the SDK reports. */
    static class Results implements ValvanoScannerV2Callback {
        /**
         * One slot per callback, overwritten on each call; images is filled by both
         * scanMetaResults and scanImageResults, so it holds whichever came last.
         */
        JSONObject result, indicators, images;
        String error;
        /**
         * Boolean rather than boolean, so null means scanCompleteDeployment was never called.
         */
        Boolean completed;

        @Override
        public void scanResults(JSONObject result, String errorMessage) {
            this.result = result;
            error = errorMessage;
        }

        @Override
        public void hologramScanResults(JSONObject result, String errorMessage) {
        }

        @Override
        public void scanIndicatorResults(JSONObject indicators) {
            this.indicators = indicators;
        }

        @Override
        public void scanMetaResults(JSONObject resultSet) {
            images = resultSet;
        }

        @Override
        public void scanLandmarkInformation(JSONObject landmarkResults) {
        }

        @Override
        public void scanSimilarityResults(JSONObject similarityResults) {
        }

        @Override
        public void scanImageResults(JSONObject imageResults) {
            images = imageResults;
        }

        @Override
        public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
            completed = isSuccess;
        }
    }

    private BackendServer backend;
    private Activity app;
    private final Results results = new Results();

    @Before
    public void initSDK() throws Exception {
        // A default MediaInfo so any MediaPlayer the screen creates can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        backend = BackendServer.start(0);
        app = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The one-slot array lets the lambda set the flag Idle.until waits for; the init status
        // itself is ignored.
        boolean[] ready = {false};
        ValvanoSDK.initSDK("scan-key", backend.url(), app, true, (ok, error) -> ready[0] = true);
        Idle.until(() -> ready[0]);
        // The hook list is static and may still hold calls from an earlier test.
        Screen.hooks.clear();
    }

    @After
    public void stop() {
        // The preview flag is static SDK state that one test turns on.
        ValvanoSDK.setPreviewOCR(false);
        RecognizerRunnerView.showDocument(null);
        backend.stop();
    }

    private static MyKadConfig config(boolean frontBack) {
        MyKadConfig config = new MyKadConfig();
        config.setScanFrontBack(frontBack);
        return config;
    }

    /**
     * Returns a bitmap filled with the given colour whose left half is painted over with a default
     * Paint, which draws black.
     */
    private static Bitmap picture(int colour, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colour);
        Paint paint = new Paint();
        canvas.drawRect(0, 0, width / 2f, height, paint);
        return bitmap;
    }

    /**
     * A Malaysian card of the given type: front fields for number, name, a four-line address and
     * sex, the same number on the back, and a face picture.
     */
    private static RecognizerRunnerView.Document card(Type type) {
        RecognizerRunnerView.Document card = new RecognizerRunnerView.Document(Country.MALAYSIA, type);
        card.front.image = picture(Color.CYAN, 856, 540);
        card.front.fields.put("DocumentNumber", "900101-14-5678");
        card.front.fields.put("FullName", "SITI AMINAH BINTI AHMAD");
        card.front.fields.put("Address", "12 JALAN MAWAR\nTAMAN MELATI\n50450 KUALA LUMPUR\nWILAYAH PERSEKUTUAN");
        card.front.fields.put("Sex", "PEREMPUAN");
        card.back.image = picture(Color.YELLOW, 856, 540);
        card.back.fields.put("DocumentOptionalAdditionalNumber", "900101-14-5678");
        card.face = picture(Color.WHITE, 200, 260);
        return card;
    }

    /** Deploys the scan with the card in front of the camera and opens the screen the SDK starts. */
    private ActivityController<Screen> scan(MyKadConfig config, RecognizerRunnerView.Document card) {
        RecognizerRunnerView.showDocument(card);
        ValvanoSDK.deployScannerV3(config, app, Screen.class, results);
        // deployScannerV3 launches the screen through the host activity; the intent is taken from
        // its shadow and setup runs create, start and resume.
        return Robolectric.buildActivity(Screen.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        Idle.until(() -> {
            // Each poll moves the looper clock 10 ms so the screen's timed work runs.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void bothSidesAreReadCheckedUploadedCommittedPreviewedAndCompleted() throws Exception {
        MyKadConfig config = config(true);
        config.setCheckOCRMaterial(true);
        config.setCheckFaceComparable(true);
        // With the preview on, the deployment is completed later by the explicit
        // completeScanDeploymentV3 call.
        ValvanoSDK.setPreviewOCR(true);
        scan(config, card(Type.MyKad));
        runUntil(() -> results.result != null);

        // A two-sided scan without pre-checks fires only the front and back hooks, in this order.
        assertEquals(List.of("startScanFront", "hasScanFront", "startScanBack", "hasScanBack"), Screen.hooks);
        assertEquals("", results.error);
        assertEquals("900101-14-5678", results.result.getString("mDocumentNumber"));
        assertEquals("900101-14-5678", results.result.getString("mBackDocumentNumber"));
        assertEquals("WILAYAH PERSEKUTUAN", results.result.getString("mState"));
        // The birth date comes back in year-month-day form.
        assertEquals("1990-01-01", results.result.getString("mDateOfBirth"));
        // the OCR check's answer, then the commit's
        assertEquals("MyKad", results.indicators.getString("OCRDocumentCheck"));
        assertEquals("true", results.indicators.getString("OCRIDNumberFormat"));
        assertEquals("true", results.indicators.getString("OCRIDCardFront"));
        assertEquals("true", results.indicators.getString("OCRIDCardBack"));
        // The commit goes to this endpoint, and each image reference in images must resolve to
        // stored bytes.
        assertTrue(backend.calls().contains("/v2/webservices/id-scanner-detail"));
        for (String ref : List.of("refFrontID", "refUncropFrontID", "refFace", "refBackID", "refUncropBackID")) {
            assertNotNull(ref, backend.image(results.images.getString(ref)));
        }
        // The saved record is keyed by licence key and the ReferenceID from the result.
        Map<String, Object> record = backend.record("scan-key", results.result.getString("ReferenceID"));
        assertEquals("SITI AMINAH BINTI AHMAD", ((Map<?, ?>) record.get("id_info")).get("fullName"));

        // the preview is submitted: the flow finishes the scan, which completes the deployment
        results.images = null;
        // An empty JSON object is the submitted preview; completed and images are set by the time
        // the call returns, without running the looper.
        ValvanoSDK.completeScanDeploymentV3(new JSONObject(), results.result, config, app, results);
        assertEquals(Boolean.TRUE, results.completed);
        // images was cleared above, so this value comes from the completion call.
        assertNotNull(results.images.get("refBackID"));
    }

    @Test
    public void timeoutCloseAndRefusedCardReportTheirIndicators() throws Exception {
        // A plain Activity class is given as the screen, and the SDK answers with a 400- error.
        ValvanoSDK.deployScannerV3(config(false), app, Activity.class, results);
        assertTrue(results.error.startsWith("400-"));

        // the card is taken away once its front is read; the screen times out on the back
        ActivityController<Screen> screen = scan(config(true), card(Type.MyKad));
        // Wait until the front is read and the back requested, then take the card away.
        runUntil(() -> Screen.hooks.contains("startScanBack"));
        RecognizerRunnerView.showDocument(null);
        // Three seconds pass with nothing to read, so the back is never captured.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Cleared so the wait below sees only the timeout's result.
        results.result = null;
        // The timeout reports what was read so far: the front number is present, OCRIDCardBack is
        // false and OCRTimeout is true.
        screen.get().timeout();
        runUntil(() -> results.result != null);
        assertEquals("900101-14-5678", results.result.getString("mDocumentNumber"));
        assertEquals("true", results.indicators.getString("OCRTimeout"));
        assertEquals("true", results.indicators.getString("OCRIDCardFront"));
        assertEquals("false", results.indicators.getString("OCRIDCardBack"));
        // The screen is torn down before the next scan in this test.
        screen.pause().stop().destroy();

        // a passport is refused by the MyKad scan; the user closes the screen
        Screen.hooks.clear();
        results.result = null;
        // A passport under the MyKad config: only the front scan starts, and nothing is read in
        // three seconds.
        screen = scan(config(false), card(Type.PASSPORT));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(List.of("startScanFront"), Screen.hooks);
        screen.get().close();
        runUntil(() -> results.result != null);
        // With no front read, the number field holds "-".
        assertEquals("-", results.result.getString("mDocumentNumber"));
        assertEquals("true", results.indicators.getString("OCRCloseByUser"));
        assertEquals("false", results.indicators.getString("OCRIDCardFront"));
        assertEquals("false", results.indicators.getString("OCRIDNumberFormat"));
    }

    @Test
    public void preChecksHandOverToTheFront() throws Exception {
        // multi-frame: the frames go to the backend, then the front is scanned
        MyKadConfig config = config(false);
        // Multi-frame checks run first: progress is reported in four quarter steps, the frames go
        // to /v2/webservices/id-scanner, and hasScannedFrames is recorded after startScanFront.
        config.setMultiFrameChecks(true);
        ActivityController<Screen> screen = scan(config, card(Type.MyKad));
        runUntil(() -> results.result != null);
        assertEquals(List.of("startScanFrames", "scanningProgress 0.25", "scanningProgress 0.5", "scanningProgress 0.75",
                "scanningProgress 1.0", "startScanFront", "hasScannedFrames", "hasScanFront"), Screen.hooks);
        assertTrue(backend.calls().contains("/v2/webservices/id-scanner"));
        screen.pause().stop().destroy();

        // hologram: the licence grants no hologram check, so the step is passed over
        Screen.hooks.clear();
        results.result = null;
        config = config(false);
        // The hologram step starts and ends without a check, and its indicator reads NA.
        config.setCheckHologram(true);
        scan(config, card(Type.MyKad));
        runUntil(() -> results.result != null);
        assertEquals(List.of("startScanHologram", "startScanFront", "hasScanHologram", "hasScanFront"), Screen.hooks);
        assertEquals("NA", results.indicators.getString("HologramPass"));
    }
}
