/*
 * Drives one MyKad scan and several passport scans through ScannerProcessor.launchScanner on a
 * real screen under Robolectric. RecognizerRunnerView.showDocument supplies the document the
 * recognizer sees, and a BackendServer answers the SDK's calls. Each test initialises the SDK,
 * then launch bumps the stored attempt counter, puts a new processor into
 * PrefsStore.scannerProcessor and builds the activity that launchScanner started. run then
 * advances the main looper until the shared callback has set error. The callback copies what it
 * receives into fields for the asserts, and type() maps scanData references back to the image
 * records the backend holds.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.backend.BackendServer;
import com.valvano.device.ShadowHardwareCamera;
import com.valvano.example.ExampleDirectScanner;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.XCardResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import dratetor.CameraOCRActivity;
import dratetor.CordovaValvanoSDK;

/**
 * The main ID scan behind the licence: what ValvanoSDK.startScanner starts (the processor's launch with the attempt
 * number, the app's activity and the screen class) on the plugin's CameraOCRActivity, with the document handed to the
 * BlinkID stand-in, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerProcessorTest {
    /**
     * Both are set by init, which every test reaches either directly or through launch, so stop()
     * can always shut the backend.
     */
    private BackendServer backend;
    private Activity app;
    private XCardResult result;
    /**
     * The callback writes these, and error doubles as the completion signal: every test waits for
     * it to become non-null, and an empty string means the scan succeeded.
     */
    private String referenceID, onBoardingID, error, appResult;
    /**
     * Holds front, back and face in that order, and stays null when the seven-argument
     * scanMetaResults never fires.
     */
    private Bitmap[] images;
    private JSONObject imageResults;

    /**
     * Only scanResults, the seven-argument scanMetaResults and scanImageResults record anything;
     * every other method is a no-op, so those outcomes are not checked here.
     */
    private final ValvanoScannerCallback callback = new ValvanoScannerCallback() {
        public void scanResults(XCardResult r, String ref, String onBoarding, String err) {
            result = r;
            referenceID = ref;
            onBoardingID = onBoarding;
            error = err;
        }

        public void scanMetaResults(Bitmap front, String frontRef, Bitmap back, String backRef, Bitmap face, String faceRef, String err) {
            images = new Bitmap[]{front, back, face};
        }

        public void scanMetaResults(JSONObject resultSet) {
        }

        public void scanLandmarkInformation(JSONObject landmarkResults) {
        }

        public void scanCompleteDeployment(boolean isSuccess, String err) {
        }

        public void scanSimilarityResults(boolean name, boolean ic, boolean icSimilar) {
        }

        public void scanImageResults(JSONObject results) {
            imageResults = results;
        }

        public void hologramScanResults(XCardResult r, String ref, String onBoarding, String err) {
        }
    };

    @Test
    public void myKadGoesThroughTheHologramFontSizeFrontAndBackStepsToItsMappedResult() throws Exception {
        MyKadConfig config = new MyKadConfig();
        config.setScanDefaultConfig(true);
        config.setCheckLandmark(true);
        config.setCheckHologram(true);
        config.setCheckFontSize(true);
        // Passing true makes launch initialise the SDK first, and the returned screen is the
        // CameraOCRActivity that launchScanner started.
        CameraOCRActivity screen = (CameraOCRActivity) launch(config, myKad(), CameraOCRActivity.class, true);
        // the user reads the hologram instruction, then proceeds
        ShadowDialog.getLatestDialog().findViewById(id("instruction_proceed_button")).performClick();
        // Nothing finishes until the proceed click above, because the hologram step waits on that
        // dialog.
        run(() -> error != null);

        assertEquals("", error);
        assertEquals("900101-14-5678", result.mDocumentNumber);
        assertEquals("SITI BINTI AHMAD", result.mFrontName);
        // The back number has no dashes because it comes from the back side's
        // DocumentOptionalAdditionalNumber field, not from the front's DocumentNumber.
        assertEquals("900101145678", result.mBackDocumentNumber);
        assertEquals("onboarding-1", onBoardingID);
        // The reference handed to the callback is the same one the processor keeps in the static
        // PrefsStore.referenceId, and the backend holds a record under it.
        assertEquals(PrefsStore.referenceId, referenceID);
        assertNotNull(backend.record("test-key", referenceID));
        // front, back and face, each as the backend stored it
        assertEquals(List.of(400, 420, 200), List.of(images[0].getWidth(), images[1].getWidth(), images[2].getWidth()));
        assertEquals(List.of(1, 2, 3), List.of(type("refFrontID"), type("refBackID"), type("refFace")));
        assertTrue(backend.calls().contains("/v2/webservices/save-data"));
        // A successful scan also finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passportIsReadFromItsMachineReadableZoneOnOneSide() throws Exception {
        // A default PassportConfig is enough for a passport, and passport() sets no fields, so
        // every value asserted below comes from the mrz text.
        launch(new PassportConfig(), passport(), CameraOCRActivity.class, true);
        run(() -> error != null);

        assertEquals("", error);
        assertEquals("A12345678", result.mDocumentNumber);
        assertEquals("AHMAD SITI", result.mFrontName);
        assertEquals("1990-01-01", result.mDateOfBirth);
        // A passport has only one side, so the back slot of the metadata callback is null.
        assertNull(images[1]);
        assertEquals(12, type("refFrontID"));
    }

    @Test
    public void previewOcrEndsWithTheImagesInsteadOfSubmittingTheScan() throws Exception {
        // init is called here and launch gets false, so setPreviewOCR lands between initialising
        // and launching instead of before a second init.
        init(true);
        ValvanoSDK.setPreviewOCR(true);
        launch(new PassportConfig(), passport(), CameraOCRActivity.class, false);
        run(() -> error != null);

        assertEquals("", error);
        assertNotNull(imageResults.opt("idFrontImage"));
        // Preview mode reports through scanImageResults only, so the seven-argument
        // scanMetaResults never sets images.
        assertNull(images);
    }

    @Test
    public void frontUploadErrorEndsTheScanWith306() throws Exception {
        init(false);
        // Replacing the stored token makes the backend refuse the front image upload.
        PrefsStore.getInstance(app).putString2("valvano_local_token", "expired");
        launch(new PassportConfig(), passport(), CameraOCRActivity.class, false);
        run(() -> error != null);

        assertTrue(error, error.startsWith("306-Unable to upload Front ID Image"));
        // The OCR result still reaches the callback alongside the error, but save-data is never
        // called.
        assertEquals("A12345678", result.mDocumentNumber);
        assertFalse(backend.calls().contains("/v2/webservices/save-data"));
    }

    @Test
    public void directScannerReadsTheCameraPreview() throws Exception {
        // The direct scanner reads frames from the camera preview, so the passport's front image
        // is put there as well as in front of the recognizer.
        ShadowHardwareCamera.show(passport().front.image);
        launch(new PassportConfig(), passport(), ExampleDirectScanner.class, true);
        run(() -> error != null);

        assertEquals("", error);
        assertEquals("A12345678", result.mDocumentNumber);
        // This scan stores its front under refUncropFrontID rather than refFrontID.
        assertEquals(15, type("refUncropFrontID"));
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * faceMatch goes straight through to initSDK; init(false) is used only by the upload-error
     * test.
     */
    private void init(boolean faceMatch) throws Exception {
        backend = BackendServer.start(0);
        app = Robolectric.buildActivity(Activity.class).setup().get();
        // The camera permission is granted so the scan screens can open the camera without a
        // permission prompt.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Each raw resource is registered with ShadowMediaPlayer as a 1000 ms clip with no
        // preparation delay, so sounds the screens play can be prepared under Robolectric.
        for (Field raw : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // A one-element array because the lambda cannot assign a local variable.
        boolean[] ended = {false};
        ValvanoSDK.initSDK("test-key", backend.url(), app, faceMatch, (ok, err) -> ended[0] = true);
        Idle.until(() -> ended[0]);
    }

    /**
     * Puts the card in front of the camera and starts what startScanner starts once the licence lets it through, with
     * the screen's ids and callback set as the plugin sets them; answers the screen.
     */
    private Activity launch(CardConfig config, RecognizerRunnerView.Document card, Class<? extends Activity> screen, boolean init) throws Exception {
        // Tests that must change SDK state between initialising and launching call init themselves
        // and pass false.
        if (init) {
            init(true);
        }
        RecognizerRunnerView.showDocument(card);
        // The plugin's ICCardString is set to the resource id of the "mykad" string, as the plugin
        // would set it.
        CordovaValvanoSDK.ICCardString = app.getResources().getIdentifier("mykad", "string", app.getPackageName());
        CordovaValvanoSDK.mScannerAppCallback = r -> appResult = r;
        ValvanoSDK.setOnBoardingID("onboarding-1");
        // The attempt number is the stored counter plus one, and it is saved before launching: a
        // counter of 0 gives attempt 1, and a second launch in the same store would give 2.
        int attempt = PrefsStore.getInstance(app).getLocalCounter() + 1;
        PrefsStore.getInstance(app).putLocalCounter(attempt);
        // The processor is kept in the static PrefsStore.scannerProcessor, where type() later
        // reads its scanData.
        PrefsStore.scannerProcessor = new ScannerProcessor(config, callback);
        PrefsStore.scannerProcessor.launchScanner(attempt, app, screen);
        // Under Robolectric, launchScanner only records the intent; building an activity from that
        // intent is what creates and resumes the screen, and getNextStartedActivity consumes the
        // intent.
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper, its clock following the wall clock, until the condition holds. */
    static void run(BooleanSupplier condition) throws InterruptedException {
        // The wait is capped at 20 s of wall time, after which the assert fails with "timed out".
        long deadline = System.currentTimeMillis() + 20_000;
        // Each pass moves the looper clock by the wall time since the previous pass, so delayed
        // messages fire at about real pace while background work proceeds. The first pass idles
        // for 0 ms and only runs what is already due; a later pass that follows 7 ms of wall time
        // idles for 7 ms.
        for (long now = System.currentTimeMillis(), then = now; !condition.getAsBoolean(); then = now, now = System.currentTimeMillis()) {
            assertTrue("timed out", now < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - then));
            // The short sleep gives other threads time to post their results before the condition
            // is checked again.
            Thread.sleep(5);
        }
    }

    /** The type under which the backend holds the image of that scanData reference. */
    private int type(String key) {
        // optString gives "" for a missing key, and the method returns -1 when no stored image
        // carries the reference.
        String ref = PrefsStore.scannerProcessor.scanData.optString(key);
        // Images are looked up under the onboarding id that launch sets.
        for (Object image : (List<?>) backend.record("test-key", "onboarding-1").get("images")) {
            if (ref.equals(((Map<?, ?>) image).get("image_reference_id"))) {
                // The number is read through Number because the parsed JSON type of the value is
                // not fixed to Integer.
                return ((Number) ((Map<?, ?>) image).get("type")).intValue();
            }
        }
        return -1;
    }

    private int id(String name) {
        // getIdentifier returns 0 when no view id has that name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Front, back and face get different sizes and colours so their stored copies can be told
     * apart by width.
     */
    public static RecognizerRunnerView.Document myKad() {
        RecognizerRunnerView.Document card = new RecognizerRunnerView.Document(Country.MALAYSIA, Type.MyKad);
        card.front.image = picture(400, 250, Color.CYAN);
        card.front.fields.put("DocumentNumber", "900101-14-5678");
        card.front.fields.put("FullName", "SITI BINTI AHMAD");
        card.front.fields.put("Address", "12 JALAN MERDEKA\n50000 KUALA LUMPUR\nWILAYAH PERSEKUTUAN");
        card.back.image = picture(420, 260, Color.YELLOW);
        card.back.fields.put("DocumentOptionalAdditionalNumber", "900101145678");
        card.face = picture(200, 260, Color.MAGENTA);
        return card;
    }

    /**
     * Only the mrz text carries data; there are no parsed fields and no back image.
     */
    static RecognizerRunnerView.Document passport() {
        RecognizerRunnerView.Document passport = new RecognizerRunnerView.Document(Country.MALAYSIA, Type.PASSPORT);
        passport.front.image = picture(440, 300, Color.GREEN);
        passport.front.mrz = "P<MYSAHMAD<<SITI<<<<<<<<<<<<<<<<<<<<<<<<<<<<\nA123456789MYS9001014F3001015<<<<<<<<<<<<<<<<";
        passport.face = picture(200, 260, Color.MAGENTA);
        return passport;
    }

    private static Bitmap picture(int width, int height, int colour) {
        // A plain ARGB_8888 bitmap filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }
}
