package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.megvii.kas.livenessdetection.DetectionFrame;
import com.megvii.kas.livenessdetection.Detector;
import com.megvii.kas.livenessdetection.Detector.DetectionType;
import com.megvii.kas.livenessdetection.bean.FaceInfo;
import com.valvano.device.ShadowBarcodeCamera;
import com.valvano.reader.BarcodeScanActivity;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.R;
import com.valvano.reader.SignatureActivity;
import com.valvano.reader.ValvanoSDK;

import dratetor.CameraLivenessPreview;
import dratetor.CordovaValvanoSDK;
import dratetor.LivenessMotion2Activity;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's part of the example: one screen that initialises the SDK, then runs a ValvanoSDK job and prints every
 * callback with its arguments. The job's name and input come from {@link ExampleStart}.
 */
public class ExampleActivity extends AppCompatActivity implements ValvanoSDKCallback {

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
            case "faceMotion":
                faceMotion();
                break;
            case "barcode":
                barcode();
                break;
            case "signature":
                signature();
                break;
            default:
                print("unknown job " + job);
                done = true;
        }
    }

    /** A screen that the SDK has started, now shown (by {@link ExampleStart}): the user acts on it. */
    void onScreen(Activity screen) {
        if (screen instanceof LivenessMotion2Activity) {
            faceMotionUser((LivenessMotion2Activity) screen);
        } else if (screen instanceof BarcodeScanActivity) {
            try {
                // the user holds a code in front of the screen's camera
                ShadowBarcodeCamera.show(input.has("image") ? ExampleDocument.image(input.optString("image"))
                        : new BarcodeEncoder().encodeBitmap(input.optString("text", "VALVANO-0001"), BarcodeFormat.QR_CODE, 400, 400));
            } catch (WriterException e) {
                print("no QR code for this text: " + e);
                done = true;
            }
        } else if (screen instanceof SignatureActivity) {
            signatureUser((SignatureActivity) screen);
        }
    }

    /**
     * deployBarcodeScanner past its licence check: what it does there (the onboarding ID, the listener, the screen);
     * the screen reads the code that the user shows it (see {@link #onScreen}) and uploads its image.
     */
    private void barcode() {
        PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? input.optString("onBoardingID") : PrefsStore.onBoardingId;
        BarcodeScanActivity.barcodeListener = (text, image, imageRef, error) -> {
            print("barcodeResults(" + text + ", " + size(image) + ", " + imageRef + ", " + error + ")");
            done = true;
        };
        startActivity(new Intent(this, ExampleBarcodeScanActivity.class));
    }

    /** deploySignatureScanner past its licence check: what it does there (the onboarding ID, the callback, the screen). */
    private void signature() {
        PrefsStore.onBoardingId = PrefsStore.onBoardingId.isEmpty() ? input.optString("onBoardingID") : PrefsStore.onBoardingId;
        SignatureActivity.signatureCallback = (image, imageRef, error) -> {
            int inked = 0;
            for (int x = 0; image != null && x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    inked += Color.alpha(image.getPixel(x, y)) > 0 ? 1 : 0;
                }
            }
            print("signatureResult(" + size(image) + " with " + inked + " inked pixels, " + imageRef + ", " + error + ")");
            done = true;
        };
        startActivity(new Intent(this, ExampleSignatureActivity.class));
    }

    /**
     * The user signs with a finger once the pad is shown: each of the input's "strokes" (a list of [x, y] points)
     * goes down at its first point, moves through the others and lifts; then the user leaves the screen (back).
     */
    private void signatureUser(SignatureActivity screen) {
        View pad = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        JSONArray strokes = input.has("strokes") ? input.optJSONArray("strokes")
                : new JSONArray(List.of(List.of(List.of(40, 200), List.of(80, 120), List.of(120, 260), List.of(160, 120), List.of(200, 260))));
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pad.getWidth() == 0) {
                    handler.postDelayed(this, 10);
                    return;
                }
                for (int s = 0; s < strokes.length(); s++) {
                    JSONArray points = strokes.optJSONArray(s);
                    for (int i = 0; i < points.length(); i++) {
                        int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                        JSONArray point = points.optJSONArray(i);
                        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) point.optDouble(0), (float) point.optDouble(1), 0));
                    }
                }
                // back: the device finishes the screen as after a back press (Robolectric's onBackPressed skips its finish)
                screen.finishAfterTransition();
            }
        });
    }

    /**
     * The plugin's deployFaceMotion (with an onBoardingID) or deployOnlyFaceMotion, started as its JavaScript
     * call starts it; the plugin is the liveness screen's callback.
     */
    private void faceMotion() {
        CordovaValvanoSDK plugin = new CordovaValvanoSDK() {
            @Override
            public void faceMotionResult(String result, Bitmap image) {
                print("faceMotionResult(" + result + ", " + size(image) + ")");
                super.faceMotionResult(result, image);
            }

            @Override
            public void faceMatchResult(boolean isMatched, double percentage, String errorMessage) {
                print("faceMatchResult(" + isMatched + ", " + percentage + ", " + errorMessage + ")");
                super.faceMatchResult(isMatched, percentage, errorMessage);
            }
        };
        plugin.cordova = new CordovaInterfaceImpl(this);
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
                                message = message.substring(0, message.indexOf(',') + 1) + "<" + size(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)) + " JPEG>";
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

    private static String size(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
