package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
            default:
                print("unknown job " + job);
                done = true;
        }
    }

    /** A screen that the SDK has started, now shown (by {@link ExampleStart}): the user acts on it. */
    void onScreen(Activity screen) {
        if (screen instanceof LivenessMotion2Activity) {
            faceMotionUser((LivenessMotion2Activity) screen);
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
