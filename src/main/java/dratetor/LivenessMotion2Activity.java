/*
 * Runs a motion-based face liveness check. onCreate reads the step count and detector timeout from
 * the intent, and init binds views and loads the Detector model. onResume creates the camera
 * preview and media player, and onPause releases them. Camera frames go from onPreviewFrame into
 * the Detector, whose listener callbacks return here: onFrameDetected gates on face quality and
 * builds a random step list on the first good frame, and onDetectionSuccess advances currentMotion
 * through that list. The fields currentMotion, mDetectionSteps, isFirstLoad, hasReact and
 * numberOfFailFrame are shared across these callbacks, and each ending path reports a message
 * through the shared callback and then calls finish.
 */
package dratetor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.kas.livenessdetection.DetectionConfig;
import com.megvii.kas.livenessdetection.DetectionFrame;
import com.megvii.kas.livenessdetection.Detector;
import com.megvii.kas.livenessdetection.Detector.DetectionFailedType;
import com.megvii.kas.livenessdetection.Detector.DetectionType;
import com.megvii.kas.livenessdetection.FaceQualityManager;
import com.megvii.kas.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera screen that asks the user for a random series of face motions, checks each one with the
 * Detector, and sends one result through CordovaValvanoSDK.mFaceMotionCallback before finishing.
 * The flow ends on success, on a detector failure, or when the standby countdown runs out.
 */
public class LivenessMotion2Activity extends Activity implements Camera.PreviewCallback, Detector.DetectionListener, TextureView.SurfaceTextureListener {

    private static final String TAG = "LivenessMotion2Activity";

    private TextView mCountdownText;
    private TextView mInstructionText;
    private ImageView mInstructionImage;
    private CameraLivenessPreview mCameraPreview;

    /**
     * Shown while steps are in progress; hidden, with successBar shown, once the last step
     * succeeds.
     */
    private View instructionBar;
    private View successBar;
    /**
     * Idle countdown started in onStart; it reports a timeout if the detector never takes over the
     * countdown.
     */
    private CountDownTimer standbyTimer;

    /**
     * Number of motion steps to perform. After onCreate it is one more than the clamped intent
     * value, so it ranges from 2 to 5.
     */
    private int mNumberOfMotion = 3;
    /**
     * Detector timeout in milliseconds, passed to DetectionConfig. onFrameDetected also compares
     * the reported remaining time against it.
     */
    private int mTimeoutCountdown = 10000;
    /**
     * Seconds left on the standby countdown. It is decremented on each tick, so a timer rebuilt in
     * onStart resumes from what is left.
     */
    private int standbySecondsLeft = 30;

    private FaceQualityManager mFaceQualityManager;
    private Detector mDetector;
    private MediaPlayer mMediaPlayer;

    /**
     * Randomised sequence of motions. It is built on the first good-quality frame and indexed by
     * currentMotion.
     */
    private ArrayList<Detector.DetectionType> mDetectionSteps;
    /**
     * True until the first good-quality frame after each resume triggers building the step
     * sequence.
     */
    private boolean isFirstLoad = true;
    /**
     * Becomes true once the detector's remaining time drops below mTimeoutCountdown; from then on
     * the standby timer stops and the detector's countdown is shown.
     */
    private boolean hasReact = false;

    /**
     * Index into mDetectionSteps of the step being checked. It equals mNumberOfMotion once every
     * step has passed.
     */
    private int currentMotion = 0;
    /**
     * Frame counter that throttles hint messages: a hint is shown only after more than 10 frames,
     * and then the counter resets.
     */
    private int numberOfFailFrame = 0;
    /**
     * Instruction text for the current step, kept so it can be restored after a temporary hint
     * replaces it.
     */
    private CharSequence currentInstructions = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, which is why this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Resources are looked up by name at runtime in the running app's package rather than
        // through a generated R class; the same pattern is used for every view, string, sound and
        // drawable below.
        int id = getResources().getIdentifier("activity_liveness_motion2", "layout", getPackageName());
        setContentView(id);

        Intent intent = getIntent();
        // Clamping example: 0 or a negative value becomes 3 and then 4; 7 becomes 4 and then 5; 2
        // becomes 3. The increment adds one step on top of the requested count.
        mNumberOfMotion = intent.getIntExtra("NumberOfMotion", 3);
        mNumberOfMotion = mNumberOfMotion > 0 ? mNumberOfMotion : 3;
        mNumberOfMotion = mNumberOfMotion >= 5 ? 4 : mNumberOfMotion;
        mNumberOfMotion++;

        // A non-positive timeout falls back to 10000 ms.
        mTimeoutCountdown = getIntent().getIntExtra("TimeoutCountdown", 10000);
        mTimeoutCountdown = mTimeoutCountdown > 0 ? mTimeoutCountdown : 10000;

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancels any earlier timer so that a stop and start cycle does not leave two timers
        // ticking.
        if (this.standbyTimer != null) {
            this.standbyTimer.cancel();
        }
        // Counts down from the remaining seconds in one-second ticks. For example, if 12 ticks ran
        // before the activity was stopped, the new timer lasts 18000 ms.
        this.standbyTimer = new CountDownTimer(this.standbySecondsLeft * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // After the detector reports a remaining time below its limit, this timer cancels
                // itself. Cancelling also suppresses onFinish, so no standby timeout is reported.
                if (hasReact) {
                    standbyTimer.cancel();
                    return;
                }
                standbySecondsLeft--;
                Log.d(TAG, "Scanner Time: " + standbySecondsLeft);
                setCountdownText(standbySecondsLeft);
            }

            @Override
            public void onFinish() {
                // The standby time ran out before the detector took over. The timeout message is
                // reported with a null bitmap.
                LivenessMotion2Activity.this.standbyTimer.cancel();
                int id = getResources().getIdentifier("liveness_detection_failed_timeout", "string", getPackageName());

                CordovaValvanoSDK.mFaceMotionCallback.faceMotionResult(getString(id), null);
                finish();
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Per-resume setup is done here because onPause releases the camera preview and the media
        // player.
        redeployInit();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the standby onFinish from reporting a timeout after the activity
        // is gone.
        if (this.standbyTimer != null) {
            this.standbyTimer.cancel();
        }
        mDetector.release();
        super.onDestroy();
    }

    private void init() {
        int id;

        id = getResources().getIdentifier("liveness_motion_2_instruction_bar", "id", getPackageName());
        instructionBar = findViewById(id);

        id = getResources().getIdentifier("liveness_motion_2_complete_bar", "id", getPackageName());
        successBar = findViewById(id);

        id = getResources().getIdentifier("liveness_motion_2_textureview", "id", getPackageName());
        mCameraPreview = findViewById(id);
        // Registering as listener makes onSurfaceTextureAvailable start the preview and detection
        // once the surface exists.
        mCameraPreview.setSurfaceTextureListener(this);

        id = getResources().getIdentifier("liveness_motion_2_countdown_text", "id", getPackageName());
        mCountdownText = findViewById(id);

        id = getResources().getIdentifier("liveness_motion_2_instruction_text", "id", getPackageName());
        mInstructionText = findViewById(id);

        id = getResources().getIdentifier("liveness_motion_2_instruction_image", "id", getPackageName());
        mInstructionImage = findViewById(id);


        // The detection timeout comes from the intent's TimeoutCountdown, so each detection step
        // gets that many milliseconds.
        DetectionConfig detectionConfig = new DetectionConfig.Builder()
                .setDetectionTimeout(mTimeoutCountdown)
                .build();

        mDetector = new Detector(this, detectionConfig);
        // The model comes from the raw resource "model". A failed init shows a toast, reports
        // the failure to the caller and closes the screen.
        boolean isSuccess = mDetector.init(this, loadModel(), "");
        if (!isSuccess) {
            id = getResources().getIdentifier("meglive_detect_initfailed", "string", getPackageName());
            Toast.makeText(this, getString(id), Toast.LENGTH_LONG).show();
            CordovaValvanoSDK.mFaceMotionCallback.faceMotionResult(getString(id), null);
            finish();
        }

    }

    private void redeployInit() {
        isFirstLoad = true;
        // A fresh player replaces the one released in onPause; playNotification also recreates it
        // if it is null.
        mMediaPlayer = new MediaPlayer();
        mCameraPreview.init();
        mCameraPreview.provideLayoutParams(this);

        // A new quality checker is created on every resume, with both constructor arguments set to
        // 0.5f.
        mFaceQualityManager = new FaceQualityManager(0.5f, 0.5f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the field after release lets playNotification create a new player on demand.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCameraPreview.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame rotation is derived from the preview's requested rotation. For example, 270
        // gives 360 - 270 = 90, and for camera ID 0 it gives 90 - 180 = -90.
        int rotation = 360 - mCameraPreview.getRequestedCameraRotation().second;
        if(mCameraPreview.mRequestedCameraID == 0) {
            rotation -= 180;
        }
        mDetector.doDetection(data, size.width, size.height, rotation);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The preview starts first, then the listener is attached, and only then do frames begin
        // to flow to onPreviewFrame. This way detector callbacks always have a listener.
        mCameraPreview.startPreview();
        mDetector.setDetectionListener(this);
        mCameraPreview.startDetection(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public DetectionType onDetectionSuccess(DetectionFrame detectionFrame) {
        // Stops any instruction audio still playing for the step that just passed.
        mMediaPlayer.reset();

        currentMotion++;
        // Example with mNumberOfMotion 4: steps use indexes 0 to 3, and the fourth success raises
        // currentMotion to 4, which ends the flow with the success result.
        if (currentMotion == this.mNumberOfMotion) {
            this.instructionBar.setVisibility(View.INVISIBLE);
            this.successBar.setVisibility(View.VISIBLE);

            // The result is delivered on the UI thread. The best frame is taken from the
            // detector's image map under "image_best" and decoded to a Bitmap, or null is sent if
            // there is none.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int id = getResources().getIdentifier("liveness_detection_success", "string", getPackageName());
                    String successText = getString(id);
                    byte[] imageData = mDetector.getFaceIDDataStruct().images.get("image_best");
                    Bitmap bitmap;
                    if (imageData != null) {
                        bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    } else {
                        bitmap = null;
                    }

                    CordovaValvanoSDK.mFaceMotionCallback.faceMotionResult(successText, bitmap);
                    finish();
                }
            });
        } else {
            changeMotion(this.mDetectionSteps.get(currentMotion));
        }
        // Returns DONE after the last step; otherwise it returns the type of the next step that
        // was just shown to the user.
        return currentMotion >= this.mNumberOfMotion ? DetectionType.DONE : this.mDetectionSteps.get(currentMotion);
    }

    private void changeMotion(Detector.DetectionType type) {
        // The text is stored in currentInstructions so onFrameDetected can put it back after a
        // quality hint.
        CharSequence instructions = getLivenessString(type);
        currentInstructions = instructions;
        mInstructionText.setText(currentInstructions);
        // The first step plays only its own motion clip. Later steps play the well-done clip and
        // queue the motion clip as its follow-up.
        if (currentMotion == 0) {
            playNotification(getLivenessAudio(type), -1);
        } else {
            playNotification(getResources().getIdentifier("meglive_well_done", "raw", getPackageName()), getLivenessAudio(type));
        }

        // The drawable must be an animation-list for this cast to hold and for start() to animate
        // it.
        AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(getLivenessAnimation(type));
        mInstructionImage.setImageDrawable(animation);
        animation.start();
    }

    @Override
    public void onDetectionFailed(final DetectionFailedType detectionFailedType) {
        // Starts from the generic failure message; only TIMEOUT, ACTIONBLEND and NOTVIDEO replace
        // it with a specific one.
        int resId = getResources().getIdentifier("liveness_detection_failed", "string", getPackageName());
        switch (detectionFailedType) {
            case TIMEOUT:
                resId = getResources().getIdentifier("liveness_detection_failed_timeout", "string", getPackageName());
                break;
            case ACTIONBLEND:
                resId = getResources().getIdentifier("liveness_detection_failed_action_blend", "string", getPackageName());
                break;
            case NOTVIDEO:
                resId = getResources().getIdentifier("liveness_detection_failed_not_video", "string", getPackageName());
                break;
        }

        CordovaValvanoSDK.mFaceMotionCallback.faceMotionResult(getString(resId), null);
        finish();
    }

    @Override
    public void onFrameDetected(final long timeout, DetectionFrame detectionFrame) {
        // timeout is the detector's remaining time in milliseconds. A value below
        // mTimeoutCountdown means the detector countdown has started, which sets hasReact.
        if (timeout > 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LivenessMotion2Activity.this.hasReact = timeout < mTimeoutCountdown;
                    if (LivenessMotion2Activity.this.hasReact) {
                        // The division is on longs before the cast. For example, 7400 becomes 7
                        // and is shown as 7.0.
                        setCountdownText((float) (timeout / 1000));
                    }
                }
            });
        }
        

        // Every frame counts here, good or bad, so a hint appears at most once every 11 frames.
        numberOfFailFrame++;
        if (detectionFrame != null) {
            FaceInfo faceInfo = detectionFrame.getFaceInfo();
            if (faceInfo != null) {
                // An eye or mouth occlusion score above 0.5 returns early. That frame skips the
                // quality check and never starts or restores the step sequence.
                if (faceInfo.eyeLeftOcclusion > 0.5 || faceInfo.eyeRightOcclusion > 0.5) {
                    if (numberOfFailFrame > 10) {
                        numberOfFailFrame = 0;
                        final SpannableStringBuilder pleaseText = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("please_text", "string", getPackageName())), "opensans_regular");
                        final SpannableStringBuilder keepEyesText = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("meglive_keep_eyes_open", "string", getPackageName())), "opensans_bold");

                        // The hint is applied after 1500 ms, so it does not flicker on every
                        // frame.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LivenessMotion2Activity.this.mInstructionText.setText(SpanFormatter.format(pleaseText, keepEyesText));
                            }
                        }, 1500);
                    }
                    return;
                } else if (faceInfo.mouthOcclusion > 0.5) {
                    if (numberOfFailFrame > 10) {
                        numberOfFailFrame = 0;
                        final SpannableStringBuilder pleaseText = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("please_text", "string", getPackageName())), "opensans_regular");
                        final SpannableStringBuilder mouthOpenText = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("meglive_keep_mouth_open", "string", getPackageName())), "opensans_bold");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LivenessMotion2Activity.this.mInstructionText.setText(SpanFormatter.format(pleaseText, mouthOpenText));
                            }
                        }, 1500);
                    }
                    return;
                }
            }

            // An empty list means the frame passed every quality check; otherwise only the first
            // error is reported.
            List<FaceQualityManager.FaceQualityErrorType> errorTypes = mFaceQualityManager.feedFrame(detectionFrame);
            // On frames after the first good one, the current step's instructions are restored
            // after 1500 ms, replacing any hint shown earlier.
            if (errorTypes.size() == 0) {
                //face quality ok

                if (!isFirstLoad) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LivenessMotion2Activity.this.mInstructionText.setText(currentInstructions);
                        }
                    }, 1500);
                    return;
                }

                // Cleared before posting, so later good frames only restore instructions and do
                // not rebuild the sequence until the next resume.
                isFirstLoad = false;

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips building the sequence if the preview's camera has already been
                        // released.
                        if (mCameraPreview.mCamera == null) {
                            return;
                        }

                        // Candidate motions for the sequence. Pitch and yaw are removed when the
                        // last step is chosen.
                        ArrayList<DetectionType> detectionTypes = new ArrayList<>();
                        detectionTypes.add(Detector.DetectionType.BLINK);
                        detectionTypes.add(Detector.DetectionType.MOUTH);
                        detectionTypes.add(Detector.DetectionType.POS_PITCH);
                        detectionTypes.add(Detector.DetectionType.POS_YAW);
                        mDetectionSteps = new ArrayList<>(mNumberOfMotion);

                        // Example with mNumberOfMotion 5: i from 0 to 3 takes a shuffled order of
                        // the four motions. At i = 4 the list shrinks to blink and mouth and is
                        // shuffled, and index 0 is taken unless it equals step 3, in which case
                        // the step is retried.
                        for (int i = 0; i < mNumberOfMotion; i++) {
                            if (mNumberOfMotion == i + 1) {
                                // The last step is always BLINK or MOUTH. Removing a type that is
                                // already gone on a retry does nothing.
                                detectionTypes.remove(Detector.DetectionType.POS_YAW);
                                detectionTypes.remove(Detector.DetectionType.POS_PITCH);
                            }

                            // The list is reshuffled whenever a new pass through it begins, so
                            // every pass gets a new order.
                            if (i % detectionTypes.size() == 0) {
                                Collections.shuffle(detectionTypes);
                            }

                            // Wraps i into the list's size. For example, i = 5 with 2 items gives
                            // index 1.
                            int index = i >= detectionTypes.size() ? i % detectionTypes.size() : i;
                            // No motion may repeat back to back: i-- cancels the loop's increment,
                            // so the same position is retried with a new order.
                            if (i != 0 && mDetectionSteps.get(i - 1) == detectionTypes.get(index)) {
                                i--;
                                Collections.shuffle(detectionTypes);
                            } else {
                                mDetectionSteps.add(detectionTypes.get(index));
                            }
                        }

                        // Restarts the detector and the UI at the first step, so a rebuild after
                        // resume begins from the beginning.
                        currentMotion = 0;
                        mDetector.reset();
                        mDetector.changeDetectionType(mDetectionSteps.get(0));
                        changeMotion(mDetectionSteps.get(0));
                    }
                });
            } else {
                // FACE_NOT_FOUND, FACE_POS_DEVIATED and FACE_NONINTEGRITY all show the
                // face_not_found text. An error type not listed here leaves the message empty.
                FaceQualityManager.FaceQualityErrorType type = errorTypes.get(0);
                String message = "";
                switch (type) {
                    case FACE_NOT_FOUND:
                        message = getString(getResources().getIdentifier("face_not_found", "string", getPackageName()));
                        break;
                    case FACE_POS_DEVIATED:
                        message = getString(getResources().getIdentifier("face_not_found", "string", getPackageName()));
                        break;
                    case FACE_NONINTEGRITY:
                        message = getString(getResources().getIdentifier("face_not_found", "string", getPackageName()));
                        break;
                    case FACE_TOO_DARK:
                        message = getString(getResources().getIdentifier("face_too_dark", "string", getPackageName()));
                        break;
                    case FACE_TOO_BRIGHT:
                        message = getString(getResources().getIdentifier("face_too_bright", "string", getPackageName()));
                        break;
                    case FACE_TOO_SMALL:
                        message = getString(getResources().getIdentifier("face_too_small", "string", getPackageName()));
                        break;
                    case FACE_TOO_LARGE:
                        message = getString(getResources().getIdentifier("face_too_large", "string", getPackageName()));
                        break;
                    case FACE_TOO_BLURRY:
                        message = getString(getResources().getIdentifier("face_too_blurry", "string", getPackageName()));
                        break;
                    case FACE_OUT_OF_RECT:
                        message = getString(getResources().getIdentifier("face_out_of_rect", "string", getPackageName()));
                        break;
                }

                // Uses the same throttle as the occlusion hints: shown only after more than 10
                // frames, then delayed 1500 ms.
                if (numberOfFailFrame > 10) {
                    numberOfFailFrame = 0;
                    final SpannableStringBuilder pleaseText = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("please_text", "string", getPackageName())), "opensans_regular");
                    final SpannableStringBuilder errorString = CustomTypefaceSpan.makeText(this, message, "opensans_bold");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LivenessMotion2Activity.this.mInstructionText.setText(SpanFormatter.format(pleaseText, errorString));
                        }
                    }, 1500);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back button does nothing, so the screen closes only through the result paths that
        // call finish.
        return;
    }

    /**
     * Builds the countdown line from three styled parts. The seconds part formats the float into
     * the seconds_text string.
     */
    private void setCountdownText(float second) {
        SpannableStringBuilder scanTimeText = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("scan_time_text", "string", getPackageName())), "opensans_regular");
        SpannableStringBuilder secondText = CustomTypefaceSpan.makeText(this, String.format(getString(getResources().getIdentifier("seconds_text", "string", getPackageName())), second), "opensans_bold");
        SpannableStringBuilder remainingText = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("remaining_text", "string", getPackageName())), "opensans_regular");

        mCountdownText.setText(SpanFormatter.format("%s %s %s", scanTimeText, secondText, remainingText));
    }

    /**
     * Reads the raw "model" resource in 1024-byte chunks into memory for Detector.init.
     */
    private byte[] loadModel() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        InputStream is = null;
        try {
            is = getResources().openRawResource(getResources().getIdentifier("model", "raw", getPackageName()));
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If reading throws an IOException, the bytes read so far are returned, which may be an
        // empty array.
        return baos.toByteArray();
    }


    /**
     * Pairs a regular-weight prompt with a bold instruction for each motion type.
     */
    private CharSequence getLivenessString(DetectionType type) {
        SpannableStringBuilder message = null;
        SpannableStringBuilder instruction = null;

        switch (type) {
            case BLINK:
                message = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("please_text", "string", getPackageName())), "opensans_regular");
                instruction = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("meglive_eye_open_closed", "string", getPackageName())), "opensans_bold");
                break;
            case MOUTH:
                message = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("please_text", "string", getPackageName())), "opensans_regular");
                instruction = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("meglive_mouth_open_closed", "string", getPackageName())), "opensans_bold");
                break;
            case POS_PITCH:
                message = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("slowly_nod_text", "string", getPackageName())), "opensans_regular");
                instruction = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("meglive_pitch", "string", getPackageName())), "opensans_bold");
                break;
            case POS_YAW:
                message = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("slowly_turn_text", "string", getPackageName())), "opensans_regular");
                instruction = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("meglive_yaw", "string", getPackageName())), "opensans_bold");
                break;
            case POS_YAW_LEFT:
                message = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("slowly_turn_text", "string", getPackageName())), "opensans_regular");
                instruction = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("meglive_pos_yaw_left", "string", getPackageName())), "opensans_bold");
                break;
            case POS_YAW_RIGHT:
                message = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("slowly_turn_text", "string", getPackageName())), "opensans_regular");
                instruction = CustomTypefaceSpan.makeText(this, getString(getResources().getIdentifier("meglive_pos_yaw_right", "string", getPackageName())), "opensans_bold");
                break;
        }

        // Types outside the six handled cases get an empty instruction.
        if (message == null || instruction == null) {
            return "";
        }

        return SpanFormatter.format(message, instruction);
    }

    /**
     * Pitch and yaw variants share one animation each. Types not listed return -1.
     */
    private int getLivenessAnimation(DetectionType type) {
        String identifier = "";

        switch (type) {
            case BLINK:
                identifier = "@drawable/liveness_eye_open_closed";
                break;
            case MOUTH:
                identifier = "@drawable/liveness_mouth_open_closed";
                break;
            case POS_PITCH:
            case POS_PITCH_UP:
            case POS_PITCH_DOWN:
                identifier = "@drawable/liveness_head_pitch";
                break;
            case POS_YAW:
            case POS_YAW_LEFT:
            case POS_YAW_RIGHT:
                identifier = "@drawable/liveness_head_yaw";
                break;
            default:
                return -1;
        }

        // With a null type argument, the resource type is taken from the "drawable/" part of the
        // name.
        return getResources().getIdentifier(identifier, null, getPackageName());
    }

    /**
     * Only POS_PITCH has a pitch sound; POS_PITCH_UP, POS_PITCH_DOWN and other unlisted types
     * return -1.
     */
    private int getLivenessAudio(DetectionType type) {
        String identifier = "";

        switch (type) {
            case BLINK:
                identifier = "meglive_eye_blink";
                break;
            case MOUTH:
                identifier = "meglive_mouth_open";
                break;
            case POS_PITCH:
                identifier = "meglive_pitch_down";
                break;
            case POS_YAW:
            case POS_YAW_LEFT:
            case POS_YAW_RIGHT:
                identifier = "meglive_yaw";
                break;
            default:
                return -1;
        }

        return getResources().getIdentifier(identifier, "raw", getPackageName());
    }

    /**
     * Plays a raw sound resource. If onCompleteResID is not -1, that resource is played once after
     * the first clip ends.
     */
    private void playNotification(int resId, final int onCompleteResID) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        // Resetting returns the player to its idle state so a new data source can be set, even if
        // it was playing.
        mMediaPlayer.reset();

        try {
            AssetFileDescriptor assetFileDescriptor = getResources().openRawResourceFd(resId);
            mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            assetFileDescriptor.close();

            // -1 means no follow-up clip. changeMotion passes -1 for the first step.
            if (onCompleteResID > -1) {
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playNotification(onCompleteResID, -1);
                        // The listener is cleared after queueing the follow-up, so the second clip
                        // does not chain again.
                        LivenessMotion2Activity.this.mMediaPlayer.setOnCompletionListener(null);
                    }
                });
            }
            // Preparation is asynchronous, so playback starts from the prepared callback rather
            // than right after prepareAsync.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });

            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure here is only logged. The step continues without sound.
            e.printStackTrace();
        }
    }

}
