/*
 * Base screen for card scanning on a BlinkID RecognizerRunnerView. onCreate builds a
 * RecognizerBundle from the shared processor's recognizer plus a frame grabber whose frames reach
 * the processor as bitmaps. It wires the result, camera and metadata listeners, then registers a
 * ScannerCaptureCallback so the processor can drive the screen. Lifecycle calls are forwarded to
 * the view, and on pause the dialogs are dismissed and the scan sound is released. A successful or
 * partial result pauses scanning and hands control to the processor; subclasses supply the step UI
 * through the abstract hooks and may call the pause, resume and bypass helpers.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.entities.recognizers.framegrabber.FrameCallback;
import com.microblink.blinkid.entities.recognizers.framegrabber.FrameGrabberRecognizer;
import com.microblink.blinkid.hardware.camera.VideoResolutionPreset;
import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.metadata.MetadataCallbacks;
import com.microblink.blinkid.metadata.detection.FailedDetectionCallback;
import com.microblink.blinkid.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.blinkid.metadata.detection.points.PointsDetectionCallback;
import com.microblink.blinkid.metadata.detection.points.PointsType;
import com.microblink.blinkid.recognition.RecognitionSuccessType;
import com.microblink.blinkid.view.CameraAspectMode;
import com.microblink.blinkid.view.CameraEventsListener;
import com.microblink.blinkid.view.ocrResult.OcrResultDotsView;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.microblink.blinkid.view.recognition.ScanResultListener;
import com.microblink.blinkid.view.viewfinder.points.PointSetView;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;
import com.valvano.reader.CaptureCallback;
import com.valvano.reader.LoadingDialog;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.SearchingDialog;
import com.valvano.reader.UploadingDialog;
import com.valvano.reader.StringBuilders;
import com.valvano.reader.ReaderHelper;

public abstract class XScannerActivity extends Activity {
    /**
     * Shared with ReconfigureRecognizerTask, so a rebuilt bundle estimates frame quality the same
     * way as the bundle made in onCreate.
     */
    static final RecognizerBundle.FrameQualityEstimationMode qualityMode = RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;

    /**
     * Created once in onCreate and reused by every rebuilt bundle, so frames keep reaching the
     * processor after reconfiguration.
     */
    FrameGrabberRecognizer frameGrabber;
    RecognizerRunnerView recognizerView;
    /**
     * Replaced by ReconfigureRecognizerTask, which passes the new bundle to the view through
     * reconfigureRecognizers.
     */
    RecognizerBundle recognizerBundle;
    /**
     * Null between onPause and the next onResume; ScannerCaptureCallback.startScanSound checks
     * this before playing.
     */
    MediaPlayer scanSound = null;

    /**
     * Both overlays stay null until a subclass calls addChildView, which is why
     * DetectionOverlayCallback null-checks them.
     */
    private PointSetView pointSetView;
    private OcrResultDotsView ocrResultView;


    /**
     * Must run after onCreate has found recognizerView. Adds the subclass view first and then the
     * two detection overlays; the OCR dots view is also registered as an orientation change
     * listener of the recognizer view.
     */
    protected void addChildView(View customChildView) {
        recognizerView.addChildView(customChildView, false);

        pointSetView = new PointSetView(this, null, recognizerView.getHostScreenOrientation(),
                7, getResources().getColor(R.color.mb_mrz_point_color));
        recognizerView.addChildView(pointSetView, false);

        ocrResultView = new OcrResultDotsView(this, recognizerView.getHostScreenOrientation(), recognizerView.getInitialOrientation());
        recognizerView.addOrientationChangeListener(ocrResultView);
        recognizerView.addChildView(ocrResultView.getView(), false);
    }

    /**
     * Routes detection points to one overlay by type and clears the other. MRTD_DETECTION points
     * go to pointSetView and OCR_RESULT points go to ocrResultView; for example, an OCR_RESULT
     * detection adds dots and clears the point set. A failed detection clears both overlays.
     */
    private final class DetectionOverlayCallback implements PointsDetectionCallback, FailedDetectionCallback {

        @Override
        public void onPointsDetection(DisplayablePointsDetection pointsDetection) {
            if (pointSetView != null) {
                if (pointsDetection.getPointsType() == PointsType.MRTD_DETECTION) {
                    pointSetView.setDisplayablePointsDetection(pointsDetection);
                } else {
                    pointSetView.clearDisplayedContent();
                }
            }

            if (ocrResultView != null) {
                if (pointsDetection.getPointsType() == PointsType.OCR_RESULT) {
                    ocrResultView.addDisplayablePointsDetection(pointsDetection);
                } else {
                    ocrResultView.clearDisplayedContent();
                }
            }
        }

        @Override
        public void onDetectionFailed() {
            if (pointSetView != null) {
                pointSetView.clearDisplayedContent();
            }
            if (ocrResultView != null) {
                ocrResultView.clearDisplayedContent();
            }
        }
    }

    /**
     * Milliseconds that ScannerCaptureCallback.setCapturing waits before posting a resume;
     * subclasses can override this to change the pause between steps.
     */
    protected long getStateDelay(){
        return 1500;
    }

    protected CardConfig getCardConfig(){
        return PrefsStore.scannerProcessor.getCardConfig();
    }

    /**
     * Pauses before calling abortScan so the recognizer stops delivering results while the
     * processor aborts; unlike the OCR bypass, nothing is uploaded.
     */
    protected void bypassHologramScan(){
        PrefsStore.scannerProcessor.appendLog("Recognizer was paused for Bypassing Hologram Checks");
        recognizerView.pauseScanning();
        PrefsStore.scannerProcessor.abortScan();
    }

    /**
     * Pauses scanning, marks the processor state ready, then starts the front image upload,
     * passing this activity.
     */
    protected void bypassOCRChecksCompleteDeployScanner(){
        PrefsStore.scannerProcessor.appendLog("Recognizer was paused for Bypassing OCR Checks");
        recognizerView.pauseScanning();
        PrefsStore.scannerProcessor.markStateReady();
        PrefsStore.scannerProcessor.uploadFrontImage(this);
    }

    /**
     * Posted to the UI thread so the app may call it from any thread; resumeCamera is its
     * counterpart.
     */
    protected void pauseCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrefsStore.scannerProcessor.appendLog("Recognizer was paused by App");
                recognizerView.pauseScanning();
            }
        });
    }

    protected void resumeCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrefsStore.scannerProcessor.appendLog("Recognizer was resumed by App");
                // false resumes without resetting the recognizer state, unlike a resume requested
                // with resetState true.
                recognizerView.resumeScanning(false);
            }
        });
    }

    /**
     * Receives each frame the grabber sees and hands it to the processor as a Bitmap; the
     * Parcelable methods satisfy FrameCallback and write nothing.
     */
    private final FrameCallback frameCallback = new FrameCallback() {
        @Override
        public void onFrameAvailable(Image image, boolean isFocused, double frameQuality) {
            PrefsStore.scannerProcessor.appendLog("Debug Image Added");
            PrefsStore.scannerProcessor.setImage(image.convertToBitmap());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }
    };

    private final ScanResultListener scanResultListener = new ScanResultListener() {
        @Override
        public void onScanningDone(RecognitionSuccessType recognitionSuccessType) {
            PrefsStore.scannerProcessor.appendLog("onScanningDone returned with SuccessType " + recognitionSuccessType);
            // Only SUCCESSFUL and PARTIAL end the scan, and any other type leaves scanning
            // running. Pausing first stops further results from arriving while processScanResult
            // runs.
            if(recognitionSuccessType == RecognitionSuccessType.SUCCESSFUL || recognitionSuccessType == RecognitionSuccessType.PARTIAL){
                recognizerView.pauseScanning();
                PrefsStore.scannerProcessor.processScanResult(XScannerActivity.this);
            }
        }

        @Override
        public void onUnrecoverableError(Throwable throwable) {
            // Only logs the error with its stack trace; scanning is neither paused nor finished
            // here.
            PrefsStore.scannerProcessor.appendLog(StringBuilders.createBuilder("onUnrecoverableError returned with Error ").append(ReaderHelper.getStackTrace(throwable)).toString());
        }
    };

    /**
     * Built around this activity; onCreate hands it to the processor through setScanView.
     */
    private final CaptureCallback captureCallback = new ScannerCaptureCallback(this);

    private final CameraEventsListener cameraListener = new CameraEventsListener() {

        @Override
        public void onError(Throwable exc) {

        }

        @Override
        public void onCameraPreviewStopped() {

        }

        @Override
        public void onCameraPreviewStarted() {

        }

        @Override
        public void onAutofocusStopped(Rect[] areas) {

        }

        @Override
        public void onAutofocusStarted(Rect[] areas) {

        }

        @Override
        public void onAutofocusFailed() {

        }

        @Override
        public void onCameraPermissionDenied() {

        }
    };

    /**
     * Forwards the new configuration to the recognizer view after the platform handles it; the
     * method is final so subclasses cannot drop this forwarding.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        recognizerView.changeConfiguration(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xscanner);
        getIntent().getIntExtra("ScanCounter", 0);

        recognizerView = findViewById(R.id.scanner_recognizer_view);

        // The grabber must exist before the bundle below is built, because it becomes one of the
        // bundle's recognizers.
        frameGrabber = new FrameGrabberRecognizer(frameCallback);
        scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);

        // initial recognizer setup
        PrefsStore.scannerProcessor.appendLog("Initial Recognizer Configuration Setup");
        recognizerBundle = new RecognizerBundle(PrefsStore.scannerProcessor.getRecognizer(), frameGrabber);
        recognizerBundle.setFrameQualityEstimationMode(RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC);
        // Logs the recognizer count; if getRecognizer supplies a single recognizer, the count is 2
        // once the frame grabber is included.
        PrefsStore.scannerProcessor.appendLog(String.format("Initial Recognizer configured %s", recognizerBundle.getRecognizers().length));

        // Bundle, listeners and camera settings are all applied before create() is called at the
        // end of this setup.
        recognizerView.setRecognizerBundle(recognizerBundle);
        recognizerView.setScanResultListener(scanResultListener);
        recognizerView.setCameraEventsListener(cameraListener);

        //Allow Higher Resolutions
        recognizerView.setVideoResolutionPreset(PrefsStore.scannerProcessor.getCardConfig().isHighRes() ? VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE : VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);
        recognizerView.setHighResFrameCaptureEnabled(false);
        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        recognizerView.setTapToFocusAllowed(false);

        // A portrait start, combined with ScannerOrientationLock refusing every orientation, keeps
        // the view in portrait.
        recognizerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);
        recognizerView.setOrientationAllowedListener(new ScannerOrientationLock());

        MetadataCallbacks metadataCallbacks = new MetadataCallbacks();
        metadataCallbacks.setPointsDetectionCallback(new DetectionOverlayCallback());
        metadataCallbacks.setFirstSideRecognitionCallback(new ScannerFirstSideCallback(this));
        recognizerView.setMetadataCallbacks(metadataCallbacks);
        recognizerView.create();

        // Registered last, after the view is created, so processor callbacks that reach
        // recognizerView find it configured.
        PrefsStore.scannerProcessor.setScanView(captureCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizerView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are dismissed in both onPause and onStop, so none stays over a screen that is
        // leaving the foreground.
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        recognizerView.pause();
        if(scanSound != null){
            // The player is released here and rebuilt in onResume, so it is never held while the
            // activity is paused.
            scanSound.release();
            scanSound = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        recognizerView.resume();
        // A new player of ValvanoSDK.ScanningSound is created on every resume after onPause
        // released the previous one; the first resume keeps the one onCreate made.
        if (scanSound == null) scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs updateScanView on every start, including restarts after onStop, before the
        // recognizer view starts.
        PrefsStore.scannerProcessor.updateScanView();
        recognizerView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        recognizerView.stop();
    }

    /**
     * Step hooks that a concrete scanner screen implements; none of them is called inside this
     * class.
     */
    protected abstract void startScanFront();
    protected abstract void hasScanFront(Bitmap frontImage);
    protected abstract void setHologramProgress(double progress);
    protected abstract void startScanHologram();
    protected abstract void startScanFontSize();
    protected abstract void startScanBack();
    protected abstract void hasScanHologram();
    protected abstract void passHologramGhostCheck();
    protected abstract void passHologramNameCheck();
    protected abstract void passHologramICCheck();
    protected abstract void hasScanFontSize();
    protected abstract void hasScanBack(Bitmap backImage);

}
