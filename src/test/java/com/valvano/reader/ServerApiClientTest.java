/*
 * Exercises ServerApiClient through ValvanoSDK calls against a BackendServer, checking which
 * endpoints are called, what initSDK stores in PrefsStore and the error strings that reach the
 * callbacks. Each test gets a fresh backend and activity from start, and stop puts
 * configureAPIDelay back to 3 and 1500 because one test changes it.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valvano.backend.BackendServer;
import com.valvano.reader.Model.ValvanoImage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ServerApiClient against the backend stand-in, from initSDK on, as the SDK joins them. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiClientTest {

    private BackendServer backend;
    private Activity activity;
    private String answer;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
        // Resetting here keeps one test's retry setting from carrying into the next.
        ValvanoSDK.configureAPIDelay(3, 1500);
    }

    /** Runs initSDK to its end; the answer is "ok message". */
    static String initSDK(String url, Activity activity) {
        // A one-element array because the lambda cannot assign a local variable.
        String[] status = new String[1];
        // faceMatch is false, and the answer joins the success flag and message with a space.
        ValvanoSDK.initSDK("test-key", url, activity, false, (ok, message) -> status[0] = ok + " " + message);
        Idle.until(() -> status[0] != null);
        return status[0];
    }

    /** The token reaches SdkInitCallback's hook and is stored; the licence is refused four times; an empty URL keeps the base URL. */
    @Test
    public void initSDKStoresTheTokenAndEndsRefused() {
        assertTrue(initSDK(backend.url(), activity).startsWith("false 301-Unable to initialise SDK License"));
        List<String> rounds = new ArrayList<>();
        // Each of the four attempts calls get-token and then subscription/view, which gives 8
        // calls in this order.
        for (int i = 0; i < 4; i++) {
            rounds.addAll(List.of("/v2/auth/get-token", "/v2/subscription/view"));
        }
        assertEquals(rounds, backend.calls());
        PrefsStore store = PrefsStore.getInstance(activity);
        assertEquals("test-key", store.getString("valvano_local_api_key"));
        assertFalse(store.getString("valvano_local_token").isEmpty());
        // The stored expiry has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(store.getString("valvano_local_expiry").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertFalse(ValvanoSDK.license.ScannerStatus);

        // A second initSDK with an empty URL adds another 8 calls, which gives 16 in total, and
        // still reaches this backend.
        assertTrue(initSDK("", activity).startsWith("false 301-"));
        assertEquals(backend.url(), AppConfig.baseUrl);
        assertEquals(16, backend.calls().size());
    }

    /** A token the backend never issued is answered with data.status 114, which reaches the caller as 504. */
    @Test
    public void unknownTokenReachesTheErrorPath() {
        initSDK(backend.url(), activity);
        // Replacing the stored token makes the next request use one the backend never issued.
        PrefsStore.getInstance(activity).putString2("valvano_local_token", "never-issued");
        ValvanoSDK.pullScoreCard("any", activity, (card, message) -> answer = card + " " + message);
        Idle.until(() -> answer != null);
        assertTrue(answer, answer.startsWith("null 323-Unable pull score card results from server.\n504-"));
    }

    /** A refused reply (501) is retried as configureAPIDelay says before it fails; an HTTP error fails with 500. */
    @Test
    public void failingRepliesReachTheErrorPath() {
        initSDK(backend.url(), activity);
        // With 2 retries, the refused save below is tried three times.
        ValvanoSDK.configureAPIDelay(2, 10);
        ValvanoImage image = new ValvanoImage();
        image.APIKey = "test-key";
        // An empty file string is enough to get the refusal from the backend.
        image.fileString = "";
        image.onBoardingID = "ob";
        ServerApiClient.getInstance(activity).createImage(image, new EmptyValvanoCallback() {
            @Override
            public void onFailure(String message) {
                answer = message;
            }
        });
        Idle.until(() -> answer != null);
        assertTrue(answer, answer.startsWith("501-Fail Response by Server."));
        assertEquals(3, backend.calls().stream().filter("/v2/image/save"::equals).count());

        answer = null;
        // The path does not exist on the backend, which gives the HTTP error that ends in 500.
        AppConfig.baseUrl = backend.url() + "/nowhere";
        ValvanoSDK.pullScoreCard("any", activity, (card, message) -> answer = card + " " + message);
        Idle.until(() -> answer != null);
        assertTrue(answer, answer.startsWith("null 323-Unable pull score card results from server.\n500-"));
    }
}
