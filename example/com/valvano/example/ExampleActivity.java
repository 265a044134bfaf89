package com.valvano.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;

import com.valvano.device.ShadowFaceDetector;
import com.valvano.device.ShadowHardwareCamera;
import com.valvano.device.ShadowImageCapture;
import com.valvano.device.ShadowVideoRecording;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoImageCaptureCallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoUploadImageCallback;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.ValvanoSDK;

import dratetor.FaceRecordActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's part of the example: one screen that initialises the SDK, then runs a ValvanoSDK job and prints every
 * callback with its arguments. The job's name and input come from {@link ExampleStart}.
 */
public class ExampleActivity extends Activity implements ValvanoSDKCallback, ValvanoUploadImageCallback,
        ValvanoFaceCallback, ValvanoImageCaptureCallback {

    /** Where the face is in the pictures of the faceMatch job: fractions of the upright picture. */
    private static final RectF FACE = new RectF(0.25f, 0.2f, 0.75f, 0.55f);
    /** The last line printed. */
    private static volatile String last = "";
    /** Set by the callback that ends the job. */
    public volatile boolean done;
    private String job;
    private JSONObject input;
    private final Handler handler = new Handler();
    private Bitmap picture;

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
            case "faceMatch":
                faceMatch();
                break;
            case "faceRecord":
                faceRecord();
                break;
            case "imageCapture":
                imageCapture();
                break;
            default:
                print("unknown job " + job);
                done = true;
        }
    }

    /** A screen that the SDK has started, now shown (by {@link ExampleStart}): the user acts on it. */
    void onScreen(Activity screen) {
        if (screen instanceof ExampleFaceMatchActivity) {
            handler.postDelayed(new FaceInFront(), 500);
        } else if (screen instanceof FaceRecordActivity) {
            // the user taps Record
            handler.postDelayed(() -> screen.findViewById(screen.getResources()
                    .getIdentifier("face_record_start_capture", "id", screen.getPackageName())).performClick(), 1000);
        } else if (screen instanceof ExampleCoverActivity) {
            // the user taps the app's capture button, then confirms the preview shown
            handler.postDelayed(() -> ReflectionHelpers.callInstanceMethod(screen, "capturePicture"), 1000);
            handler.postDelayed(() -> {
                if (last.startsWith("showPreview")) {
                    ReflectionHelpers.callInstanceMethod(screen, "submitCapture");
                } else {
                    done = true;
                }
            }, 2000);
        }
    }

    /**
     * Face match: the reference photo is uploaded first, as a scan uploads the face of the ID, then the screen that
     * deployFaceMatch starts once the licence grants face detection matches the face before the camera with it. The
     * picture before the camera is the input's "picture" (an upright image file, the face in its upper middle) or a
     * drawn face; the reference is the input's "reference" (an image file) or the face cut from the picture.
     */
    private void faceMatch() {
        picture = input.has("picture") ? BitmapFactory.decodeFile(input.optString("picture")) : drawnFace();
        int width = picture.getWidth();
        int height = picture.getHeight();
        Bitmap reference = input.has("reference") ? BitmapFactory.decodeFile(input.optString("reference"))
                : Bitmap.createBitmap(picture, (int) ((FACE.left - 0.03f) * width), (int) ((FACE.top - 0.025f) * height),
                (int) ((FACE.width() + 0.06f) * width), (int) ((FACE.height() + 0.05f) * height));
        ValvanoSDK.uploadDebugImage(input.optString("onBoardingID", "example-onboarding"), reference, this, this);
    }

    @Override
    public void uploadImageResult(String imageRef, String errorMessage) {
        print("uploadImageResult(" + imageRef + ", " + errorMessage + ")");
        // deployFaceMatch behind its licence gate
        PrefsStore.getInstance(this).putLocalCounter(0);
        PrefsStore.activityRef = new WeakReference<>(this);
        PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? input.optString("onBoardingID", "example-onboarding")
                : PrefsStore.faceMatchToken;
        PrefsStore.faceCallback = this;
        startActivity(new Intent(this, ExampleFaceMatchActivity.class).putExtra("image_ref", imageRef)
                .putExtra("allowed_access", true).putExtra("face_match_attempt", 1).putExtra("ScanningCounter", 0));
    }

    /**
     * The user before the face-match screen's camera, one preview frame every 200 ms while the screen is not busy:
     * the input's "frames" in turn, each with its eyes open ("eyes", 0 to 1) and its smile ("smile", 0 to 1); by
     * default the face blinks, then smiles. Once the frames are shown, the job ends if the screen's timer has ended.
     */
    private final class FaceInFront implements Runnable {
        private final JSONArray frames = input.has("frames") ? input.optJSONArray("frames")
                : new JSONArray(List.of(Map.of(), Map.of("eyes", 0.1), Map.of(), Map.of("smile", 1)));
        private int next;

        @Override
        public void run() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (done) {
                return;
            } else if (dialog != null && dialog.isShowing()) {
                // the user waits while the screen works
            } else if (next < frames.length()) {
                JSONObject frame = frames.optJSONObject(next++);
                float eyes = (float) frame.optDouble("eyes", 0.9);
                ShadowFaceDetector.show(FACE, eyes, eyes, (float) frame.optDouble("smile", 0));
                ShadowHardwareCamera.show(picture);
            } else if (last.equals("startScanFaceFeature()")) {
                done = true;
            }
            handler.postDelayed(this, 200);
        }
    }

    /** A drawn face for the faceMatch job, where {@link #FACE} says. */
    private static Bitmap drawnFace() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(90, 110, 140));
        canvas.drawBitmap(ExampleDocument.picture(Color.rgb(230, 190, 160), "\n\n   o        o\n\n\n      ---"), null,
                new RectF(FACE.left * 480, FACE.top * 640, FACE.right * 480, FACE.bottom * 640), null);
        return bitmap;
    }

    /**
     * Face record: the plugin's screen, started as deployFaceRecord starts it once the licence grants face
     * detection; the user taps Record and the camera records the input's "video" (an MP4 file; by default the
     * one-second hologram video of the SDK's resources).
     */
    private void faceRecord() {
        try {
            ShadowVideoRecording.show(Files.readAllBytes(Paths.get(input.optString("video", "src/main/res/raw/hologram_animation.mp4"))));
        } catch (IOException e) {
            print("no video: " + e);
            done = true;
            return;
        }
        // deployFaceRecord behind its licence gate
        PrefsStore.getInstance(this).putLocalCounter(0);
        PrefsStore.faceMatchToken = PrefsStore.faceMatchToken.isEmpty() ? input.optString("onBoardingID", "example-onboarding")
                : PrefsStore.faceMatchToken;
        PrefsStore.faceCallback = this;
        startActivity(new Intent(this, FaceRecordActivity.class).putExtra("ScanningCounter", 0));
    }

    @Override
    public void faceMatchMetaResult(Bitmap outputBitmap, String outputRef) {
        print("faceMatchMetaResult(" + size(outputBitmap) + ", " + outputRef + ")");
    }

    @Override
    public void faceMatchResult(boolean isMatched, double percentage, String errorMessage) {
        print("faceMatchResult(" + isMatched + ", " + percentage + ", " + errorMessage + ")");
        done = true;
    }

    /**
     * Document photo (deployImageCapture, no licence gate): the camera sees the input's "cover" (an image file) or a
     * drawn passport cover; with "fail": true it captures nothing.
     */
    private void imageCapture() {
        ShadowImageCapture.show(input.optBoolean("fail") ? null : input.has("cover") ? BitmapFactory.decodeFile(input.optString("cover"))
                : ExampleDocument.picture(Color.rgb(110, 20, 40), "PASSPORT"));
        ValvanoSDK.deployImageCapture(this, ExampleCoverActivity.class, this);
    }

    @Override
    public void captureResult(String onBoardingID, Bitmap capturedImage, String imageRef, String errorMessage) {
        print("captureResult(" + onBoardingID + ", " + size(capturedImage) + ", " + imageRef + ", " + errorMessage + ")");
        done = true;
    }

    static String size(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    static void print(String line) {
        last = line;
        System.out.println("[example] " + line);
    }
}
