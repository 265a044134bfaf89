/*
 * Runs deployScannerV2 with a MyKad config on CameraOCRActivityV2, turning the hologram and
 * multi-frame checks on or off per test. setUp initialises the SDK against a BackendServer, grants
 * the camera, gives every media source a 1000 ms MediaInfo and collects the messages the plugin's
 * mScannerAppCallback receives. Each callback method call is recorded by name through a dynamic
 * proxy. run() is the pump: it builds each newly started screen, destroys one that is finishing
 * and advances the main looper in 100 ms steps until the condition holds. Tests then check the
 * recorded arguments, screen texts and the endpoints the backend saw.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.backend.BackendServer;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import dratetor.CameraOCRActivityV2;
import dratetor.CordovaValvanoSDK;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Scan V2 on the plugin's screen, from deployScannerV2, with a card before the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class ScannerV2ProcessorTest {

    private BackendServer backend;
    private Activity app;
    /**
     * Replaced whenever run finds a newly started screen, so it always points at the latest one.
     */
    private ActivityController<CameraOCRActivityV2> screen;
    /**
     * Keeps the arguments of the last call per method name; a repeated call overwrites the earlier
     * one.
     */
    private final Map<String, Object[]> called = Collections.synchronizedMap(new HashMap<>());
    /**
     * Messages passed to the plugin's mScannerAppCallback, which the failure paths use instead of
     * the callback.
     */
    private final List<String> screenResults = new ArrayList<>();
    /**
     * Object methods such as equals, hashCode and toString go to the test instance, so they are
     * never recorded. Every other call is stored by name and returns null, which suits only void
     * methods.
     */
    private final ValvanoScannerCallback callback = (ValvanoScannerCallback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{ValvanoScannerCallback.class}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    // Inside the lambda, this is the test instance, not the proxy.
                    return method.invoke(this, args);
                }
                called.put(method.getName(), args);
                return null;
            });

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // One provider answers every data source, so no raw resource needs its own registration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] initialised = {false};
        // faceMatch is on for every test in this class.
        ValvanoSDK.initSDK("scan-key", backend.url(), app, true, (ok, error) -> initialised[0] = true);
        Idle.until(() -> initialised[0]);
        CordovaValvanoSDK.ICCardString = app.getResources().getIdentifier("mykad", "string", app.getPackageName());
        CordovaValvanoSDK.mScannerAppCallback = screenResults::add;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void myKadGoesThroughHologramFrontAndBackAndIsCompleted() {
        // the frames step belongs with no hologram check: once the hologram step is over, restartScanner ends both
        deploy(myKad(), true, true);
        run(() -> ShadowDialog.getLatestDialog() != null);
        proceed();
        run(() -> called.containsKey("scanResults"));

        // The recorded scanResults arguments are the card, reference, onboarding id and error, in
        // that order.
        Object[] results = called.get("scanResults");
        XCardResult card = (XCardResult) results[0];
        // An empty error marks success.
        assertEquals("", results[3]);
        assertEquals("900101-14-5678", card.mDocumentNumber);
        // The back number keeps its dashes here because this card's back field is written with
        // them.
        assertEquals("ALI BIN ABU", card.mFrontName);
        assertEquals("900101-14-5678", card.mBackDocumentNumber);
        assertEquals("1990-01-01", card.mDateOfBirth);
        assertEquals("Both sides are captured.", text("ocr_camera_text_instructions"));
        // The multi-frame step never reaches the backend in this run.
        assertFalse(backend.calls().contains("/v2/webservices/id-scanner"));
        // Five image saves are expected in this run.
        assertEquals(5, Collections.frequency(backend.calls(), "/v2/image/save"));
        assertTrue(backend.calls().contains("/v2/webservices/confirmation"));
        // The first argument of the last scanMetaResults call is the scan data whose references
        // point at the saved images.
        JSONObject scanData = (JSONObject) called.get("scanMetaResults")[0];
        assertTrue(backend.image(scanData.optString("refFrontID")).length > 0);

        // completeScanDeploymentV2 is called by hand with the onboarding id from scanResults, and
        // it reports success through scanCompleteDeployment.
        ValvanoSDK.completeScanDeploymentV2((String) results[2], scanData, card, new MyKadConfig(), app, callback);
        assertEquals(true, called.get("scanCompleteDeployment")[0]);
        // Completing the deployment clears the stored onboarding id to an empty string.
        assertEquals("", PrefsStore.onBoardingId);
        // Success sends nothing through the plugin's screen callback.
        assertTrue(screenResults.isEmpty());
    }

    @Test
    public void framesStepUploadsTheFramesWithItsProgressBeforeTheFront() {
        // Frames without the hologram check, so the frames step runs before the front prompt
        // appears.
        deploy(myKad(), false, true);
        run(() -> text("ocr_camera_text_instructions").startsWith("Please scan the front"));
        assertTrue(backend.calls().contains("/v2/webservices/id-scanner"));
        // By the time the front is requested, the frames step has shown full progress in both the
        // bar and its text.
        assertEquals(100, ((ProgressBar) screen.get().findViewById(id("ocr_camera_progress_bar"))).getProgress());
        assertEquals("100% complete", text("ocr_camera_hologram_progress_text"));
        // No image has been saved yet, because the frames come before the front.
        assertFalse(backend.calls().contains("/v2/image/save"));
    }

    @Test
    public void refusedCardTimesOutOnTheHologramStep() {
        // A passport-type document that shows a MyKad picture is not accepted under MyKadConfig,
        // so the hologram step runs until it times out.
        RecognizerRunnerView.Document passport = new RecognizerRunnerView.Document(Country.MALAYSIA, Type.PASSPORT);
        passport.front.image = myKad().front.image;
        deploy(passport, true, false);
        run(() -> ShadowDialog.getLatestDialog() != null);
        proceed();
        run(() -> !screenResults.isEmpty());
        assertEquals("Scanning timed out. Please try again.", screenResults.get(0));
        assertTrue(screen.get().isFinishing());
        // A timeout reports only through the screen callback; no scanner callback method is
        // called.
        assertTrue(called.isEmpty());
    }

    @Test
    public void closedScreenEndsTheScanWithoutResults() {
        deploy(myKad(), true, false);
        run(() -> ShadowDialog.getLatestDialog() != null);
        proceed();
        // Pressing the screen's back button ends the scan.
        screen.get().findViewById(id("ocr_camera_back_button")).performClick();
        // run destroys the screen once it is finishing, which is what ends this wait.
        run(() -> screen.get().isDestroyed());
        assertEquals(Collections.singletonList("The scanner was closed by the user."), screenResults);
        assertTrue(called.isEmpty());
    }

    private static RecognizerRunnerView.Document myKad() {
        RecognizerRunnerView.Document card = new RecognizerRunnerView.Document(Country.MALAYSIA, Type.MyKad);
        card.front.fields.put("DocumentNumber", "900101-14-5678");
        card.front.fields.put("FullName", "ALI BIN ABU");
        card.front.fields.put("Address", "NO 1 JALAN SATU\n50000 KUALA LUMPUR\nWILAYAH PERSEKUTUAN");
        card.front.fields.put("Sex", "LELAKI");
        card.back.fields.put("DocumentOptionalAdditionalNumber", "900101-14-5678");
        card.front.image = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        card.front.image.eraseColor(0xffc8dcff);
        // A single bitmap serves as front, back and face.
        card.back.image = card.front.image;
        card.face = card.front.image;
        return card;
    }

    /**
     * Scanning of both sides and the default config are always on; the document is shown before
     * deploying so the recognizer has it as soon as the screen opens.
     */
    private void deploy(RecognizerRunnerView.Document document, boolean hologram, boolean frames) {
        MyKadConfig config = new MyKadConfig();
        config.setScanDefaultConfig(true);
        config.setScanFrontBack(true);
        config.setCheckHologram(hologram);
        config.setMultiFrameChecks(frames);
        RecognizerRunnerView.showDocument(document);
        ValvanoSDK.deployScannerV2(config, app, CameraOCRActivityV2.class, callback);
    }

    /** The user reads the hologram instructions and proceeds. */
    private void proceed() {
        ShadowDialog.getLatestDialog().findViewById(id("instruction_proceed_button")).performClick();
    }

    /** Opens the started screen, closes it once finished, and lets the device's time run until the condition holds. */
    private void run(BooleanSupplier condition) {
        // The wait is capped at 60 s of wall time.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // getNextStartedActivity consumes the intent, so each started screen is built once; a
            // restarted scan starts a new screen and replaces the controller.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                screen = Robolectric.buildActivity(CameraOCRActivityV2.class, started).setup();
            }
            // The isDestroyed check keeps a finished screen from being destroyed twice on later
            // passes.
            if (screen != null && screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
            // Device time moves 100 ms per pass, no matter how much wall time has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // run declares no checked exceptions, so an interrupt fails the test instead.
                throw new AssertionError(e);
            }
        }
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private String text(String name) {
        // Before any screen is built, every text reads as empty.
        return screen == null ? "" : ((TextView) screen.get().findViewById(id(name))).getText().toString();
    }
}
