package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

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
        BackendServer backend = BackendServer.start(0);
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            activity.run(System.getProperty("job", "initSDK"), new JSONObject(System.getProperty("input", "{}")),
                    backend.url());
            long deadline = System.currentTimeMillis() + Long.getLong("timeoutMs", 60_000L);
            while (!activity.done && System.currentTimeMillis() < deadline) {
                // the looper's clock keeps pace, so delayed tasks (retries, timeouts) run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            ExampleActivity.print(activity.done ? "job ended" : "job timed out");
        } finally {
            backend.stop();
        }
    }
}
