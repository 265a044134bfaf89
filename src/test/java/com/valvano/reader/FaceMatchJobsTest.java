/*
 * Tests the face match calls against a local backend after a real licence initialisation. start
 * initialises the SDK with face match on, waits for its answer and clears events. upload stores a
 * small face image through uploadDebugImage and returns its reference, which the tests then match
 * or commit against. Every callback answer is logged as text in events. The backend's call list
 * and stored records confirm what reached the server.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.valvano.backend.BackendServer;
import com.valvano.reader.Callback.ValvanoFaceCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** processFaceMatch(2) behind the licence check, commitFaceMatch and commitGhostMatch against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FaceMatchJobsTest {

    private BackendServer backend;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initSDK(true);
    }

    /**
     * Waits for the init callback and then empties events, so later asserts see only the call
     * under test. Running it again with false switches face match off for one test.
     */
    private void initSDK(boolean faceMatch) {
        ValvanoSDK.initSDK("face-key", backend.url(), activity, faceMatch, (ok, error) -> events.add("init " + error));
        Idle.until(() -> !events.isEmpty());
        events.clear();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private ValvanoFaceCallback faceCallback() {
        return new ValvanoFaceCallback() {
            public void faceMatchResult(boolean isMatched, double percentage, String errorMessage) {
                events.add("result " + isMatched + " " + percentage + " " + errorMessage);
            }

            public void faceMatchMetaResult(Bitmap outputBitmap, String outputRef) {
                events.add("meta " + outputBitmap.getWidth() + " " + outputRef);
            }
        };
    }

    private String upload(String onBoardingID, int colour) {
        // Builds a white 64x64 image with one pixel set to the given colour. The selfie below is
        // built the same way, so the two images are identical.
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.WHITE);
        face.setPixel(10, 10, colour);
        List<String> refs = new ArrayList<>();
        ValvanoSDK.uploadDebugImage(onBoardingID, face, activity, (ref, error) -> refs.add(ref));
        Idle.until(() -> !refs.isEmpty());
        return refs.get(0);
    }

    @Test
    public void processFaceMatchAnswersFromBehindTheLicenceCheck() throws Exception {
        String reference = upload("ob-1", Color.BLACK);
        Bitmap selfie = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        selfie.eraseColor(Color.WHITE);
        selfie.setPixel(10, 10, Color.BLACK);
        ValvanoSDK.processFaceMatch(activity, "ob-1", reference, selfie, faceCallback());
        ValvanoSDK.processFaceMatch2(activity, "ob-1", reference, selfie, faceCallback());
        // Both calls answer without any idling. The second, from processFaceMatch2, is refused
        // with 401 because the licence check does not pass.
        assertEquals(2, events.size());
        assertTrue(events.get(1).startsWith("result false 0.0 401-No Access Granted to Face Match Feature."));
        events.clear();

        // what processFaceMatch2 runs once its licence check passes
        PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? "ob-1" : PrefsStore.faceMatchToken;
        // The private static uploadSelfieForMatch is reached by reflection with null as the
        // receiver, and its boolean argument is passed as true.
        Method upload = ValvanoSDK.class.getDeclaredMethod("uploadSelfieForMatch", Activity.class, String.class, Bitmap.class, boolean.class, ValvanoFaceCallback.class);
        upload.setAccessible(true);
        upload.invoke(null, activity, reference, selfie, true, faceCallback());
        Idle.until(() -> events.size() == 2);
        assertTrue(backend.calls().contains("/v2/webservices/face-match2"));
        // The meta report comes first, with the 64-pixel output width and a word-character
        // reference. The result follows, and identical images score 100.0.
        assertTrue(events.get(0).matches("meta 64 \\w+"));
        assertEquals("result true 100.0 ", events.get(1));
    }

    @Test
    public void commitFaceMatchSavesTheCallersResultWithBothImages() {
        String reference = upload("ob-2", Color.BLACK);
        ValvanoSDK.commitFaceMatch(activity, "ob-2", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), reference, true, 87.5, faceCallback());
        Idle.until(() -> !events.isEmpty());
        assertEquals("result true 87.5 ", events.get(0));
        // The saved face_result holds the caller's verdict and confidence, the given reference as
        // image_ref_1, and a separate reference for the 32x32 image as image_ref_2.
        Map<?, ?> saved = (Map<?, ?>) backend.record("face-key", "ob-2").get("face_result");
        assertEquals(true, saved.get("face_identical"));
        assertEquals(87.5, ((Number) saved.get("face_confidence")).doubleValue(), 0);
        assertEquals(reference, saved.get("image_ref_1"));
        assertFalse(saved.get("image_ref_2").equals(reference));
    }

    @Test
    public void commitFaceMatchCommitsNothingWhenInitSDKAskedForNoFaceMatch() {
        initSDK(false);
        String reference = upload("ob-4", Color.BLACK);
        ValvanoSDK.commitFaceMatch(activity, "ob-4", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), reference, false, 12.5, faceCallback());
        Idle.until(() -> !events.isEmpty());
        // With face match off the callback still echoes the caller's verdict and confidence, but
        // no save-face call reaches the backend.
        assertEquals("result false 12.5 ", events.get(0));
        assertFalse(backend.calls().contains("/v2/webservices/save-face"));
    }

    @Test
    public void commitGhostMatchReportsTheLandmarkOfTheCommittedRecord() {
        upload("ob-3", Color.BLACK);
        ValvanoSDK.setOnBoardingID("ob-3");
        ValvanoSDK.commitGhostMatch(activity, "ob-3", false, 42.0, (landmarks, error) -> events.add(landmarks + " " + error));
        Idle.until(() -> !events.isEmpty());
        // The landmarks JSON must contain landmark_checked set to 1, and the empty error leaves a
        // trailing space.
        assertTrue(events.get(0), events.get(0).matches("\\{.*\"landmark_checked\":1.*} "));
        assertEquals(42.0, ((Number) ((Map<?, ?>) backend.record("face-key", "ob-3").get("ghost_result")).get("face_confidence")).doubleValue(), 0);

        // a commit the server refuses: no record is held for this reference
        events.clear();
        ValvanoSDK.commitGhostMatch(activity, "unknown", true, 1.0, (landmarks, error) -> events.add(landmarks + " " + error));
        Idle.until(() -> !events.isEmpty());
        // An unknown ID gets null landmarks and code 315, with the server's 501 message on the
        // line below.
        assertEquals("null 315-Unable to commit Face Match Result to Server.\n501-Fail Response by Server. Refer to Debug Logs.", events.get(0));
    }
}
