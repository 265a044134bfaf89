package com.valvano.example;

import android.app.Activity;
import android.graphics.Bitmap;

import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.device.ShadowPreviewCamera;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyDLConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.ReaderHelper;
import com.valvano.reader.ScannerProcessor2;
import com.valvano.reader.ValvanoSDK;

import org.json.JSONObject;

import java.util.Date;

import dratetor.CameraOCRActivity;
import dratetor.CordovaValvanoSDK;

/**
 * The app's part of the example: one screen that initialises the SDK, then runs a ValvanoSDK job and prints every
 * callback with its arguments. The job's name and input come from {@link ExampleStart}.
 */
public class ExampleActivity extends Activity implements ValvanoSDKCallback {

    /** Set by the callback that ends the job. */
    public volatile boolean done;
    private String job;
    private JSONObject input;

    /** Initialises the SDK against the backend at {@code url}, then runs the job. */
    public void run(String job, JSONObject input, String url) {
        this.job = job;
        this.input = input;
        ValvanoSDK.initSDK(input.optString("apiKey", "example-key"), url, this, input.optBoolean("faceMatch", true), this);
    }

    @Override
    public void InitSDKStatus(boolean isSuccess, String errorMessage) {
        print("InitSDKStatus(" + isSuccess + ", " + errorMessage + ")");
        switch (job) {
            case "initSDK":
                done = true;
                break;
            case "deployScanner":
                deployScanner(CameraOCRActivity.class);
                break;
            case "deployScannerDirect":
                deployScanner(ExampleDirectScanner.class);
                break;
            default:
                print("unknown job " + job);
                done = true;
        }
    }

    /**
     * deployScanner and deployScannerDirect, run as the plugin runs them: with the licence refused, they would answer
     * 401, so this starts what they start behind it, with the scanner screen's ids and callback set as the plugin sets
     * them. The card's type is the plugin's (0 MyKad with its hologram, 1 MyKad, 2 MyDL, 3 passport); the document in
     * front of the camera is read by ExampleDocument.
     */
    private void deployScanner(Class<?> screen) {
        int cardType = input.optInt("cardType", 1);
        CardConfig config = cardType == 2 ? new MyDLConfig() : cardType == 3 ? new PassportConfig() : new MyKadConfig();
        config.setScanDefaultConfig(true);
        config.setCheckLandmark(true);
        config.setCheckHologram(cardType == 0);
        config.setCheckFontSize(input.optBoolean("fontSize"));
        CordovaValvanoSDK.ICCardString = getResources().getIdentifier(cardType == 2 ? "mydl" : cardType == 3 ? "passport" : "mykad", "string", getPackageName());
        CordovaValvanoSDK.mScannerAppCallback = result -> {
            print("scannerAppResult(" + result + ")");
            done = true;
        };
        // what the user holds in front of the camera, if anything
        RecognizerRunnerView.Document document = input.has("document") ? ExampleDocument.read(input.optJSONObject("document")) : null;
        RecognizerRunnerView.showDocument(document);
        ShadowPreviewCamera.show(document == null ? null : document.front.image);
        ValvanoScannerCallback callback = new ValvanoScannerCallback() {
            public void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                print("scanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
                done = true;
            }

            public void scanMetaResults(Bitmap front, String frontRef, Bitmap back, String backRef, Bitmap face, String faceRef, String errorMessage) {
                print("scanMetaResults(" + size(front) + ", " + frontRef + ", " + size(back) + ", " + backRef + ", " + size(face) + ", " + faceRef + ", " + errorMessage + ")");
            }

            public void scanMetaResults(JSONObject resultSet) {
                print("scanMetaResults(" + resultSet + ")");
            }

            public void scanLandmarkInformation(JSONObject landmarkResults) {
                print("scanLandmarkInformation(" + landmarkResults + ")");
            }

            public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
                print("scanCompleteDeployment(" + isSuccess + ", " + errorMessage + ")");
            }

            public void scanSimilarityResults(boolean isNameMatched, boolean isICMatched, boolean isICSimilar) {
                print("scanSimilarityResults(" + isNameMatched + ", " + isICMatched + ", " + isICSimilar + ")");
            }

            public void scanImageResults(JSONObject imageResults) {
                print("scanImageResults(" + imageResults + ")");
            }

            public void hologramScanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                print("hologramScanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
            }
        };
        // what ValvanoSDK.startScanner does once the licence lets it through
        int attempt = PrefsStore.getInstance(this).getLocalCounter() + 1;
        if (PrefsStore.onBoardingId.isEmpty()) {
            PrefsStore.onBoardingId = ReaderHelper.md5Base64(ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date())).replace("\\", "").replace("/", "");
        }
        PrefsStore.getInstance(this).putLocalCounter(attempt);
        PrefsStore.tokenCache = ReaderHelper.md5Base64(ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date())).replace("\\", "").replace("/", "");
        PrefsStore.frontIdFlow = new ScannerProcessor2(config, callback);
        PrefsStore.frontIdFlow.launchScanner(attempt, this, screen);
    }

    static String size(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
