package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.valvano.backend.BackendServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        // the device: a front camera and a back one, and sounds that play for half a second
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        BackendServer backend = BackendServer.start(0);
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            activity.run(System.getProperty("job", "initSDK"), new JSONObject(System.getProperty("input", "{}")),
                    backend.url());
            long deadline = System.currentTimeMillis() + Long.getLong("timeoutMs", 60_000L);
            while (!activity.done && System.currentTimeMillis() < deadline) {
                // the device's clock runs, and shows each screen that the app starts
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null) {
                    activity.onScreen(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get());
                }
                Thread.sleep(10);
            }
            ExampleActivity.print(activity.done ? "job ended" : "job timed out");
        } finally {
            backend.stop();
        }
    }
}
