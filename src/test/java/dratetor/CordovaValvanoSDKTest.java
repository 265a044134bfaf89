package dratetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.backend.BackendServer;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.ScannerProcessor;
import com.valvano.reader.ScannerProcessorTest;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The plugin in its host, the Cordova framework, registered by res/xml/config.xml: each action is sent through the
 * PluginManager as the page's JavaScript sends it, after initSDK against the backend stand-in, and answered with the
 * PluginResult that the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaValvanoSDKTest {

    /** A Cordova app whose web view keeps each PluginResult that its page gets, by callback id. */
    public static class Host extends CordovaActivity {
        private final Map<String, PluginResult> results = new ConcurrentHashMap<>();

        @Override
        protected CordovaWebView makeWebView() {
            return new CordovaWebViewImpl(makeWebViewEngine()) {
                @Override
                public void sendPluginResult(PluginResult result, String callbackId) {
                    results.put(callbackId, result);
                }
            };
        }

        /** Sends the call, opens each screen that it starts, and waits for its answer. */
        public PluginResult call(String service, String action, Object... args) throws Exception {
            if (appView == null) {
                init();
            }
            appView.getPluginManager().exec(service, action, action, new JSONArray(Arrays.asList(args)).toString());
            return await(action);
        }

        /** Opens each screen that is started, and waits for an answer to the call of that action. */
        public PluginResult await(String action) throws Exception {
            long deadline = System.currentTimeMillis() + 60_000;
            while (!results.containsKey(action)) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Intent started = shadowOf(getApplication()).getNextStartedActivity();
                if (started != null) {
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            }
            return results.remove(action);
        }
    }

    private BackendServer backend;
    private Host host;
    private PluginResult initialised;

    @Before
    public void initialise() throws Exception {
        backend = BackendServer.start(0);
        host = Robolectric.buildActivity(Host.class).setup().get();
        initialised = call("initSDK", "test-key", backend.url(), true);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void initSdkEndsInTheLicenceRefusalAndTheSettersAnswerAtOnce() throws Exception {
        assertEquals(Status.ERROR.ordinal(), initialised.getStatus());
        assertTrue(initialised.getStrMessage().startsWith("301-"));
        assertEquals(Status.OK.ordinal(), call("setOnBoardingID", "onboarding-1").getStatus());
        assertEquals("onboarding-1", PrefsStore.onBoardingId);
        assertEquals(Status.OK.ordinal(), call("setScannerSettings", new JSONObject().put("CheckHoloSwap", true)).getStatus());
        assertEquals("Unable to get JSON Object from input param", call("setScannerSettings").getStrMessage());
        assertEquals(Status.INVALID_ACTION.ordinal(), call("scanEverything").getStatus());
    }

    @Test
    public void licensedActionsAnswerTheLicenceRefusal() throws Exception {
        JSONObject scan = new JSONObject(call("deployScanner", 1).getMessage().toString());
        assertTrue(scan.getString("ErrorMessage").startsWith("401-No Access Granted to ID Scanner Feature"));
        assertEquals("", scan.getJSONObject("ScannerResults").getString("OnBoardingID"));
        assertTrue(call("deployFaceRecord", "onboarding-1").getStrMessage().startsWith("401-"));
        assertTrue(call("IDVerificationForOnBoarding", "onboarding-1").getStrMessage().startsWith("401-"));
        assertTrue(call("RequestKBAForOnBoarding", "onboarding-1", "ref-1").getStrMessage().startsWith("401-"));
        assertTrue(call("VerifyKBAForOnBoarding", "onboarding-1", "ref-1", "[]").getStrMessage().startsWith("401-"));
        assertEquals("Unable to serialise base64FaceImage.", call("processFaceMatch", "ref-1", "onboarding-1", "not an image").getStrMessage());
    }

    @Test
    public void scannerV2ActionAnswersWithTheCardItsImagesAndIds() throws Exception {
        call("setOnBoardingID", "onboarding-1");
        RecognizerRunnerView.Document myKad = ScannerProcessorTest.myKad();
        myKad.back.fields.put("DocumentOptionalAdditionalNumber", "900101-14-5678");
        RecognizerRunnerView.showDocument(myKad);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PluginResult scan = call("deployScannerV2", 1);

        assertEquals(Status.OK.ordinal(), scan.getStatus());
        JSONObject payload = new JSONObject(scan.getMessage().toString());
        JSONObject card = payload.getJSONObject("ScannerResults");
        assertEquals("900101-14-5678", card.getString("mDocumentNumber"));
        assertTrue(card.getString("mAddress").startsWith("12 JALAN MERDEKA"));
        assertEquals("onboarding-1", card.getString("OnBoardingID"));
        assertTrue(payload.getJSONObject("MetaResults").getString("idFrontBase64").startsWith("data:image/jpg;base64,"));
        assertTrue(!payload.getJSONObject("MetaResults").has("idFrontImage"));
    }

    @Test
    public void aScanWithoutSimilarityAfterAMismatchedOneIsNotFlagged() throws Exception {
        RecognizerRunnerView.Document myKad = ScannerProcessorTest.myKad();
        myKad.back.fields.put("DocumentOptionalAdditionalNumber", "900101-14-9999");
        RecognizerRunnerView.showDocument(myKad);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(new JSONObject(call("deployScannerV2", 1).getMessage().toString()).getString("ErrorMessage").startsWith("416-"));

        // then what deployScanner starts behind its licence check, which without the face match saves no scan and
        // reports no similarity, answering the page as the granted call would
        call("initSDK", "test-key", backend.url(), false);
        call("deployScanner", 1);
        CordovaValvanoSDK plugin = (CordovaValvanoSDK) CordovaValvanoSDK.mScannerAppCallback;
        ReflectionHelpers.setField(plugin, "mCallbackContext", new CallbackContext("scan", plugin.webView));
        RecognizerRunnerView.showDocument(ScannerProcessorTest.myKad());
        PrefsStore.scannerProcessor = new ScannerProcessor(new MyKadConfig(), plugin);
        PrefsStore.scannerProcessor.launchScanner(1, host, CameraOCRActivity.class);
        assertEquals(Status.OK.ordinal(), host.await("scan").getStatus());
    }

    @Test
    public void completionActionsCommitTheScanAtTheBackend() throws Exception {
        JSONObject cardResult = new JSONObject().put("mDocumentType", "MyKad").put("mDocumentNumber", "900101-14-5678");
        assertEquals(Status.OK.ordinal(), call("completeScanDeployment", "onboarding-1", "front-ref", "back-ref", "face-ref", cardResult).getStatus());
        assertEquals(Status.OK.ordinal(), call("completeScanDeploy", "onboarding-1", new JSONObject(), cardResult, 1).getStatus());
        assertEquals("Unable to serialise cardResult object to XCardResult", call("completeScanDeploymentV2", "onboarding-1", new JSONObject(), "no card", 1).getStrMessage());
    }

    private PluginResult call(String action, Object... args) throws Exception {
        return host.call("CordovaValvanoSDK", action, args);
    }
}
