package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.valvano.backend.BackendServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the example under Robolectric: the backend stand-in on a free port of 127.0.0.1, then
 * {@link ExampleActivity} running the job named by -Djob with the JSON input of -Dinput (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("sdkLog")) {
            ShadowLog.stream = System.out;
        } else {
            // the libraries print the stack traces of what they tolerate (no root tools, no key store)
            System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        }
        // the device: a front camera
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        BackendServer backend = BackendServer.start(0);
        try {
            // the user has granted the camera; sounds and videos play as they would
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            List<ActivityController<? extends Activity>> screens = new ArrayList<>();
            activity.run(System.getProperty("job", "initSDK"), new JSONObject(System.getProperty("input", "{}")),
                    backend.url());
            long deadline = System.currentTimeMillis() + Long.getLong("timeoutMs", 60_000L);
            while (!activity.done && System.currentTimeMillis() < deadline) {
                // the screens the app starts open as the system would open them, and close once finished
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup());
                    if (activity.user != null) {
                        activity.user.accept(screens.get(screens.size() - 1).get());
                    }
                }
                for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                    if (screen.get().isFinishing()) {
                        screens.remove(screen);
                        screen.pause().stop().destroy();
                    }
                }
                // the device's clock runs ten times as fast as this one's: a screen's countdown takes seconds
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            ExampleActivity.print(activity.done ? "job ended" : "job timed out");
        } finally {
            backend.stop();
        }
    }
}
