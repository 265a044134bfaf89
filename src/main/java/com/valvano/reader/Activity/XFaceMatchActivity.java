/*
 * Runs a selfie check against a reference image: the front camera feeds face detection, and the
 * FaceGraphic of each tracked face reports to eventListener, whose onStart and onStop take the
 * blink and smile pictures. Each picture is cropped to the face and uploaded as a FACE image under
 * PrefsStore.faceMatchToken, and submitFaceResult then compares the returned meta with imageRef on
 * the server. finishFaceMatch reports the outcome through PrefsStore.faceCallback, and saves it to
 * the server first when PrefsStore.faceMatchInProgress is set. Subclasses supply the thresholds,
 * the countdown length and the progress hooks. The intent must carry IMAGE_REF and ALLOWED_ACCESS
 * true, or the activity ends at once with an error.
 */
package com.valvano.reader.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.snackbar.Snackbar;
import com.valvano.reader.Camera.XCameraFaceSourcePreview;
import com.valvano.reader.FaceCameraSource;
import com.valvano.reader.EmptyValvanoCallback;
import com.valvano.reader.Graphic.FaceGraphic;
import com.valvano.reader.Graphic.GraphicOverlay;
import com.valvano.reader.LoadingDialog;
import com.valvano.reader.Model.Enum.ValvanoImageType;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.R;
import com.valvano.reader.ReaderHelper;
import com.valvano.reader.ScanProgressListener;
import com.valvano.reader.ServerApiClient;
import com.valvano.reader.StringBuilders;
import com.valvano.reader.PrefsStore;

import java.io.IOException;

public abstract class XFaceMatchActivity extends Activity {
    public static final String FACE_MATCH_ATTEMPT = "face_match_attempt";
    /**
     * Intent extra keys: IMAGE_REF carries the reference image string that each selfie is compared
     * against, and ALLOWED_ACCESS must be true or onCreate ends the check with a 401 message.
     */
    public static final String IMAGE_REF = "image_ref";
    public static final String ALLOWED_ACCESS = "allowed_access";


    private FaceCameraSource cameraSource;
    private XCameraFaceSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;
    private RelativeLayout rootLayout;
    private ImageView actionImage1;
    private ImageView actionImage2;
    private TextView actionText1;
    private TextView actionText2;
    private View retryButton;

    /**
     * Holds the factory whose latest tracker the state 1 delayed task reaches to set blinkDone.
     * createCameraSource replaces it, so it ends up referring to the factory behind the delegating
     * detector.
     */
    private FaceTrackerFactory faceTrackerFactory = null;

    /**
     * Incremented on every cropSelfie call and read only when a crop error is logged, to show
     * which frame failed.
     */
    private double frameCount = 0;
    /**
     * Shared by both picture callbacks. It is set when a frame starts uploading and cleared on a
     * crop or upload failure; a frame that arrives while it is set is dropped and clears it.
     */
    boolean processing = false;
    private MediaPlayer tickSound;
    private MediaPlayer wrongSound;
    private MediaPlayer emptySound;


    /**
     * Read by each new FaceGraphicTracker. A value above 1 or below 0 is replaced by 0.85, and by
     * 0.8 for the smile threshold.
     */
    protected abstract float getBlinkThreshold();

    protected abstract float getSmileThreshold();

    /**
     * Copied into waitTimeMillis in onCreate and used as the FaceMatchTimer length on each resume.
     */
    protected abstract long getWaitTimeInMilliSecs();

    /**
     * Called by this class with 50 once the blink frame is cropped and with 75 once its upload
     * returns meta; processingSmile gets the same two values for the smile step.
     */
    protected abstract void processingBlink(float progress);

    protected abstract void processingSmile(float progress);

    protected abstract void hasSuccessBlink();

    protected abstract void hasSuccessSmile();

    protected abstract void hasFailFaceMatch();

    /**
     * Called from onResume after the preview starts, but only when the layout has no countdown
     * text view; otherwise a FaceMatchTimer is started instead.
     */
    protected abstract void startScanFaceFeature();

    /**
     * Replaced on every resume and cancelled on pause and destroy, so a resumed countdown always
     * starts again from waitTimeMillis.
     */
    CountDownTimer countDownTimer;
    TextView countdownText;
    long waitTimeMillis = 0;


    /**
     * Set from the IMAGE_REF extra in onCreate, which can leave it null. It is sent as the
     * reference in every face match upload and is passed on by retryFaceMatch.
     */
    private String imageRef = "";

    /**
     * Needs the content view that onCreate sets, because it looks up the default layout's views.
     * The final onProgress(0) puts the icons and the retry button in their starting state.
     */
    protected void setupDefaultUI() {
        actionImage1 = findViewById(R.id.face_match_img_action1);
        actionImage2 = findViewById(R.id.face_match_img_action2);
        actionText1 = findViewById(R.id.face_match_action_txt1);
        actionText2 = findViewById(R.id.face_match_action_txt2);
        countdownText = findViewById(R.id.face_match_countdown_text);
        retryButton = findViewById(R.id.face_match_btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryFaceMatch();
            }
        });

        findViewById(R.id.face_match_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFaceMatch();
            }
        });
        eventListener.onProgress(0);
    }

    /**
     * State 4 shows the failure icons and the retry button, unless retry is already shown, before
     * the loading dialog is dismissed and the activity finishes.
     */
    protected void closeFaceMatch() {
        eventListener.onProgress(4);
        LoadingDialog.dismiss();
        finish();
    }

    /**
     * Restarts the check as a new instance of the same concrete subclass, launched from the
     * activity in PrefsStore.activityRef. It passes the same imageRef and sets ALLOWED_ACCESS to
     * true, so the new instance passes the access test in onCreate.
     */
    protected void retryFaceMatch() {
        finish();
        Intent intent = new Intent(PrefsStore.activityRef.get(), getClass());
        intent.putExtra(IMAGE_REF, imageRef);
        intent.putExtra(ALLOWED_ACCESS, true);
        PrefsStore.activityRef.get().startActivity(intent);
    }

    /**
     * Replaces every child of rootLayout with the given view. rootLayout is looked up only in
     * onCreate, so this must be called after it.
     */
    protected void setupCustomUI(View view) {
        rootLayout.removeAllViews();
        rootLayout.addView(view);
    }

    static void finishWithSuccess(XFaceMatchActivity activity, double score) {
        activity.finishFaceMatch(true, score, "");
    }

    /**
     * Ends the check in one of two ways. With PrefsStore.faceMatchInProgress false, it resets the
     * local counter to 0, hands the result to PrefsStore.faceCallback, clears faceMatchToken and
     * finishes. Otherwise it first saves the result to the server and does the same from the save
     * callback.
     */
    final void finishFaceMatch(boolean success, double score, String message) {
        if (!PrefsStore.faceMatchInProgress) {
            PrefsStore.getInstance(this).putLocalCounter(0);
            PrefsStore.faceCallback.faceMatchResult(success, score, message);
            PrefsStore.faceMatchToken = "";
            finish();
        } else {
            ServerApiClient.getInstance(this).saveFace(
                    "",
                    "",
                    success,
                    score, new EmptyValvanoCallback() {
                        // The save callback's cancel path reports the original success, score and
                        // message, the same steps as the direct branch.
                        @Override
                        public void onCancelled() {
                            PrefsStore.getInstance(XFaceMatchActivity.this).putLocalCounter(0);
                            PrefsStore.faceCallback.faceMatchResult(success, score, message);
                            PrefsStore.faceMatchToken = "";
                            XFaceMatchActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // A failed save reports failure with score 0, whatever the check
                            // found. The message puts the 315 text, the server error and the
                            // original message on three lines, so an empty original message leaves
                            // a trailing empty line. The local counter is left unchanged on this
                            // path.
                            PrefsStore.faceCallback.faceMatchResult(false, 0, String.format(
                                    "%s" +
                                    "\n" +
                                    "%s" +
                                    "\n" +
                                    "%s",
                                    "315-Unable to commit Face Match Result to Server.",
                                    errorMsg,
                                    message));
                            PrefsStore.faceMatchToken = "";
                            XFaceMatchActivity.this.finish();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        frameCount = 0;
        setContentView(R.layout.activity_face_match);

        // getStringExtra returns null when the extra is absent, so both null and empty count as a
        // missing reference.
        imageRef = getIntent().getStringExtra(IMAGE_REF);
        if (imageRef == null || imageRef.isEmpty()) {
            finishFaceMatch(
                    false,
                    0,
                    "312-Missing Reference Image to be compared against Selfie.");
        } else {
            // A missing or false ALLOWED_ACCESS ends the check with the 401 message. The wait time
            // is still read in that case, but the early return below stops setup before it is
            // used.
            if (!getIntent().getBooleanExtra(ALLOWED_ACCESS, false)) {
                finishFaceMatch(
                        false,
                        0,
                        String.format(
                                "401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge",
                                "Face Match Feature"));
            }
            waitTimeMillis =
                    getWaitTimeInMilliSecs();
        }

        // These lookups come before the early return, so cameraPreview is assigned even on a
        // refused start, which onPause and onDestroy rely on.
        cameraPreview = findViewById(R.id.face_match_camera_preview);
        graphicOverlay = findViewById(R.id.face_match_graphic_overlay);
        rootLayout = findViewById(R.id.face_match_root_layout);
        // A start refused above ends here: no camera, countdown or upload runs after it.
        if (imageRef == null || imageRef.isEmpty() || !getIntent().getBooleanExtra(ALLOWED_ACCESS, false)) return;

        // The camera source is built here when both camera and storage write are granted.
        // Otherwise permission is requested, and onRequestPermissionsResult builds it once the
        // camera is granted.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storage = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (rc == PackageManager.PERMISSION_GRANTED && storage == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }

        // The three players are created only after the early return, so they stay null on a
        // refused start; every use checks for null.
        tickSound = MediaPlayer.create(this, R.raw.m24370670);
        wrongSound = MediaPlayer.create(this, R.raw.m24370700);
        emptySound = MediaPlayer.create(this, R.raw.m24370586);

    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled first so its callbacks do not fire after the activity is
        // gone. The players are null-checked because a refused start never creates them.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
        cameraPreview.release();
        if (tickSound != null) tickSound.release();
        if (wrongSound != null) wrongSound.release();
        if (emptySound != null) emptySound.release();
    }

    @Override
    protected void onPause() {
        // Pausing stops the countdown and the preview; onResume starts a new timer for the full
        // wait time instead of continuing the old one.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onPause();
        cameraPreview.stop();
    }


    /**
     * All three permissions are requested together with code 2, the code that
     * onRequestPermissionsResult handles. When no rationale is due for the camera, the request
     * goes out at once.
     */
    private void requestCameraPermission() {
        Log.w("XFaceMatchActivity", "Camera permission is not granted. Requesting " +
                "permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, 2);
            return;
        }
        PermissionRationaleClickListener listener = new PermissionRationaleClickListener(this,
                permissions);

        // The rationale stays until OK is tapped and the request is made again.
        Snackbar.make(graphicOverlay, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE).
                setAction(R.string.ok, listener).
                show();
    }

    private void createCameraSource() {
        Context context = getApplicationContext();
        // ALL_CLASSIFICATIONS asks the detector for eye-open and smiling probabilities on each
        // face.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        // A first factory serves this detector's own processor; the field is overwritten two
        // statements below.
        faceTrackerFactory = new FaceTrackerFactory();
        detector.setProcessor(
                new MultiProcessor.Builder<>(faceTrackerFactory)
                        .build());

        // A detector that is not yet operational is only logged, and the camera source is built
        // anyway.
        if (!detector.isOperational()) {
            Log.w("XFaceMatchActivity", "Face detector dependencies are not yet " +
                    "available.");
        }
        // The wrapper sends every frame to the same detector but has its own processor, built on a
        // second factory that becomes the one kept in faceTrackerFactory. The MultiDetector passes
        // each camera frame to both.
        Detector<Face> delegatingDetector = new DelegatingFaceDetector(detector);
        delegatingDetector.setProcessor(new MultiProcessor.Builder<>(faceTrackerFactory = new FaceTrackerFactory()).build());
        MultiDetector multiDetector = new MultiDetector.Builder().add(detector).add(delegatingDetector).build();

        FaceCameraSource.CameraSourceBuilder builder = new FaceCameraSource.CameraSourceBuilder
                (context, multiDetector)
                .useContinuousFocus()
                .useAutoFlash()
                .useFrontFacing();

        // cameraSource stays null until here, and onResume starts nothing while it is null.
        cameraSource = builder.build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 2 is handled here; any other code goes to the default handling.
        if (requestCode != 2) {
            Log.w("XFaceMatchActivity", "Got unexpected permission result: " +
                    requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Only the first result is checked, which is the camera in the array sent by
        // requestCameraPermission, so denying only storage still builds the camera source. An
        // empty result array counts as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.w("XFaceMatchActivity", "Camera permission granted - initialize the " +
                    "camera source");
            createCameraSource();
            return;
        }

        // Logs the number of results and the first code, or "(empty)" when there is none.
        Log.e("XFaceMatchActivity", StringBuilders.createBuilder("Permission not " +
                "granted: results len = ").append(grantResults.length).append(" Result code = ")
                .append(grantResults.length > 0 ? Integer.valueOf(grantResults[0]) : "(empty)")
                .toString());

        // Without the camera the check cannot go on. Tapping OK finishes the activity without
        // reporting any result through faceCallback.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Face Tracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A Play Services problem only shows the platform's error dialog with request code 9001;
        // the camera start below still runs.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int code = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = apiAvailability.getErrorDialog(this, code, 9001);
            dlg.show();
        }

        // Nothing starts while cameraSource is null, for example while the permission request is
        // pending or after a start has failed.
        if (cameraSource != null) {
            try {
                // The camera permission is checked again before each start, because it can be
                // revoked while the activity is paused.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                } else {
                    cameraPreview.start(cameraSource, graphicOverlay);
                    // Without a countdown view, scanning starts as soon as the preview runs.
                    // Otherwise any timer left from an earlier resume is cancelled and a new
                    // FaceMatchTimer runs for waitTimeMillis.
                    if (countdownText == null) startScanFaceFeature();
                    else {
                        countdownText.setVisibility(View.VISIBLE);
                        if (countDownTimer != null) countDownTimer.cancel();
                        countDownTimer = new FaceMatchTimer(this, waitTimeMillis).start();
                    }
                }

            } catch (IOException e) {
                // A failed start releases the source and drops it, so later resumes skip the start
                // until createCameraSource runs again.
                Log.e("XFaceMatchActivity", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * MultiProcessor asks this factory for one tracker for each newly detected face. Only the
     * latest tracker is kept, and the delayed task of onProgress state 1 reaches it to mark the
     * blink done.
     */
    private final class FaceTrackerFactory implements MultiProcessor.Factory<Face> {
        FaceGraphicTracker faceTracker = null;

        public Tracker<Face> create(Face face) {
            return faceTracker = new FaceGraphicTracker(graphicOverlay);
        }
    }

    /**
     * Face tracker for each detected individual. This maintains a face graphic within the app's
     * associated face overlay.
     */
    private final class FaceGraphicTracker extends Tracker<Face> {
        FaceGraphic faceGraphic;
        private GraphicOverlay overlay;

        /**
         * Each tracker owns one FaceGraphic, which gets the checked thresholds, this activity and
         * eventListener.
         */
        FaceGraphicTracker(GraphicOverlay overlay) {
            this.overlay = overlay;
            // Example: a blink threshold of 1.3 or -0.2 becomes 0.85, while 0.6 is kept. Each
            // getter is called up to three times here, so it should return the same value on every
            // call.
            float blinkThreshold = getBlinkThreshold() > 1 || getBlinkThreshold() < 0 ? 0.85f :
                    getBlinkThreshold();
            float smileThreshold = getSmileThreshold() > 1 || getSmileThreshold() < 0 ? 0.8f :
                    getSmileThreshold();
            faceGraphic = new FaceGraphic(overlay, blinkThreshold, smileThreshold, XFaceMatchActivity.this, eventListener);
        }

        /**
         * Start tracking the detected face instance within the face overlay.
         */
        @Override
        public void onNewItem(int faceId, Face item) {
            // A new face restarts the graphic's state instead of carrying over state from an
            // earlier face.
            faceGraphic.resetState();
        }

        /**
         * Update the position/characteristics of the face within the overlay.
         */
        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
            // The graphic is added on every update, so it comes back after onMissing removed it,
            // and only then gets the new face data.
            overlay.addGraphic(faceGraphic);
            faceGraphic.setFace(face);
        }

        /**
         * Hide the graphic when the corresponding face was not detected.
         */
        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
            overlay.removeGraphic(faceGraphic);
        }

        /**
         * Called when the face is assumed to be gone for good. Remove the graphic annotation from
         * the overlay.
         */
        @Override
        public void onDone() {
            overlay.removeGraphic(faceGraphic);
        }
    }

    /**
     * A plain Detector that passes detection, readiness and focus through to the wrapped detector,
     * so that the same detections can reach a second processor through the MultiDetector.
     */
    private final class DelegatingFaceDetector extends Detector<Face> {
        private Detector<Face> delegate;

        DelegatingFaceDetector(Detector<Face> delegate) {
            this.delegate = delegate;
        }

        public SparseArray<Face> detect(Frame frame) {
            return delegate.detect(frame);
        }

        public boolean isOperational() {
            return delegate.isOperational();
        }

        public boolean setFocus(int id) {
            return delegate.setFocus(id);
        }
    }

    /**
     * Receives start, stop and progress events from each FaceGraphic. onStart takes the blink
     * picture and onStop the smile picture, both through cameraSource, which must be built by
     * then.
     */
    ScanProgressListener eventListener = new ScanProgressListener() {
        @Override
        public void onStart() {
            cameraSource.takePicture(blinkFrameListener);
        }

        @Override
        public void onStop() {
            cameraSource.takePicture(smileFrameListener);
        }

        @Override
        public void onProgress(int state) {
            // Once a failure state has shown the retry button, every later state is ignored, so a
            // late tick cannot overwrite the failure display. isShown is also false while the view
            // or one of its ancestors is hidden or detached.
            if (retryButton != null && retryButton.isShown()) return;
            switch (state) {
                // State 2 marks both steps done with ticks and hides the retry button.
                case 2:
                    if (actionImage1 != null) {
                        actionImage1.setImageResource(R.drawable.tick);
                        actionImage1.setVisibility(View.VISIBLE);
                    }
                    if (actionImage2 != null) {
                        actionImage2.setImageResource(R.drawable.tick);
                        actionImage2.setVisibility(View.VISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.GONE);
                    if (actionText1 != null) actionText1.setVisibility(View.VISIBLE);
                    if (actionText2 != null) actionText2.setVisibility(View.VISIBLE);
                    break;
                // State 1 ticks only the first step and hides the second icon. After 12 seconds it
                // marks the current tracker's graphic as blink done, and skips that when no
                // tracker exists by then.
                case 1:
                    if (actionImage1 != null) {
                        actionImage1.setImageResource(R.drawable.tick);
                        actionImage1.setVisibility(View.VISIBLE);
                    }
                    if (actionImage2 != null) {
                        actionImage2.setImageResource(R.drawable.empty);
                        actionImage2.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.GONE);
                    if (actionText1 != null) actionText1.setVisibility(View.VISIBLE);
                    if (actionText2 != null) actionText2.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (faceTrackerFactory != null && faceTrackerFactory.faceTracker != null)
                                faceTrackerFactory.faceTracker.faceGraphic.blinkDone = true;
                        }
                    }, 12000);
                    if (tickSound != null) tickSound.start();
                    break;
                // States 3 and 4 play the wrong sound, show the retry button and a wrong icon on
                // the first step, and hide the second icon and text. They differ only in the
                // resource set on the hidden second icon.
                case 3:
                    if (wrongSound != null) wrongSound.start();
                    if (actionImage1 != null) {
                        actionImage1.setImageResource(R.drawable.wrong);
                        actionImage1.setVisibility(View.VISIBLE);
                    }
                    if (actionImage2 != null) {
                        actionImage2.setImageResource(R.drawable.tick);
                        actionImage2.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.VISIBLE);
                    if (actionText1 != null) actionText1.setVisibility(View.VISIBLE);
                    if (actionText2 != null) actionText2.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    if (wrongSound != null) wrongSound.start();

                    if (actionImage1 != null) {
                        actionImage1.setImageResource(R.drawable.wrong);
                        actionImage1.setVisibility(View.VISIBLE);
                    }
                    if (actionImage2 != null) {
                        actionImage2.setImageResource(R.drawable.wrong);
                        actionImage2.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.VISIBLE);
                    if (actionText1 != null) actionText1.setVisibility(View.VISIBLE);
                    if (actionText2 != null) actionText2.setVisibility(View.INVISIBLE);
                    break;
                // State 0 is the starting display: both icons are empty and hidden, only the first
                // text is shown, and the empty sound plays.
                case 0:
                    if (actionImage1 != null) {
                        actionImage1.setImageResource(R.drawable.empty);
                        actionImage1.setVisibility(View.INVISIBLE);
                    }
                    if (actionImage2 != null) {
                        actionImage2.setImageResource(R.drawable.empty);
                        actionImage2.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.GONE);
                    if (actionText1 != null) actionText1.setVisibility(View.VISIBLE);
                    if (actionText2 != null) actionText2.setVisibility(View.INVISIBLE);
                    if (emptySound != null) emptySound.start();
                    break;
                default:
                    break;
            }
            // When retry is visible after the switch, both icons are forced to the wrong image,
            // which replaces the tick that state 3 put on the hidden second icon.
            if (retryButton != null && retryButton.isShown()) {
                if (actionImage1 != null) actionImage1.setImageResource(R.drawable.wrong);
                if (actionImage2 != null) actionImage2.setImageResource(R.drawable.wrong);
            }
        }
    };


    /**
     * Blink step. It crops the face and uploads it as a FACE image under the current faceMatchToken,
     * then compares the returned meta against imageRef with type 1.
     */
    private FaceCameraSource.PictureCallback blinkFrameListener = new FaceCameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data) {
            // A frame that arrives while another is in progress is dropped and clears the flag.
            // Example: frame A sets the flag and uploads, frame B arrives, clears the flag and
            // returns, and frame C then starts a new upload even if A has not returned.
            if (processing) {
                processing = false;
                return;
            }
            processing = true;

            // cropSelfie returns null when no face is found or the frame fails to process;
            // clearing the flag lets a later picture be tried.
            final Bitmap blinkFrame = cropSelfie(XFaceMatchActivity.this, data);
            if (blinkFrame == null) {
                processing = false;
                return;
            }

            processingBlink(50);
            ValvanoImage image = new ValvanoImage();
            // Each upload carries the locally stored API key and the current faceMatchToken as its
            // onboarding ID, so the token must be set before scanning.
            image.APIKey = PrefsStore.getInstance(XFaceMatchActivity.this).getString("valvano_local_api_key");
            image.fileString = ReaderHelper.bitmapToBase64(blinkFrame, 100);
            image.fileType = ValvanoImageType.FACE;
            image.onBoardingID = PrefsStore.faceMatchToken;
            // The loading dialog is dismissed in both callbacks, and submitFaceResult shows it
            // again for the compare step.
            LoadingDialog.show(XFaceMatchActivity.this);
            ServerApiClient.getInstance(XFaceMatchActivity.this).createImage(image, new EmptyValvanoCallback() {
                @Override
                public void onMessage(String base64Meta) {
                    LoadingDialog.dismiss();
                    processingBlink(75);

                    // The cropped frame and the returned meta go to the client callback before the
                    // comparison starts. Type 1 with blink true marks this as the blink result.
                    PrefsStore.faceCallback.faceMatchMetaResult(blinkFrame, base64Meta);
                    submitFaceResult(XFaceMatchActivity.this, base64Meta, true, 1);
                }

                @Override
                public void onFailure(String errorMsg) {
                    // An upload failure ends the whole check with the 306 message naming the step,
                    // followed on a new line by the server's error.
                    processing = false;
                    LoadingDialog.dismiss();

                    finishFaceMatch(false, 0, String.format(
                            "%s" +
                            "\n" +
                            "%s",
                            String.format(
                                    "306-Unable to upload %s Image to server for processing.",
                                    "Eye Blink"),
                            errorMsg));
                }
            });

        }
    };
    /**
     * Follows the blink listener's flow, except that it reports through processingSmile, names the
     * step Smile in errors and compares with type 2 and blink false.
     */
    private FaceCameraSource.PictureCallback smileFrameListener = new FaceCameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data) {
            if (processing) {
                processing = false;
                return;
            }
            processing = true;

            final Bitmap smileFrame = cropSelfie(XFaceMatchActivity.this, data);
            if (smileFrame == null) {
                processing = false;
                return;
            }

            processingSmile(50);
            ValvanoImage image = new ValvanoImage();
            image.APIKey = PrefsStore.getInstance(XFaceMatchActivity.this).getString("valvano_local_api_key");
            image.fileString = ReaderHelper.bitmapToBase64(smileFrame, 100);
            image.fileType = ValvanoImageType.FACE;
            image.onBoardingID = PrefsStore.faceMatchToken;
            LoadingDialog.show(XFaceMatchActivity.this);
            ServerApiClient.getInstance(XFaceMatchActivity.this).createImage(image, new EmptyValvanoCallback() {
                @Override
                public void onMessage(String base64Meta) {
                    LoadingDialog.dismiss();
                    processingSmile(75);

                    PrefsStore.faceCallback.faceMatchMetaResult(smileFrame, base64Meta);
                    submitFaceResult(XFaceMatchActivity.this, base64Meta, false, 2);
                }

                @Override
                public void onFailure(String errorMsg) {
                    processing = false;
                    LoadingDialog.dismiss();

                    finishFaceMatch(false, 0, String.format(
                            "%s" +
                            "\n" +
                            "%s",
                            String.format(
                                    "306-Unable to upload %s Image to server for processing.",
                                    "Smile"),
                            errorMsg));
                }
            });
        }
    };


    /**
     * Compares the uploaded meta with this activity's imageRef. FaceMatchCallback receives the
     * blink flag together with the activity.
     */
    static void submitFaceResult(final XFaceMatchActivity activity, String compareString, final boolean blink, final int type) {
        // Shows the loading dialog, then sends imageRef with the step's meta and type, which the
        // listeners set to 1 for blink and 2 for smile. The third argument is false in every call
        // from this class.
        LoadingDialog.show(activity);
        ServerApiClient.getInstance(activity).uploadFaceMatch(
                activity.imageRef,
                compareString, false, type,
                new FaceMatchCallback(activity, blink)
        );
    }


    /**
     * Turns raw picture bytes into a 200x200 face crop, or returns null. The frame is decoded,
     * rotated by 270 through ReaderHelper.rotateBitmap, scaled with 300 and 300, and run through a
     * new landmark detector that does no tracking. With several faces, the crop of the last face
     * in detector order is returned. Any exception is logged with the frame count and gives null.
     */
    static Bitmap cropSelfie(XFaceMatchActivity activity, byte[] data) {
        activity.frameCount += 1;
        Bitmap picture = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            bitmap = ReaderHelper.rotateBitmap(bitmap, 270);
            bitmap = ReaderHelper.scaleBitmap(bitmap, 300, 300);
            Bitmap croppedFace = null;
            // Create a face detector and set it to detect landmarks
            FaceDetector detector = new FaceDetector.Builder(activity)
                    .setTrackingEnabled(false)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .build();
            // Detection runs on the 300x300 bitmap, so face positions and sizes are measured in
            // its pixels.
            SparseArray<Face> faces = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
            for (int i = 0; i < faces.size(); i++) {
                Face thisFace = faces.valueAt(i);
                // The cut is width+20 by height+20 and is copied from source (x-10, y-10), a
                // 10-pixel margin around the face. For a face at (50,60) sized 120x140, that gives
                // a 140x160 bitmap covering source x 40..179 and y 50..209. Pixels beyond the
                // source stay transparent.
                Bitmap faceBitmap = Bitmap.createBitmap(((int) thisFace.getWidth() + 20), ((int)
                        thisFace.getHeight() + 20), Bitmap.Config.ARGB_8888);
                Canvas g = new Canvas(faceBitmap);
                // Drawing the source at the negated face position plus 10 moves the top-left
                // corner of the margin to the canvas origin, so only the face area lands inside
                // the new bitmap.
                g.drawBitmap(bitmap, -thisFace.getPosition().x + 10, -thisFace.getPosition().y +
                        10, new Paint());
                // The crop is scaled to 200x200 whatever the face's aspect ratio, and each later
                // face overwrites it.
                croppedFace = ReaderHelper.scaleBitmap(faceBitmap, 200, 200);
                Log.w(XFaceMatchActivity.class.getSimpleName(), "getRectCropSelfie: Crop Image " +
                        "Size -> " + croppedFace.getByteCount());
            }
            // The detector made for this call is released once all faces are cut.
            detector.release();
            Log.w(XFaceMatchActivity.class.getSimpleName(), "getRectCropSelfie: Cut base on " +
                    "hightlighed rect");
            picture = croppedFace;
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(XFaceMatchActivity.class.getSimpleName(), "getRectCropSelfie: Error Cut base on" +
                    " hightlighed rect", exception);
            Log.w(XFaceMatchActivity.class.getSimpleName(), "getRectCropSelfie: Process Frame " + activity.frameCount);
        }
        return picture;
    }

}
