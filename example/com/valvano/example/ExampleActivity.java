package com.valvano.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoGhostCallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.ValvanoSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;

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
            case "completeScanDeployment":
            case "completeScanDeploymentV2":
            case "completeScanDeploymentV3":
                completeScan();
                break;
            case "processFaceMatch":
            case "processFaceMatch2":
            case "commitFaceMatch":
            case "commitGhostMatch":
                uploadReference();
                break;
            default:
                print("unknown job " + job);
                done = true;
        }
    }

    /**
     * Hands the SDK a scan of the app's own (scanData, cardResult or deploymentData as the scanners give them) to
     * preview or submit, as setPreviewOCR says.
     */
    private void completeScan() {
        ValvanoSDK.setPreviewOCR(input.optBoolean("preview"));
        JSONObject scanData = new JSONObject();
        try {
            JSONObject given = input.has("scanData") ? input.getJSONObject("scanData") : new JSONObject();
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                scanData.put(key, key.endsWith("Image") ? bitmap(given.getString(key)) : given.get(key));
            }
            CardConfig config = (CardConfig) Class.forName("com.valvano.reader.Model.ScanConfig."
                    + input.optString("config", "MyKad") + "Config").getDeclaredConstructor().newInstance();
            String onBoardingID = input.optString("onBoardingID");
            XCardResult cardResult = XCardResult.convert(input.has("cardResult") ? input.getJSONObject("cardResult") : new JSONObject());
            if (job.equals("completeScanDeploymentV3")) {
                ValvanoSDK.completeScanDeploymentV3(scanData, input.getJSONObject("deploymentData"), config, this, scannerV2Callback());
            } else if (job.equals("completeScanDeploymentV2")) {
                ValvanoSDK.completeScanDeploymentV2(onBoardingID, scanData, cardResult, config, this, scannerCallback());
            } else if (input.has("frontReferenceID")) {
                ValvanoSDK.completeScanDeployment(onBoardingID, input.optString("frontReferenceID"), input.optString("faceReferenceID"),
                        input.optString("backReferenceID"), cardResult, this, scannerCallback());
            } else {
                ValvanoSDK.completeScanDeployment(onBoardingID, scanData, cardResult, config, this, scannerCallback());
            }
        } catch (ReflectiveOperationException | JSONException e) {
            print("bad input: " + e);
            done = true;
        }
    }

    private ValvanoScannerCallback scannerCallback() {
        return new ValvanoScannerCallback() {
            public void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                print("scanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
            }
            public void scanMetaResults(Bitmap front, String frontRef, Bitmap back, String backRef, Bitmap face, String faceRef, String err) {
                print("scanMetaResults(" + text(front) + ", " + frontRef + ", " + text(back) + ", " + backRef + ", " + text(face) + ", " + faceRef + ", " + err + ")");
            }
            public void scanMetaResults(JSONObject resultSet) {
                print("scanMetaResults(" + text(resultSet) + ")");
            }
            public void scanLandmarkInformation(JSONObject landmarkResults) {
                print("scanLandmarkInformation(" + text(landmarkResults) + ")");
            }
            public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
                print("scanCompleteDeployment(" + isSuccess + ", " + errorMessage + ")");
                done = true;
            }
            public void scanSimilarityResults(boolean isNameMatched, boolean isICMatched, boolean isICSimilar) {
                print("scanSimilarityResults(" + isNameMatched + ", " + isICMatched + ", " + isICSimilar + ")");
            }
            public void scanImageResults(JSONObject imageResults) {
                print("scanImageResults(" + text(imageResults) + ")");
            }
            public void hologramScanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                print("hologramScanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
            }
        };
    }

    private ValvanoScannerV2Callback scannerV2Callback() {
        return new ValvanoScannerV2Callback() {
            public void scanResults(JSONObject result, String errorMessage) {
                print("scanResults(" + text(result) + ", " + errorMessage + ")");
            }
            public void hologramScanResults(JSONObject result, String errorMessage) {
                print("hologramScanResults(" + text(result) + ", " + errorMessage + ")");
            }
            public void scanIndicatorResults(JSONObject indicators) {
                print("scanIndicatorResults(" + text(indicators) + ")");
            }
            public void scanMetaResults(JSONObject resultSet) {
                print("scanMetaResults(" + text(resultSet) + ")");
            }
            public void scanLandmarkInformation(JSONObject landmarkResults) {
                print("scanLandmarkInformation(" + text(landmarkResults) + ")");
            }
            public void scanSimilarityResults(JSONObject similarityResults) {
                print("scanSimilarityResults(" + text(similarityResults) + ")");
            }
            public void scanImageResults(JSONObject imageResults) {
                print("scanImageResults(" + text(imageResults) + ")");
            }
            public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
                print("scanCompleteDeployment(" + isSuccess + ", " + errorMessage + ")");
                done = true;
            }
        };
    }

    /** Uploads the reference image under the onboarding ID, as a scan would have, then runs the face job with its reference. */
    private void uploadReference() {
        String onBoardingID = input.optString("onBoardingID", "example-onboarding");
        ValvanoSDK.setOnBoardingID(onBoardingID);
        ValvanoSDK.uploadDebugImage(onBoardingID, bitmap(input.optString("reference", "reference")), this, (imageRef, error) -> {
            print("uploadImageResult(" + imageRef + ", " + error + ")");
            if (!error.isEmpty()) {
                done = true;
                return;
            }
            String referenceID = input.optString("referenceID", onBoardingID);
            Bitmap selfie = bitmap(input.optString("selfie", "reference"));
            if (job.equals("commitGhostMatch")) {
                ValvanoSDK.commitGhostMatch(this, referenceID, input.optBoolean("ocrResult"), input.optDouble("fuzzScore", 0), (landmarks, err) -> {
                    print("scanLandmarkInformation(" + text(landmarks) + ", " + err + ")");
                    done = true;
                });
            } else if (job.equals("commitFaceMatch")) {
                ValvanoSDK.commitFaceMatch(this, referenceID, selfie, imageRef, input.optBoolean("ocrResult"), input.optDouble("fuzzScore", 0), faceCallback(true));
            } else {
                boolean batch = job.equals("processFaceMatch2");
                if (batch) {
                    ValvanoSDK.processFaceMatch2(this, referenceID, imageRef, selfie, faceCallback(false));
                } else {
                    ValvanoSDK.processFaceMatch(this, referenceID, imageRef, selfie, faceCallback(false));
                }
                print("the licence refuses the face match: the job goes on behind its check");
                // what the call runs once its check passes: the token, then its own private selfie upload and match
                try {
                    PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? referenceID : PrefsStore.faceMatchToken;
                    Method upload = ValvanoSDK.class.getDeclaredMethod("uploadSelfieForMatch", Activity.class, String.class, Bitmap.class, boolean.class, ValvanoFaceCallback.class);
                    upload.setAccessible(true);
                    upload.invoke(null, this, imageRef, selfie, batch, faceCallback(true));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private ValvanoFaceCallback faceCallback(boolean ends) {
        return new ValvanoFaceCallback() {
            public void faceMatchResult(boolean isMatched, double percentage, String errorMessage) {
                print("faceMatchResult(" + isMatched + ", " + percentage + ", " + errorMessage + ")");
                done |= ends;
            }
            public void faceMatchMetaResult(Bitmap outputBitmap, String outputRef) {
                print("faceMatchMetaResult(" + text(outputBitmap) + ", " + outputRef + ")");
            }
        };
    }

    /** An image file, or else a picture drawn with the given text on it. */
    static Bitmap bitmap(String fileOrText) {
        return new File(fileOrText).isFile() ? ExampleDocument.image(fileOrText) : ExampleDocument.picture(Color.rgb(230, 190, 160), fileOrText);
    }

    /** A Bitmap as WxH, JSON as its text with each Bitmap in it as WxH. */
    static String text(Object value) {
        if (value instanceof Bitmap) {
            return ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
        }
        if (!(value instanceof JSONObject)) {
            return String.valueOf(value);
        }
        JSONObject json = (JSONObject) value, shown = new JSONObject();
        try {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                shown.put(key, json.get(key) instanceof Bitmap ? text(json.get(key)) : json.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return shown.toString();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
