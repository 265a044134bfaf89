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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XFaceRecordActivityTest {

    @Test
    public void theRecordedVideoIsUploadedAndItsLivenessReported() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            Activity app = Robolectric.buildActivity(Activity.class).setup().get();
            boolean[] answered = {false};
            ValvanoSDK.initSDK("test-key", backend.url(), app, true, (ok, error) -> answered[0] = true);
            Idle.until(() -> answered[0]);
            // what deployFaceRecord starts once the licence grants face detection
            List<String> results = new ArrayList<>();
            PrefsStore.faceMatchToken = "onboarding-2";
            PrefsStore.faceCallback = new ValvanoFaceCallback() {
                @Override
                public void faceMatchResult(boolean live, double percentage, String error) {
                    results.add("result " + live + " " + percentage + " " + error);
                }

                @Override
                public void faceMatchMetaResult(Bitmap bestFrame, String ref) {
                    results.add("meta " + (bestFrame == null ? null : bestFrame.getWidth() + "x" + bestFrame.getHeight()) + " " + ref);
                }
            };
            FaceRecordActivity screen = Robolectric.buildActivity(FaceRecordActivity.class,
                    new Intent(app, FaceRecordActivity.class).putExtra("ScanningCounter", 0)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // a three-second H.264 MP4 of 320x240 frames
            ShadowVideoRecording.show(getClass().getResourceAsStream("/face.mp4").readAllBytes());
            screen.findViewById(screen.getResources().getIdentifier("face_record_start_capture", "id",
                    screen.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Idle.until(() -> results.size() == 2);

            Map<?, ?> liveness = (Map<?, ?>) backend.record("test-key", "onboarding-2").get("liveness");
            assertEquals(3.0, liveness.get("seconds"));
            // the best frame is one of the video's
            assertEquals(List.of("meta 320x240 ", "result true " + liveness.get("percentage") + " "), results);
            assertTrue(screen.isFinishing());
        } finally {
            backend.stop();
        }
    }
}
