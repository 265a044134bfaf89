package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowView;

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
        // the device's display draws the screens
        ShadowView.setUseRealDrawTraversals(true);
        BackendServer backend = BackendServer.start(0);
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // the user has granted the camera and the storage
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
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
