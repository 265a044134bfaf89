/*
 * Robolectric tests of FaceRecordActivity against a local BackendServer. Setup initialises the
 * SDK, sets the PrefsStore token and a callback that writes each result into results, and builds
 * the activity without running its lifecycle, so each test chooses how far to drive it. record
 * feeds a clip to ShadowVideoRecording, taps the record button, and waits three seconds plus the
 * meta and result callbacks. The backend's stored liveness record is then checked against what the
 * callback reported.
 */
package com.valvano.reader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.valvano.backend.BackendServer;
import com.valvano.device.ShadowVideoRecording;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Idle;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.ValvanoSDK;

import dratetor.FaceRecordActivity;

import java.io.File;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XFaceRecordActivityTest {

    private final List<String> results = new ArrayList<>();
    private BackendServer backend;
    private ActivityController<FaceRecordActivity> controller;
    private FaceRecordActivity screen;

    @Before
    public void openTheScreen() throws Exception {
        backend = BackendServer.start(0);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-element array lets the init callback flag completion for Idle.until.
        boolean[] answered = {false};
        ValvanoSDK.initSDK("test-key", backend.url(), app, true, (ok, error) -> answered[0] = true);
        Idle.until(() -> answered[0]);
        // what deployFaceRecord starts once the licence grants face detection
        PrefsStore.faceMatchToken = "onboarding-2";
        PrefsStore.faceCallback = new ValvanoFaceCallback() {
            @Override
            public void faceMatchResult(boolean live, double percentage, String error) {
                results.add("result " + live + " " + percentage + " " + error);
            }

            @Override
            public void faceMatchMetaResult(Bitmap bestFrame, String ref) {
                // A null best frame is written as "null" instead of failing the test.
                results.add("meta " + (bestFrame == null ? null : bestFrame.getWidth() + "x" + bestFrame.getHeight()) + " " + ref);
            }
        };
        controller = Robolectric.buildActivity(FaceRecordActivity.class,
                new Intent(app, FaceRecordActivity.class).putExtra("ScanningCounter", 0));
        // The instance is taken before any lifecycle call and driven later, so tests can reach its
        // views and files.
        screen = controller.get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theRecordedVideoIsUploadedAndItsLivenessReported() throws Exception {
        controller.setup();
        // One second gives the camera time to come up before recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record();

        Map<?, ?> liveness = (Map<?, ?>) backend.record("test-key", "onboarding-2").get("liveness");
        // Three seconds matches the length of the clip in face.mp4.
        assertEquals(3.0, liveness.get("seconds"));
        // the best frame is one of the video's
        assertEquals(List.of("meta 320x240 ", "result true " + liveness.get("percentage") + " "), results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTapBeforeTheCameraIsReadyLeavesTheNextTapToRecord() throws Exception {
        // The lifecycle stops short of visible, so the tap can land before the camera is ready.
        controller.create().start().postCreate(null).resume();
        // the user taps as the screen shows, before the camera provider answers
        tap();
        controller.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record();
        // The second callback entry is the result that follows the meta frame.
        assertTrue(results.get(1).startsWith("result true "));
    }

    @Test
    public void aStorageThatCannotHoldTheVideoIsToldToTheUser() throws Exception {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a file stands where the app's files folder would be, so no folder can be made in it
        File files = screen.getFilesDir();
        // Both calls must succeed, or the test would not be checking the blocked folder at all.
        assertTrue(files.delete() && files.createNewFile());
        tap();
        assertEquals("Local Storage is inaccessible.", ShadowToast.getTextOfLatestToast());
    }

    /** The user taps Record and the front camera records a three-second H.264 MP4 of 320x240 frames. */
    private void record() throws Exception {
        ShadowVideoRecording.show(getClass().getResourceAsStream("/face.mp4").readAllBytes());
        tap();
        // Idling three seconds plays out the whole clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Two entries mean both the meta and the liveness result have arrived.
        Idle.until(() -> results.size() == 2);
    }

    private void tap() {
        // The button is found by its resource name through getIdentifier.
        screen.findViewById(screen.getResources().getIdentifier("face_record_start_capture", "id",
                screen.getPackageName())).performClick();
    }
}
