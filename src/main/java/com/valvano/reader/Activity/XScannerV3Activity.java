/*
 * Hosts the BlinkID recognizer view for the V3 ID scan and connects it to the shared processor in
 * PrefsStore.scannerV3Processor. onCreate builds a recognizer bundle from the processor's
 * recognizer and a local frame grabber, wires the result, camera and metadata listeners, and then
 * registers a ScannerV3Callbacks as the processor's ScanController. Through that controller the
 * processor drives the subclass's abstract step hooks on the UI thread. Both a successful or
 * partial scan and the first-side callback pause scanning and pass the activity to processFrame,
 * while the lifecycle methods forward to the view, dismiss dialogs, and release and recreate the
 * scan sound.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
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
import com.valvano.reader.LoadingDialog;
import com.valvano.reader.R;
import com.valvano.reader.ScanController;
import com.valvano.reader.SearchingDialog;
import com.valvano.reader.UploadingDialog;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.ValvanoSDK;

/**
 * Base activity for the back-ID scan. The flow in PrefsStore.scannerV3Processor drives the scanning
 * state, and subclasses react through the abstract hooks below.
 */
public abstract class XScannerV3Activity extends Activity {


    /**
     * Assigned in onCreate from the layout; the lifecycle methods, listeners and posted tasks use
     * it without null checks.
     */
    RecognizerRunnerView recognizerView;
    /**
     * Holds the bundle built in onCreate until ReconfigureRecognizerV3Task replaces it on a reset.
     */
    RecognizerBundle recognizerBundle;
    /**
     * Created once in onCreate and put into every rebuilt bundle, so frames keep reaching
     * frameCallback after a reset.
     */
    FrameGrabberRecognizer frameGrabber;

    /**
     * Stays null until addChildView runs; the detection listener checks for null, so detections
     * that arrive earlier are ignored.
     */
    private PointSetView pointSetView;
    private OcrResultDotsView ocrDotsView;

    /**
     * ReconfigureRecognizerV3Task shares this mode, so a rebuilt bundle estimates frame quality the
     * same way as the bundle built in onCreate.
     */
    static final RecognizerBundle.FrameQualityEstimationMode frameQualityMode =
            RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;

    /**
     * Null from onPause until onResume recreates it, and also when MediaPlayer.create fails, so
     * every reader must check for null.
     */
    MediaPlayer scanSound = null;

    /**
     * Adds the subclass's overlay first and then the point view and OCR dots view on top of it;
     * until a subclass calls this, both detection views stay null.
     */
    protected void addChildView(View view) {
        recognizerView.addChildView(view, false);

        pointSetView = new PointSetView(this, null, recognizerView.getHostScreenOrientation(), 7, getResources().getColor(R.color.mb_mrz_point_color));
        recognizerView.addChildView(pointSetView, false);

        ocrDotsView = new OcrResultDotsView(this, recognizerView.getHostScreenOrientation(), recognizerView.getInitialOrientation());
        // Only the dots view subscribes to orientation changes; the point view gets the host
        // orientation once, at construction.
        recognizerView.addOrientationChangeListener(ocrDotsView);
        recognizerView.addChildView(ocrDotsView.getView(), false);
    }

    /**
     * Called on the UI thread from ScannerV3Callbacks.showMultiFrameStep when the flow enters the
     * multi-frame step.
     */
    protected abstract void startScanFrames();

    protected abstract void hasScannedFrames();

    protected abstract void startScanHologram();

    protected abstract void hasScanHologram();

    protected abstract void startScanFront();

    protected abstract void hasScanFront(Bitmap front);

    protected abstract void startScanBack();

    protected abstract void hasScanBack(Bitmap back);

    protected abstract void scanningProgress(double progress);


    /**
     * Only logs and asks the processor to retry; scanning is not paused here, unlike the two OCR
     * bypasses.
     */
    protected void bypassHologramScan() {
        PrefsStore.scannerV3Processor.appendLog("Recognizer was paused for Bypassing Hologram Checks");
        PrefsStore.scannerV3Processor.retryScan();
    }

    /**
     * Scanning is paused before the processor hears of the timeout and uploads the front image, so
     * the view delivers no new result during the upload.
     */
    protected void bypassOCRChecksTimeoutDeployScanner() {
        PrefsStore.scannerV3Processor.appendLog("Recognizer was paused for Timeout OCR");
        recognizerView.pauseScanning();
        PrefsStore.scannerV3Processor.onScanTimeout();
        PrefsStore.scannerV3Processor.uploadFrontImage(this);
    }


    /**
     * Same sequence as the timeout bypass, but the processor is told of a user close instead.
     */
    protected void bypassOCRChecksCompleteDeployScanner() {
        PrefsStore.scannerV3Processor.appendLog("Recognizer was paused for Bypassing OCR Checks");
        recognizerView.pauseScanning();
        PrefsStore.scannerV3Processor.onUserClose();
        PrefsStore.scannerV3Processor.uploadFrontImage(this);
    }

    /**
     * Pauses scanning on the UI thread.
     */
    protected void pauseCamera() {
        // Posted with runOnUiThread so callers on any thread can pause the view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrefsStore.scannerV3Processor.appendLog("Recognizer was paused by App");
                recognizerView.pauseScanning();
            }
        });
    }

    /**
     * Resumes scanning on the UI thread.
     */
    protected void resumeCamera() {
        // Posted with runOnUiThread so callers on any thread can resume the view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrefsStore.scannerV3Processor.appendLog("Recognizer was resumed by App");
                recognizerView.resumeScanning(false);
            }
        });
    }

    /**
     * Delay in milliseconds before scanning resumes after a state change.
     */
    protected long getStateDelay() {
        // Read by ScannerV3Callbacks.setRetry; subclasses may override it. The value
        // 1500L waits 1.5 s before scanning resumes.
        return 1500L;
    }

    /**
     * Configuration built internally for ID Scanning processes.
     *
     * @return {@link CardConfig} configuration
     */
    protected CardConfig getCardConfig() {
        // Delegates to the processor, which also supplies the config that onCreate reads for the
        // resolution choice.
        return PrefsStore.scannerV3Processor.getCardConfig();
    }

    /**
     * Stores every frame the frame grabber delivers as a bitmap in the processor, whatever its
     * focus flag or quality value; the Parcelable methods write nothing.
     */
    private final FrameCallback frameCallback = new FrameCallback() {
        @Override
        public void onFrameAvailable(Image image, boolean isFocused, double frameQuality) {
            PrefsStore.scannerV3Processor.appendLog("Debug Image Added");
            PrefsStore.scannerV3Processor.setImage(image.convertToBitmap());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }
    };

    /**
     * Pauses scanning and hands the result over once recognition succeeds fully or partially.
     */
    private final ScanResultListener scanResultListener = new ScanResultListener() {
        @Override
        public void onScanningDone(RecognitionSuccessType recognitionSuccessType) {
            // Any other success type is ignored and leaves scanning running.
            if (recognitionSuccessType == RecognitionSuccessType.SUCCESSFUL || recognitionSuccessType == RecognitionSuccessType.PARTIAL) {
                recognizerView.pauseScanning();
                PrefsStore.scannerV3Processor.processFrame(XScannerV3Activity.this);
            }
        }

        @Override
        public void onUnrecoverableError(Throwable throwable) {
            // The error is only logged; the scan flow and the view state are left as they are.
            Log.e("XScannerV3Activity", "onUnrecoverableError: ", throwable);
        }
    };

    /**
     * Created with the activity and registered with the processor at the end of onCreate.
     */
    private final ScanController stateCallback = new ScannerV3Callbacks(this);

    /**
     * Empty implementation for {@link CameraEventsListener}; camera events are ignored.
     */
    private final CameraEventsListener cameraEventsListener = new CameraEventsListener() {
        @Override
        public void onCameraPreviewStarted() {
        }

        @Override
        public void onCameraPreviewStopped() {
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onAutofocusFailed() {
        }

        @Override
        public void onAutofocusStarted(Rect[] rects) {

        }

        @Override
        public void onAutofocusStopped(Rect[] rects) {
        }

        // Permission denial gets no handling here either, so the screen does not react to it.
        @Override
        public void onCameraPermissionDenied() {
        }
    };

    /**
     * Routes each detection to its overlay: MRTD points go to the point view and OCR results to
     * the dots view, while any other type clears that view. For example, an OCR_RESULT detection
     * clears the point view and adds to the dots view.
     */
    private final class DetectionOverlayListener implements PointsDetectionCallback, FailedDetectionCallback {
        @Override
        public void onPointsDetection(DisplayablePointsDetection displayablePointsDetection) {
            if (pointSetView != null) {
                if (displayablePointsDetection.getPointsType() == PointsType.MRTD_DETECTION) {
                    pointSetView.setDisplayablePointsDetection(displayablePointsDetection);
                } else {
                    pointSetView.clearDisplayedContent();
                }
            }
            if (ocrDotsView != null) {
                if (displayablePointsDetection.getPointsType() == PointsType.OCR_RESULT) {
                    ocrDotsView.addDisplayablePointsDetection(displayablePointsDetection);
                } else {
                    ocrDotsView.clearDisplayedContent();
                }
            }
        }

        @Override
        public void onDetectionFailed() {
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recognizerView.changeConfiguration(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xscanner);

        recognizerView = findViewById(R.id.scanner_recognizer_view);

        // Built before the bundle, which holds it next to the processor's recognizer.
        frameGrabber = new FrameGrabberRecognizer(frameCallback);

        // MediaPlayer.create returns null when the sound cannot be prepared, which is why
        // scanSound is null-checked wherever it is used.
        scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);

        PrefsStore.scannerV3Processor.appendLog("Initial Recognizer Configuration Setup");

        recognizerBundle = new RecognizerBundle(PrefsStore.scannerV3Processor.getFrameGrabber(), frameGrabber);
        recognizerBundle.setFrameQualityEstimationMode(frameQualityMode);

        // Logs the number of recognizers in the bundle: the processor's recognizer plus the frame
        // grabber, so two.
        PrefsStore.scannerV3Processor.appendLog(String.format("Initial Recognizer configured %s", recognizerBundle.getRecognizers().length));

        // All configuration comes before create(), so the view is built with these listeners and
        // settings.
        recognizerView.setRecognizerBundle(recognizerBundle);
        recognizerView.setScanResultListener(scanResultListener);
        recognizerView.setCameraEventsListener(cameraEventsListener);

        // isHighRes picks the largest available video resolution and otherwise the default;
        // high-res still capture stays off either way.
        recognizerView.setVideoResolutionPreset(PrefsStore.scannerV3Processor.getCardConfig().isHighRes() ? VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE : VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);
        recognizerView.setHighResFrameCaptureEnabled(false);

        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);

        // Portrait is effectively fixed, because ScannerV3OrientationLock rejects every rotation.
        recognizerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);
        recognizerView.setOrientationAllowedListener(new ScannerV3OrientationLock());

        MetadataCallbacks mCallbacks = new MetadataCallbacks();
        mCallbacks.setPointsDetectionCallback(new DetectionOverlayListener());
        // The first-side callback pauses and processes just as a successful scan result does, so a
        // two-sided document reaches processFrame after its first side.
        mCallbacks.setFirstSideRecognitionCallback(new ScannerV3FirstSideCallback(this));

        recognizerView.setMetadataCallbacks(mCallbacks);

        recognizerView.create();

        // Registered after create(), so any step the processor reports from here on finds a built
        // view.
        PrefsStore.scannerV3Processor.setScanController(stateCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed after super.onDestroy, as the final teardown step.
        recognizerView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All three dialogs are dismissed so none stays over the paused screen; onStop repeats
        // this.
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        recognizerView.pause();
        if (scanSound != null) {
            // Released and nulled so ScannerV3Callbacks.playScanSound skips the sound while the
            // activity is paused.
            scanSound.release();
            scanSound = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        recognizerView.resume();
        // A fresh player of onCreate's sound after a pause balances the release in onPause; the
        // first resume keeps the one onCreate made.
        if (scanSound == null) scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The processor's phase update runs before the view starts, ahead of any frames from this
        // start.
        PrefsStore.scannerV3Processor.updateScanPhase();
        recognizerView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        // Stops the view that onStart started.
        recognizerView.stop();
    }
}
