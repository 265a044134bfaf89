/*
 * Robolectric tests of the face-match screen against a local BackendServer. Setup initialises the
 * SDK. startBehindTheGate draws a synthetic face, uploads a crop of it as the reference, sets the
 * PrefsStore statics and grants the camera. show then feeds one detector result and one camera
 * frame per 100 ms. Callback output is collected in results as strings and checked against the
 * backend's stored record and call log. Each test must call startBehindTheGate, because
 * closeScreen tears down the screen it builds.
 */
package com.valvano.reader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.valvano.backend.BackendServer;
import com.valvano.device.ShadowFaceDetector;
import com.valvano.device.ShadowHardwareCamera;
import com.valvano.example.ExampleFaceMatchActivity;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Idle;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;

import java.lang.ref.WeakReference;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class XFaceMatchActivityTest {

    /**
     * The drawn face as fractions of the 480x640 scene: 120/480 = 0.25, 360/480 = 0.75, 128/640 =
     * 0.2 and 352/640 = 0.55.
     */
    private static final RectF BOX = new RectF(0.25f, 0.2f, 0.75f, 0.55f);
    private final List<String> results = new ArrayList<>();
    private BackendServer backend;
    private Activity app;
    private Bitmap scene;
    private String reference;
    private ActivityController<ExampleFaceMatchActivity> screen;

    @Before
    public void initSDK() throws Exception {
        // Real draw traversals let the screen's views actually draw. The flag is static, so
        // closeScreen turns it back off.
        ShadowView.setUseRealDrawTraversals(true);
        backend = BackendServer.start(0);
        app = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda flag the answer, and Idle.until blocks until the SDK
        // calls back.
        boolean[] answered = {false};
        ValvanoSDK.initSDK("test-key", backend.url(), app, true, (ok, error) -> answered[0] = true);
        Idle.until(() -> answered[0]);
    }

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
        backend.stop();
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void aFaceThatBlinksThenSmilesIsMatchedWithTheReference() {
        ExampleFaceMatchActivity faceMatch = startBehindTheGate();
        // Open, closed, open makes one blink.
        show(0.9f, 0);
        show(0.1f, 0);
        show(0.9f, 0);
        // The smile frame is held back until the first meta result has arrived and the dialog is
        // gone.
        Idle.until(() -> results.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        // The smile then completes the check, which brings a second meta result and the match
        // result.
        show(0.9f, 0.95f);
        Idle.until(() -> results.size() == 3);

        // The backend keeps its record under the licence key and the face-match token.
        Map<?, ?> match = (Map<?, ?>) backend.record("test-key", "onboarding-1").get("face_match");
        assertEquals(reference, match.get("image_ref_1"));
        assertTrue(results.get(0).startsWith("meta 200x189 "));
        // The second selfie's reference is the one the backend stored as image_ref_2.
        assertEquals("meta 200x189 " + match.get("image_ref_2"), results.get(1));
        assertEquals("match true " + match.get("confidence") + " ", results.get(2));
        assertTrue(faceMatch.isFinishing());
    }

    @Test
    public void aFaceThatNeverBlinksEndsByTheTimer() {
        ExampleFaceMatchActivity faceMatch = startBehindTheGate();
        // Smiling frames with the eyes always open never make a blink.
        for (int i = 0; i < 5; i++) {
            show(0.9f, 0.95f);
        }
        // Six seconds lets the screen's timer run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(View.INVISIBLE, faceMatch.findViewById(R.id.face_match_countdown_text).getVisibility());
        assertEquals(List.of(), results);
        // The single save is the reference upload, so no selfie was sent.
        assertEquals(1, backend.calls().stream().filter(call -> call.endsWith("/image/save")).count());
    }

    /** Uploads the reference face, as a scan does, and starts what deployFaceMatch starts once the licence grants it. */
    private ExampleFaceMatchActivity startBehindTheGate() {
        // A background, a 240x224 skin-coloured face, two eye bars and a mouth bar.
        scene = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.rgb(90, 110, 140));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawRect(120, 128, 360, 352, paint);
        paint.setColor(Color.BLACK);
        canvas.drawRect(160, 190, 210, 210, paint);
        canvas.drawRect(270, 190, 320, 210, paint);
        canvas.drawRect(190, 300, 290, 320, paint);
        // the ID photo: the same face with a margin, as a scan crops it
        Bitmap face = Bitmap.createBitmap(scene, 104, 112, 272, 256);
        ValvanoSDK.uploadDebugImage("onboarding-1", face, app, (ref, error) -> reference = ref);
        // The upload answers asynchronously, so the intent is built only once the reference
        // exists.
        Idle.until(() -> reference != null);

        // These statics are set before the activity is built.
        PrefsStore.activityRef = new WeakReference<>(app);
        PrefsStore.faceMatchToken = "onboarding-1";
        PrefsStore.faceCallback = new ValvanoFaceCallback() {
            @Override
            public void faceMatchResult(boolean matched, double score, String error) {
                results.add("match " + matched + " " + score + " " + error);
            }

            @Override
            public void faceMatchMetaResult(Bitmap selfie, String ref) {
                results.add("meta " + selfie.getWidth() + "x" + selfie.getHeight() + " " + ref);
            }
        };
        Intent intent = new Intent(app, ExampleFaceMatchActivity.class).putExtra("image_ref", reference)
                .putExtra("allowed_access", true).putExtra("face_match_attempt", 1).putExtra("ScanningCounter", 0);
        screen = Robolectric.buildActivity(ExampleFaceMatchActivity.class, intent).setup();
        // the screen asks for the camera and the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        shadowOf(app.getApplication()).grantPermissions(asked.requestedPermissions);
        // Pausing and resuming around the result mimics the permission dialog covering the screen.
        // A new int array holds zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // reads as granted.
        screen.pause();
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        screen.resume();
        return screen.get();
    }

    /** One preview frame of the face, its eyes open and its smile as given, 100 ms after the last. */
    private void show(float eyesOpen, float smiling) {
        // Both eyes get the same openness.
        ShadowFaceDetector.show(BOX, eyesOpen, eyesOpen, smiling);
        ShadowHardwareCamera.show(scene);
        // the display draws the screen at its next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
