/*
 * Drives the two hologram scan flows under Robolectric and reads their outcomes back from the
 * callbacks and the local BackendServer. Each test shows a synthetic MyKad to RecognizerRunnerView
 * and builds a HologramScanner or HologramProcessor whose callback is a recording proxy. It then
 * launches the example screen and pumps the main looper until the recorder or the server shows the
 * expected outcome. Setup starts the server with port argument 0, grants the camera permission and
 * waits for initSDK's status before any test runs; teardown clears the shown card and stops the
 * server. Session IDs live in static PrefsStore fields, which newSession fills before each scanner
 * is built, and tests read the saved record back under the onboarding ID.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.backend.BackendServer;
import com.valvano.example.ExampleHoloScanner;
import com.valvano.example.ExampleHoloScannerV2;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The hologram scans behind the licence: they start what deployHologramScanner and deployHoloScannerV2 start once
 * the licence allows it, with the example app's screens, a MyKad in front of the camera and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HologramScanTest {

    /**
     * The number printed on the synthetic card; tests expect it in the callback result and in the
     * server's id_info, so every document-number check rests on this one value.
     */
    private static final String NUMBER = "900101-14-5678";
    private BackendServer backend;
    /**
     * Host activity that launches the scanner screens; their started intents are taken back from
     * its shadow.
     */
    private Activity app;
    /** The arguments of each callback method called, by its name. */
    private final Map<String, Object[]> results = new ConcurrentHashMap<>();

    /**
     * The order matters: the server must be up before initSDK gets its URL, and the permission and
     * media provider are set before any screen is built. The wait on InitSDKStatus makes every
     * test start with the SDK initialised; the status values themselves are not checked.
     */
    @Before
    public void initSDK() throws Exception {
        backend = BackendServer.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // MediaInfo(200, 0) gives any played media a 200 ms duration and no preparation delay, so
        // a MediaPlayer created by the screens can prepare without a real source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        app = Robolectric.buildActivity(Activity.class).setup().get();
        ValvanoSDK.initSDK("holo-key", backend.url(), app, true, (ok, error) -> results.put("InitSDKStatus", new Object[]{ok, error}));
        Idle.until(() -> results.containsKey("InitSDKStatus"));
    }

    @After
    public void stop() {
        // The shown card is held statically, so it is cleared here to keep it from reaching the
        // next test's scanner.
        RecognizerRunnerView.showDocument(null);
        backend.stop();
    }

    @Test
    public void hologramScannerReportsTheCardOnceTheHologramPasses() {
        // true draws the dark photo patch on the card, the case where the hologram check passes.
        ActivityController<ExampleHoloScanner> screen = startHologramScanner(new MyKadConfig(), true);
        // runUntil moves the looper clock 100 ms per poll so frames keep coming; the callback's
        // arguments land in results under the method's name.
        runUntil(() -> results.containsKey("hologramScanResults"));

        Object[] result = results.get("hologramScanResults");
        assertEquals(NUMBER, ((XCardResult) result[0]).mDocumentNumber);
        assertEquals("ALI BIN ABU", ((XCardResult) result[0]).mFrontName);
        // result[3] is the error text: empty on success, while the failure paths below carry a
        // code prefix such as 4104- or 418-.
        assertEquals("", result[3]);
        // A passing scan finishes its screen on its own, unlike the failing case below, where the
        // test must call finishScanning.
        assertTrue(screen.get().isFinishing());
        // The server keeps records per licence key and onboarding ID; the stored ref_id must equal
        // result[1], the reference the callback handed over.
        Map<String, Object> record = backend.record("holo-key", PrefsStore.onBoardingId);
        assertEquals(result[1], record.get("ref_id"));
        assertEquals(NUMBER, ((Map<?, ?>) record.get("id_info")).get("documentNumber"));
        // The hologram entry points to an uploaded image by ID, and the server must hold bytes
        // under that ID.
        String hologram = (String) ((Map<?, ?>) record.get("hologram")).get("image_reference_id");
        assertNotNull(backend.image(hologram));
    }

    @Test
    public void hologramScannerFailingChecksTakeTheirOwnPaths() {
        // the label check fails: no result, the scanner uploads more frames until the app closes it
        ActivityController<ExampleHoloScanner> screen = startHologramScanner(new MyKadConfig(), false);
        // Two or more calls to /v2/landmark/ show the scanner keeps uploading frames after a
        // failed check instead of stopping.
        runUntil(() -> hologramCalls() >= 2);
        assertNull(results.get("hologramScanResults"));
        // finishScanning(false, ...) is the app's close path; it delivers the partial result with
        // the 4104 message before returning, so results is read without running the looper.
        PrefsStore.hologramScanner.finishScanning(false, screen.get());
        // remove rather than get, so the second scan's wait cannot be satisfied by this old
        // result.
        Object[] result = results.remove("hologramScanResults");
        assertEquals(NUMBER, ((XCardResult) result[0]).mDocumentNumber);
        assertEquals("4104-App side decided to close the scanner for fail reason.", result[3]);
        // The first screen is torn down so only one scanner activity is alive during the second
        // scan.
        screen.pause().stop().destroy();

        // with the material check, the server's tamper status ends the scan and the result is saved
        MyKadConfig config = new MyKadConfig();
        // Only the material check changes and the card is still plain; this time the server's
        // tamper status ends the scan without the app closing it.
        config.setCheckHoloMaterial(true);
        startHologramScanner(config, false);
        runUntil(() -> results.containsKey("hologramScanResults"));
        result = results.get("hologramScanResults");
        assertEquals("418-Scanner report high probability of tampered MyKad being detected.", result[3]);
        // Even the tampered outcome is saved: the record's ref_id matches the reference in
        // result[1].
        assertEquals(result[1], backend.record("holo-key", PrefsStore.onBoardingId).get("ref_id"));
    }

    @Test
    public void holoScannerV2ReportsTheIndicatorsAndTheSavedResult() throws Exception {
        MyKadConfig config = new MyKadConfig();
        // Both hologram checks are on and the card carries the photo patch, so each indicator
        // below reads true while the material check, left off, reads NA.
        config.setCheckHologram(true);
        config.setLabelCheckHoloDetection(true);
        startHoloScannerV2(config, true);
        runUntil(() -> results.containsKey("hologramScanResults"));

        // The V2 callback reports JSON: indicators as strings such as "true", "false" or "NA", and
        // the result with keys such as mDocumentNumber and ReferenceID.
        JSONObject indicators = (JSONObject) results.get("scanIndicatorResults")[0];
        assertEquals("true", indicators.getString("HologramPass"));
        assertEquals("true", indicators.getString("HologramLabelCheck"));
        assertEquals("NA", indicators.getString("HologramMaterial"));
        JSONObject result = (JSONObject) results.get("hologramScanResults")[0];
        assertEquals(NUMBER, result.getString("mDocumentNumber"));
        assertEquals(backend.record("holo-key", PrefsStore.onBoardingId).get("ref_id"), result.getString("ReferenceID"));
        // A passing V2 scan saves its data through this endpoint, which the failing test below
        // expects to stay uncalled.
        assertTrue(backend.calls().contains("/v2/webservices/save-data2-detail"));
    }

    @Test
    public void holoScannerV2FailingLabelCheckEndsWhenTheUserCloses() throws Exception {
        MyKadConfig config = new MyKadConfig();
        config.setLabelCheckHoloDetection(true);
        ActivityController<ExampleHoloScannerV2> screen = startHoloScannerV2(config, false);
        // As in the V1 case, repeated landmark uploads show the failed label check keeps the scan
        // running.
        runUntil(() -> hologramCalls() >= 2);
        assertNull(results.get("hologramScanResults"));
        // The test ends the scan by hand, onCloseByUser and then commitResult; afterwards the
        // indicators report the close and the screen is finishing.
        PrefsStore.hologramProcessor.onCloseByUser();
        PrefsStore.hologramProcessor.commitResult(screen.get());

        JSONObject indicators = (JSONObject) results.get("scanIndicatorResults")[0];
        assertEquals("false", indicators.getString("HologramPass"));
        assertEquals("false", indicators.getString("HologramLabelCheck"));
        assertEquals("true", indicators.getString("HologramCloseByUser"));
        // Nothing was saved, so the result carries an empty ReferenceID.
        assertEquals("", ((JSONObject) results.get("hologramScanResults")[0]).getString("ReferenceID"));
        assertTrue(screen.get().isFinishing());
        assertFalse(backend.calls().contains("/v2/webservices/save-data2-detail"));
    }

    /** What deployHologramScanner does once the licence allows it. */
    private ActivityController<ExampleHoloScanner> startHologramScanner(MyKadConfig config, boolean clear) {
        showCard(clear);
        // The attempt number is the stored local counter plus one; it is written back after the
        // new session and passed to startScanActivity, e.g. a counter of 0 makes this attempt 1.
        int attempt = PrefsStore.getInstance(app).getLocalCounter() + 1;
        // faceMatchEnabled is a static flag, switched off for this flow.
        PrefsStore.faceMatchEnabled = false;
        newSession();
        PrefsStore.getInstance(app).putLocalCounter(attempt);
        PrefsStore.hologramScanner = new HologramScanner(config, recorder(ValvanoScannerCallback.class));
        PrefsStore.hologramScanner.setDebugCallback(ValvanoSDK.debugCallback);
        PrefsStore.hologramScanner.startScanActivity(attempt, app, ExampleHoloScanner.class);
        // startScanActivity launches through the host activity; the intent is taken from its
        // shadow and setup drives the screen through create, start and resume.
        return Robolectric.buildActivity(ExampleHoloScanner.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** What deployHoloScannerV2 does once the licence allows it. */
    private ActivityController<ExampleHoloScannerV2> startHoloScannerV2(MyKadConfig config, boolean clear) {
        showCard(clear);
        newSession();
        PrefsStore.hologramProcessor = new HologramProcessor(config, recorder(ValvanoScannerV2Callback.class));
        PrefsStore.hologramProcessor.setDebugCallback(ValvanoSDK.debugCallback);
        // On this path the test starts ExampleHoloScannerV2 itself with a plain intent, and no
        // attempt counter is read or written.
        app.startActivity(new Intent(app, ExampleHoloScannerV2.class));
        return Robolectric.buildActivity(ExampleHoloScannerV2.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * The onboarding ID is made only when none is set, so repeated scans in one test share it and
     * the backend record stays under one key; the token is renewed each time. Both are an MD5 in
     * base64 of 12 random alphanumerics plus the UTC time, with backslashes and slashes removed.
     */
    private static void newSession() {
        if (PrefsStore.onBoardingId.isEmpty()) {
            PrefsStore.onBoardingId = ReaderHelper.md5Base64(ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date()))
                    .replace("\\", "").replace("/", "");
        }
        PrefsStore.tokenCache = ReaderHelper.md5Base64(ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date()))
                .replace("\\", "").replace("/", "");
    }

    /** A MyKad whose picture has a dark photo on it (a clear hologram) or is plain (the ghost check fails). */
    private static void showCard(boolean clear) {
        // The card image is 856 by 540 pixels with a pale blue fill.
        RecognizerRunnerView.Document card = new RecognizerRunnerView.Document(Country.MALAYSIA, Type.MyKad);
        card.front.image = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        card.front.image.eraseColor(Color.rgb(200, 220, 255));
        // When clear, a dark 260 by 320 patch is drawn at (40, 140) as the card's photo.
        if (clear) {
            Bitmap photo = Bitmap.createBitmap(260, 320, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(40, 50, 90));
            new Canvas(card.front.image).drawBitmap(photo, 40, 140, null);
        }
        // The recognizer returns these fields; FullName is what the result reports as mFrontName.
        card.front.fields.put("DocumentNumber", NUMBER);
        card.front.fields.put("FullName", "ALI BIN ABU");
        // RecognizerRunnerView holds the card statically, so every scanner started afterwards sees
        // it until stop() clears it.
        RecognizerRunnerView.showDocument(card);
    }

    /**
     * Builds a dynamic proxy for the callback interface: each call stores its argument array under
     * the method name, overwriting an earlier call of that name, and returns null.
     */
    private <T> T recorder(Class<T> callback) {
        return callback.cast(Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (proxy, method, args) -> {
            results.put(method.getName(), args);
            return null;
        }));
    }

    /**
     * Counts the server calls whose path starts with /v2/landmark/, the frame uploads the failing
     * tests wait on.
     */
    private long hologramCalls() {
        List<String> calls = backend.calls();
        return calls.stream().filter(path -> path.startsWith("/v2/landmark/")).count();
    }

    /** Runs the main looper with the clock going, so the camera takes frames. */
    private static void runUntil(BooleanSupplier condition) {
        Idle.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
