package com.valvano.example;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.ValvanoSDK;

import dratetor.CameraOCRActivityV2;
import dratetor.CordovaValvanoSDK;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;
import java.util.function.Consumer;

/**
 * The app's part of the example: one screen that initialises the SDK, then runs a ValvanoSDK job and prints every
 * callback with its arguments. The job's name and input come from {@link ExampleStart}.
 */
public class ExampleActivity extends Activity implements ValvanoSDKCallback {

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
            case "deployScannerV2":
                deployScannerV2();
                break;
            default:
                print("unknown job " + job);
                done = true;
        }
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
