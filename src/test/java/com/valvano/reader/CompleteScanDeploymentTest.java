/*
 * Runs the completeScanDeployment entry points on a scan the test assembles itself and records
 * every callback as a string in events. The tests check both the order of the callbacks and the
 * session state left in PrefsStore. newSession builds a fresh activity, clears the stored session
 * and the V2 and V3 processors, and prepares scanData with front and back references and an 8x5
 * front image. setPreviewOCR is a static setting, so every test sets it first. It decides between
 * submitting at once and the preview path, which adds landmark and meta reports.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The completeScanDeployment calls on a scan of the app's own, previewed or submitted as setPreviewOCR says. */
@RunWith(RobolectricTestRunner.class)
public class CompleteScanDeploymentTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private JSONObject scanData;

    @Before
    public void newSession() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrefsStore.getInstance(activity).clearSession();
        PrefsStore.scannerV2Processor = null;
        PrefsStore.scannerV3Processor = null;
        // Only front and back references and a front image are given, with no face reference,
        // which is why some meta lines end with an empty refFace.
        scanData = new JSONObject().put("refFrontID", "front-1").put("refBackID", "back-1")
                .put("idFrontImage", Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888));
    }

    /**
     * Builds a minimal MyKad result that carries only the type and document number. The tests vary
     * the number to reach the missing-number failure.
     */
    private static XCardResult card(String number) {
        XCardResult card = new XCardResult();
        card.mDocumentType = "MyKad";
        card.mDocumentNumber = number;
        return card;
    }

    /**
     * Every callback method adds one tag to events. meta records the front and face references,
     * and complete records success and message, so an empty message leaves a trailing space.
     */
    private ValvanoScannerCallback scannerCallback() {
        return new ValvanoScannerCallback() {
            public void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                events.add("results");
            }
            public void scanMetaResults(Bitmap front, String frontRef, Bitmap back, String backRef, Bitmap face, String faceRef, String err) {
                events.add("images");
            }
            public void scanMetaResults(JSONObject resultSet) {
                events.add("meta " + resultSet.optString("refFrontID") + " " + resultSet.optString("refFace"));
            }
            public void scanLandmarkInformation(JSONObject landmarkResults) {
                events.add("landmark");
            }
            public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
                events.add("complete " + isSuccess + " " + errorMessage);
            }
            public void scanSimilarityResults(boolean isNameMatched, boolean isICMatched, boolean isICSimilar) {
                events.add("similarity");
            }
            public void scanImageResults(JSONObject imageResults) {
                events.add("image results");
            }
            public void hologramScanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                events.add("hologram");
            }
        };
    }

    @Test
    public void completeScanDeploymentSubmitsAndEndsTheSession() {
        ValvanoSDK.setPreviewOCR(false);
        ValvanoSDK.completeScanDeployment("ob-1", scanData, card("900101-14-5678"), new MyKadConfig(), activity, scannerCallback());
        // With preview off only the completion is reported, and the onboarding ID is cleared
        // afterwards, ending the session.
        assertEquals(List.of("complete true "), events);
        assertEquals("", PrefsStore.onBoardingId);
    }

    @Test
    public void previewFinishesTheScanAndFailsItWithoutADocumentNumber() {
        ValvanoSDK.setPreviewOCR(true);
        ValvanoSDK.completeScanDeployment("ob-1", scanData, card(""), new MyKadConfig(), activity, scannerCallback());
        // In preview, an empty document number fails the whole deployment with 309, and no other
        // callback fires.
        assertEquals(List.of("complete false 309-Unable to capture IC Number. Please scan again."), events);

        events.clear();
        // The scanner processor is reset before the retry with a valid number.
        PrefsStore.scannerProcessor = null;
        ValvanoSDK.completeScanDeployment("ob-1", scanData, card("900101-14-5678"), new MyKadConfig(), activity, scannerCallback());
        // The successful preview reports landmark, then meta with front-1 and no face reference,
        // then completion. It keeps the onboarding ID as the face match token.
        assertEquals(List.of("landmark", "meta front-1 ", "complete true "), events);
        assertEquals("ob-1", PrefsStore.faceMatchToken);
    }

    @Test
    public void completeScanDeploymentByReferencesCompletesEvenInPreview() {
        ValvanoSDK.setPreviewOCR(true);
        ValvanoSDK.completeScanDeployment("ob-1", "front-1", "face-1", "back-1", card(""), activity, scannerCallback());
        // The reference overload completes despite the empty number, and its meta carries the face
        // reference face-1 that was passed in.
        assertEquals(List.of("landmark", "meta front-1 face-1", "complete true "), events);
    }

    @Test
    public void completeScanDeploymentV2PreviewsTheGivenScan() {
        ValvanoSDK.setPreviewOCR(true);
        ValvanoSDK.completeScanDeploymentV2("ob-2", scanData, card("900101-14-5678"), new MyKadConfig(), activity, scannerCallback());
        // V2 reports in the same preview order as the first overload.
        assertEquals(List.of("landmark", "meta front-1 ", "complete true "), events);
        assertEquals("ob-2", PrefsStore.faceMatchToken);
    }

    @Test
    public void completeScanDeploymentV3PreviewsTheScanRestoredFromItsResult() throws Exception {
        ValvanoSDK.setPreviewOCR(true);
        // The card's toString output is parsed as JSON and extended with ReferenceID and
        // OnBoardingID, the shape from which V3 restores its scan.
        JSONObject deploymentData = new JSONObject(card("900101-14-5678").toString()).put("ReferenceID", "ref-3").put("OnBoardingID", "ob-3");
        ValvanoSDK.completeScanDeploymentV3(scanData, deploymentData, new MyKadConfig(), activity, new ValvanoScannerV2Callback() {
            public void scanResults(JSONObject result, String errorMessage) {
                events.add("results");
            }
            public void hologramScanResults(JSONObject result, String errorMessage) {
                events.add("hologram");
            }
            public void scanIndicatorResults(JSONObject indicators) {
                events.add("indicators");
            }
            public void scanMetaResults(JSONObject resultSet) {
                events.add("meta " + resultSet.optString("refFrontID"));
            }
            public void scanLandmarkInformation(JSONObject landmarkResults) {
                events.add("landmark");
            }
            public void scanSimilarityResults(JSONObject similarityResults) {
                events.add("similarity");
            }
            public void scanImageResults(JSONObject imageResults) {
                events.add("image results");
            }
            public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
                events.add("complete " + isSuccess + " " + errorMessage);
            }
        });
        assertEquals(List.of("landmark", "meta front-1", "complete true "), events);
        // Both IDs from deploymentData end up in PrefsStore: the onboarding ID as the face match
        // token, and the reference as referenceId.
        assertEquals("ob-3", PrefsStore.faceMatchToken);
        assertEquals("ref-3", PrefsStore.referenceId);
    }
}
