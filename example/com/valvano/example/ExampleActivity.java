package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.megvii.kas.livenessdetection.DetectionFrame;
import com.megvii.kas.livenessdetection.Detector;
import com.megvii.kas.livenessdetection.Detector.DetectionType;
import com.megvii.kas.livenessdetection.bean.FaceInfo;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;

import dratetor.CameraLivenessPreview;
import dratetor.CordovaValvanoSDK;
import dratetor.LivenessMotion2Activity;

import java.io.ByteArrayOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.HologramProcessor;
import com.valvano.reader.HologramScanner;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.ReaderHelper;

import dratetor.CameraOCRActivityV2;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Iterator;
import java.util.function.Consumer;

/**
 * The app's part of the example: one screen that initialises the SDK, then runs a ValvanoSDK job and prints every
 * callback with its arguments. The job's name and input come from {@link ExampleStart}.
 */
public class ExampleActivity extends AppCompatActivity implements ValvanoSDKCallback {

    /** Set by the callback that ends the job. */
    public volatile boolean done;
    /** The user, who acts on each screen that the job opens. */
    public Consumer<Activity> user;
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
            case "faceMotion":
                faceMotion();
                break;
            case "deployScannerV2":
                deployScannerV2();
                break;
            case "deployHologramScanner":
                deployHologramScanner();
                break;
            case "deployHoloScannerV2":
                deployHoloScannerV2();
                break;
            default:
                print("unknown job " + job);
                done = true;
        }
    }

    /**
     * The plugin's deployFaceMotion (with an onBoardingID) or deployOnlyFaceMotion, started as its JavaScript
     * call starts it; the plugin is the liveness screen's callback.
     */
    private void faceMotion() {
        CordovaValvanoSDK plugin = new CordovaValvanoSDK() {
            @Override
            public void faceMotionResult(String result, Bitmap image) {
                print("faceMotionResult(" + result + ", " + text(image) + ")");
                super.faceMotionResult(result, image);
            }

            @Override
            public void faceMatchResult(boolean isMatched, double percentage, String errorMessage) {
                print("faceMatchResult(" + isMatched + ", " + percentage + ", " + errorMessage + ")");
                super.faceMatchResult(isMatched, percentage, errorMessage);
            }
        };
        plugin.cordova = new CordovaInterfaceImpl(this);
        user = screen -> faceMotionUser((LivenessMotion2Activity) screen);
        Detector.initFails = input.optBoolean("initFails");
        try {
            boolean match = input.has("onBoardingID");
            plugin.execute(match ? "deployFaceMotion" : "deployOnlyFaceMotion",
                    match ? new JSONArray().put(input.getString("onBoardingID")).put(input.optString("faceReferenceID")) : new JSONArray(),
                    new CallbackContext("faceMotion", null) {
                        @Override
                        public void sendPluginResult(PluginResult result) {
                            String message = result.getStrMessage();
                            if (message.startsWith("data:image")) {
                                byte[] jpeg = Base64.decode(message.substring(message.indexOf(',') + 1), Base64.DEFAULT);
                                message = message.substring(0, message.indexOf(',') + 1) + "<" + text(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)) + " JPEG>";
                            }
                            print("PluginResult(" + PluginResult.Status.values()[result.getStatus()] + ", " + message + ")");
                            done = true;
                        }
                    });
        } catch (JSONException e) {
            print("execute threw " + e);
            done = true;
        }
    }

    /**
     * The user in front of the liveness screen's camera, one preview frame every 100 ms, showing the face of the
     * input ("face": an image file; else a drawn one). At each prompt the user does the next of the input's
     * "motions": "asked" (what the prompt asks), "other" (another motion) or "none"; when the list runs out, nothing.
     * With no list the user follows every prompt.
     */
    private void faceMotionUser(LivenessMotion2Activity screen) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ExampleDocument.read(input).face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JSONArray motions = input.optJSONArray("motions");
        Handler handler = new Handler();
        handler.post(new Runnable() {
            private int prompt;

            @Override
            public void run() {
                Camera camera = ((CameraLivenessPreview) screen.findViewById(R.id.liveness_motion_2_textureview)).mCamera;
                if (done || camera == null) {
                    return;
                }
                DetectionType asked = Detector.askedMotion();
                DetectionType motion = null;
                if (asked != null) {
                    String does = motions == null ? "asked" : motions.optString(prompt, "none");
                    motion = does.equals("asked") ? asked : does.equals("other") ? (asked == DetectionType.BLINK ? DetectionType.MOUTH : DetectionType.BLINK) : null;
                    if (motion != null) {
                        print("prompt " + asked + ", user does " + motion);
                        prompt++;
                    }
                }
                Detector.handIn(new DetectionFrame(new FaceInfo(), motion, jpeg.toByteArray()));
                shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
                handler.postDelayed(this, 100);
            }
        });
    }

    /**
     * Scan V2 on the plugin's scanner screen, with the input's document in front of the camera. The user proceeds
     * past the instruction dialog after a second, and closes the screen after three if the input says "close".
     */
    private void deployScannerV2() {
        final MyKadConfig config = new MyKadConfig();
        config.setScanDefaultConfig(true);
        config.setScanFrontBack(true);
        config.setCheckHologram(input.optBoolean("hologram", true));
        config.setMultiFrameChecks(input.optBoolean("frames"));
        RecognizerRunnerView.showDocument(ExampleDocument.read(input));
        // what the plugin sets before it opens its screen: the card's name, and where a close or a timeout goes
        CordovaValvanoSDK.ICCardString = getResources().getIdentifier("mykad", "string", getPackageName());
        CordovaValvanoSDK.mScannerAppCallback = result -> {
            print("scannerAppResult(" + result + ")");
            done = true;
        };
        user = screen -> {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    print("user taps proceed");
                    dialog.findViewById(id("instruction_proceed_button")).performClick();
                }
            }, 1000);
            if (input.optBoolean("close")) {
                handler.postDelayed(() -> {
                    print("user taps close");
                    screen.findViewById(id("ocr_camera_back_button")).performClick();
                }, 3000);
            }
            handler.post(new Runnable() {
                String shown = "";

                @Override
                public void run() {
                    String now = shown(screen, "ocr_camera_text_instructions") + " | " + shown(screen, "ocr_camera_hologram_progress_text");
                    if (!now.equals(shown)) {
                        print("screen shows: " + (shown = now));
                    }
                    if (!screen.isDestroyed()) {
                        handler.postDelayed(this, 100);
                    }
                }
            });
        };
        ValvanoSDK.deployScannerV2(config, this, CameraOCRActivityV2.class, new ValvanoScannerCallback() {
            JSONObject scanData = new JSONObject();

            @Override
            public void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                print("scanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
                if (errorMessage.isEmpty()) {
                    ValvanoSDK.completeScanDeploymentV2(onBoardingID, scanData, result, config, ExampleActivity.this, this);
                } else {
                    done = true;
                }
            }

            @Override
            public void scanMetaResults(Bitmap frontImage, String frontBase64, Bitmap backImage, String backBase64, Bitmap faceImage, String faceBase64, String errorMessage) {
                print("scanMetaResults(" + text(frontImage) + ", " + frontBase64 + ", " + text(backImage) + ", " + backBase64 + ", "
                        + text(faceImage) + ", " + faceBase64 + ", " + errorMessage + ")");
            }

            @Override
            public void scanMetaResults(JSONObject resultSet) {
                print("scanMetaResults(" + text(scanData = resultSet) + ")");
            }

            @Override
            public void scanLandmarkInformation(JSONObject landmarkResults) {
                print("scanLandmarkInformation(" + text(landmarkResults) + ")");
            }

            @Override
            public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
                print("scanCompleteDeployment(" + isSuccess + ", " + errorMessage + ")");
                done = true;
            }

            @Override
            public void scanSimilarityResults(boolean isNameMatched, boolean isICMatched, boolean isICSimilar) {
                print("scanSimilarityResults(" + isNameMatched + ", " + isICMatched + ", " + isICSimilar + ")");
            }

            @Override
            public void scanImageResults(JSONObject imageResults) {
                print("scanImageResults(" + text(imageResults) + ")");
            }

            @Override
            public void hologramScanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                print("hologramScanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
            }
        });
    }

    /**
     * The hologram scan of the card in the input (ExampleDocument), with the MyKadConfig setters named in "config".
     * The licence refuses deployHologramScanner, so this starts what it starts once the licence allows it. The user
     * closes the scanner after "closeAfterMs" if the job has not ended by then.
     */
    private void deployHologramScanner() {
        RecognizerRunnerView.showDocument(ExampleDocument.read(input));
        int attempt = PrefsStore.getInstance(this).getLocalCounter() + 1;
        PrefsStore.faceMatchEnabled = false;
        newSession();
        PrefsStore.getInstance(this).putLocalCounter(attempt);
        PrefsStore.kycCallback = new HologramScanner(config(), new ValvanoScannerCallback() {
            @Override
            public void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                print("scanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
            }

            @Override
            public void scanMetaResults(Bitmap front, String frontBase64, Bitmap back, String backBase64, Bitmap face, String faceBase64, String errorMessage) {
                print("scanMetaResults(" + text(front) + ", " + frontBase64 + ", " + text(back) + ", " + backBase64 + ", "
                        + text(face) + ", " + faceBase64 + ", " + errorMessage + ")");
            }

            @Override
            public void scanMetaResults(JSONObject resultSet) {
                print("scanMetaResults(" + text(resultSet) + ")");
            }

            @Override
            public void scanLandmarkInformation(JSONObject landmarkResults) {
                print("scanLandmarkInformation(" + text(landmarkResults) + ")");
            }

            @Override
            public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
                print("scanCompleteDeployment(" + isSuccess + ", " + errorMessage + ")");
            }

            @Override
            public void scanSimilarityResults(boolean isNameMatched, boolean isICMatched, boolean isICSimilar) {
                print("scanSimilarityResults(" + isNameMatched + ", " + isICMatched + ", " + isICSimilar + ")");
            }

            @Override
            public void scanImageResults(JSONObject imageResults) {
                print("scanImageResults(" + text(imageResults) + ")");
            }

            @Override
            public void hologramScanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage) {
                print("hologramScanResults(" + result + ", " + referenceID + ", " + onBoardingID + ", " + errorMessage + ")");
                done = true;
            }
        });
        PrefsStore.kycCallback.startScanActivity(attempt, this, ExampleHoloScanner.class);
        closeAfter(screen -> PrefsStore.kycCallback.finishScanning(false, screen));
    }

    /**
     * The hologram scan V2, with the input of deployHologramScanner; past the licence as that one is.
     */
    private void deployHoloScannerV2() {
        RecognizerRunnerView.showDocument(ExampleDocument.read(input));
        newSession();
        PrefsStore.scannerCallback = new HologramProcessor(config(), new ValvanoScannerV2Callback() {
            @Override
            public void scanResults(JSONObject result, String errorMessage) {
                print("scanResults(" + text(result) + ", " + errorMessage + ")");
            }

            @Override
            public void hologramScanResults(JSONObject result, String errorMessage) {
                print("hologramScanResults(" + text(result) + ", " + errorMessage + ")");
                done = true;
            }

            @Override
            public void scanIndicatorResults(JSONObject indicators) {
                print("scanIndicatorResults(" + text(indicators) + ")");
            }

            @Override
            public void scanMetaResults(JSONObject resultSet) {
                print("scanMetaResults(" + text(resultSet) + ")");
            }

            @Override
            public void scanLandmarkInformation(JSONObject landmarkResults) {
                print("scanLandmarkInformation(" + text(landmarkResults) + ")");
            }

            @Override
            public void scanSimilarityResults(JSONObject similarityResults) {
                print("scanSimilarityResults(" + text(similarityResults) + ")");
            }

            @Override
            public void scanImageResults(JSONObject imageResults) {
                print("scanImageResults(" + text(imageResults) + ")");
            }

            @Override
            public void scanCompleteDeployment(boolean isSuccess, String errorMessage) {
                print("scanCompleteDeployment(" + isSuccess + ", " + errorMessage + ")");
            }
        });
        startActivity(new Intent(this, ExampleHoloScannerV2.class));
        closeAfter(screen -> {
            PrefsStore.scannerCallback.onCloseByUser();
            PrefsStore.scannerCallback.commitResult(screen);
        });
    }

    /** The onboarding ID (unless one is set) and session token that the hologram deploys make past the licence. */
    private static void newSession() {
        if (PrefsStore.onBoardingId.isEmpty()) {
            PrefsStore.onBoardingId = ReaderHelper.md5Base64(ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date()))
                    .replace("\\", "").replace("/", "");
        }
        PrefsStore.tokenCache = ReaderHelper.md5Base64(ReaderHelper.randomAlphanumeric(12) + ReaderHelper.formatUtc(new Date()))
                .replace("\\", "").replace("/", "");
    }

    /** A MyKadConfig with each setter named in the input's "config" called with its value, e.g. {"CheckHologram": true}. */
    private MyKadConfig config() {
        MyKadConfig config = new MyKadConfig();
        JSONObject setters = input.optJSONObject("config");
        try {
            for (Iterator<String> names = setters == null ? null : setters.keys(); names != null && names.hasNext(); ) {
                String name = names.next();
                MyKadConfig.class.getMethod("set" + name, boolean.class).invoke(config, setters.getBoolean(name));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("config: " + setters, e);
        }
        return config;
    }

    /** The user closes the screen after the input's "closeAfterMs", unless the job has ended by then. */
    private void closeAfter(Consumer<Activity> close) {
        if (input.has("closeAfterMs")) {
            user = screen -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!done) {
                    print("the user closes the scanner");
                    close.accept(screen);
                }
            }, input.optLong("closeAfterMs"));
        }
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private String shown(Activity screen, String name) {
        View view = screen.findViewById(id(name));
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    /** A value as printed: a Bitmap as WxH, JSON as its text with its Bitmaps so. */
    static String text(Object value) {
        if (value instanceof Bitmap) {
            return ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
        }
        if (!(value instanceof JSONObject) || ((JSONObject) value).length() == 0) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder("{");
        for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
            String key = keys.next();
            text.append(key).append('=').append(text(((JSONObject) value).opt(key))).append(keys.hasNext() ? ", " : "}");
        }
        return text.toString();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
