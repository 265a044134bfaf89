/*
 * Hosts the BlinkID camera scan screen around the static processor PrefsStore.scannerV2Processor.
 * onCreate builds a RecognizerRunnerView over a bundle of the processor's recognizer and a frame
 * grabber, wires the result, camera, metadata and orientation listeners, then registers a
 * ScanStateBridge as the processor's controller. Finished scans go from onScanningDone to the
 * processor, and controller calls return through the bridge. Lifecycle methods forward to the view
 * in step (create, start, resume, pause, stop, destroy), while the scanning sound is released in
 * onPause and rebuilt in onResume. Subclasses supply the abstract per-step UI hooks and the
 * overlay view.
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
import com.valvano.reader.ReaderHelper;
import com.valvano.reader.StringBuilders;
import com.valvano.reader.LoadingDialog;
import com.valvano.reader.SearchingDialog;
import com.valvano.reader.UploadingDialog;
import com.valvano.reader.ScanController;
import com.valvano.reader.PrefsStore;

public abstract class XScannerV2Activity extends Activity {
    private final ScanResultListener scanResultListener = new ScanResultListener() {
        public void onScanningDone(RecognitionSuccessType type) {
            PrefsStore.scannerV2Processor.appendLog("onScanningDone returned with SuccessType " + type);
            // Only SUCCESSFUL and PARTIAL end a scan. Scanning is paused before processResult so no
            // further results arrive while the controller finishes. Any other type leaves scanning
            // running.
            if (type == RecognitionSuccessType.SUCCESSFUL || type == RecognitionSuccessType.PARTIAL) {
                recognizerView.pauseScanning();
                PrefsStore.scannerV2Processor.processResult(XScannerV2Activity.this);
            }
        }

        // Errors are only logged; scanning is neither paused nor restarted, and the activity stays
        // open.
        public void onUnrecoverableError(Throwable it) {
            PrefsStore.scannerV2Processor.appendLog(StringBuilders.createBuilder("onUnrecoverableError returned with Error ").append(ReaderHelper.getStackTrace(it)).toString());
        }
    };
    /**
     * Built during field initialization with this; its constructor only stores the reference, so
     * nothing of the activity is used before onCreate registers it with the processor.
     */
    private final ScanController scanStateListener = new ScanStateBridge(this);
    /**
     * Null before onCreate, after onPause until the next onResume, or when MediaPlayer.create
     * fails, so every reader must check for null.
     */
    MediaPlayer scanningSound = null;
    /**
     * ReconfigureRecognizerV2Task reads this constant, while onCreate passes AUTOMATIC directly, so
     * the two must be kept equal.
     */
    final static RecognizerBundle.FrameQualityEstimationMode qualityMode = RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;
    /**
     * Assigned in onCreate, and every lifecycle method and pause or resume helper dereferences it,
     * so none of them may run before onCreate.
     */
    RecognizerRunnerView recognizerView;
    /**
     * Bundled with the processor's recognizer; through frameCallback it hands each frame it grabs
     * to the processor as a bitmap.
     */
    FrameGrabberRecognizer frameGrabber;
    RecognizerBundle recognizerBundle;
    /**
     * Both overlays are created only in addChildView and stay null until then, which is why
     * PointsDetectionHandler checks each before use.
     */
    private PointSetView pointSetView;
    private OcrResultDotsView ocrDotsView;
    /**
     * Every camera event is a no-op: autofocus, preview changes, denied permission and camera
     * errors are neither logged nor shown here.
     */
    private final CameraEventsListener cameraEventsListener = new CameraEventsListener() {
        public void onAutofocusFailed() {
        }

        public void onAutofocusStarted(Rect[] areas) {
        }

        public void onAutofocusStopped(Rect[] areas) {
        }

        public void onCameraPermissionDenied() {
        }

        public void onCameraPreviewStarted() {
        }

        public void onCameraPreviewStopped() {
        }

        public void onError(Throwable it) {
        }
    };

    /**
     * Adds the caller's view, then a point set view and an OCR dots view, both built for the
     * view's current host orientation. Only the dots view is registered for orientation changes.
     * It must run after onCreate has set recognizerView; calling it again adds another pair of
     * overlays and replaces both fields.
     */
    protected void addChildView(View childView) {
        recognizerView.addChildView(childView, false);
        pointSetView = new PointSetView(this, null, recognizerView.getHostScreenOrientation(), 7, getResources().getColor(R.color.mb_mrz_point_color));
        recognizerView.addChildView(pointSetView, false);
        ocrDotsView = new OcrResultDotsView(this, recognizerView.getHostScreenOrientation(), recognizerView.getInitialOrientation());
        recognizerView.addOrientationChangeListener(ocrDotsView);
        recognizerView.addChildView(ocrDotsView.getView(), false);
    }

    /**
     * Subclasses must implement each of these hooks; nothing in this class calls them directly.
     */
    abstract protected void scanningProgress(double progress);

    abstract protected void hasScannedFrames();

    abstract protected void startScanFrames();

    abstract protected void startScanFront();

    abstract protected void startScanBack();

    abstract protected void startScanHologram();

    abstract protected void hasScanFront(Bitmap bitmap);

    abstract protected void hasScanBack(Bitmap bitmap);

    abstract protected void hasScanHologram();

    /**
     * Same pause-then-hand-off order as onScanningDone, but the processor is asked to restart the
     * scanner rather than to process a result.
     */
    protected void bypassHologramScan() {
        PrefsStore.scannerV2Processor.appendLog("Recognizer was paused for Bypassing Hologram Checks");
        recognizerView.pauseScanning();
        PrefsStore.scannerV2Processor.restartScanner();
    }

    /**
     * Pauses recognition first, then lets the processor continue with this activity, without
     * waiting for another recognition result.
     */
    protected void bypassOCRChecksCompleteDeployScanner() {
        PrefsStore.scannerV2Processor.appendLog("Recognizer was paused for Bypassing OCR Checks");
        recognizerView.pauseScanning();
        PrefsStore.scannerV2Processor.continueProcessing(this);
    }

    /**
     * Returns the shared processor's config, the same object onCreate reads to choose the video
     * resolution.
     */
    protected CardConfig getCardConfig() {
        return PrefsStore.scannerV2Processor.getConfig();
    }

    /**
     * recognizerView must already exist, since the new configuration is forwarded to it unchecked.
     */
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recognizerView.changeConfiguration(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xscanner);

        recognizerView = findViewById(R.id.scanner_recognizer_view);
        // The grabber must exist before the bundle, which takes it as its second recognizer after
        // the processor's.
        frameGrabber = new FrameGrabberRecognizer(frameCallback);

        scanningSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);

        PrefsStore.scannerV2Processor.appendLog("Initial Recognizer Configuration Setup");
        recognizerBundle = new RecognizerBundle(PrefsStore.scannerV2Processor.getRecognizer(), frameGrabber);
        recognizerBundle.setFrameQualityEstimationMode(RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC);
        PrefsStore.scannerV2Processor.appendLog(String.format("Initial Recognizer configured %s", recognizerBundle.getRecognizers().length));

        recognizerView.setRecognizerBundle(recognizerBundle);
        recognizerView.setScanResultListener(scanResultListener);
        recognizerView.setCameraEventsListener(cameraEventsListener);
        // A high-res config selects the largest available video preset and any other selects the
        // default; high-res still-frame capture stays off either way.
        recognizerView.setVideoResolutionPreset(PrefsStore.scannerV2Processor.getConfig().isHighRes() ? VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE : VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);
        recognizerView.setHighResFrameCaptureEnabled(false);
        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        recognizerView.setTapToFocusAllowed(false);
        // Combined with ScannerV2OrientationLock, which rejects every orientation, the view stays
        // portrait.
        recognizerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);
        recognizerView.setOrientationAllowedListener(new ScannerV2OrientationLock());

        MetadataCallbacks metadataCallbacks = new MetadataCallbacks();
        // Points detections are drawn into the overlays from addChildView, and first-side
        // recognition is passed to ScannerV2FirstSideCallback with this activity.
        metadataCallbacks.setPointsDetectionCallback(new PointsDetectionHandler());
        metadataCallbacks.setFirstSideRecognitionCallback(new ScannerV2FirstSideCallback(XScannerV2Activity.this));
        recognizerView.setMetadataCallbacks(metadataCallbacks);
        // Every setter above runs before create, so the view is created with the full
        // configuration.
        recognizerView.create();

        // Registered last, after the view has been created, so controller calls that touch
        // recognizerView find it set.
        PrefsStore.scannerV2Processor.setScanController(scanStateListener);
    }

    protected void onDestroy() {
        super.onDestroy();
        recognizerView.destroy();
    }

    /**
     * Dismisses all three dialogs before pausing the camera, then releases the player so none is
     * held while paused; onResume creates a fresh one.
     */
    protected void onPause() {
        super.onPause();
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        recognizerView.pause();
        if(scanningSound != null) {
            scanningSound.release();
            scanningSound = null;
        }
    }

    protected void onResume() {
        super.onResume();
        recognizerView.resume();
        // Recreated with onCreate's sound on every resume after onPause released it; the first
        // resume keeps the one onCreate made.
        if (scanningSound == null) scanningSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    /**
     * advanceRecognizer runs on every start, including a return after onStop, and always before
     * the view starts.
     */
    protected void onStart() {
        super.onStart();
        PrefsStore.scannerV2Processor.advanceRecognizer();
        recognizerView.start();
    }

    /**
     * Mirrors onPause for the dialogs, then stops the view to match onStart.
     */
    protected void onStop() {
        super.onStop();
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        recognizerView.stop();
    }

    /**
     * Posts to the main thread, so callers on any thread may use it. pauseScanning stops only
     * recognition, unlike the lifecycle pause in onPause.
     */
    protected void pauseCamera() {
        runOnUiThread(new Runnable() {
            public void run() {
                PrefsStore.scannerV2Processor.appendLog("Recognizer was paused by App");
                recognizerView.pauseScanning();
            }
        });
    }

    /**
     * Also posted to the main thread; false is passed as resumeScanning's reset flag, so
     * recognizer state is not reset.
     */
    protected void resumeCamera() {
        runOnUiThread(new Runnable() {
            public void run() {
                PrefsStore.scannerV2Processor.appendLog("Recognizer was resumed by App");
                recognizerView.resumeScanning(false);
            }
        });
    }

    /**
     * Delay in milliseconds before setRetry resumes scanning. 1500 means 1.5 s; subclasses
     * may override it.
     */
    protected long getStateDelay() {
        return 1500;
    }

    /**
     * Every frame is logged and converted to a bitmap for the processor; the focus flag and frame
     * quality are ignored. The Parcelable methods write nothing, so no state of this callback is
     * ever put into a parcel.
     */
    private final FrameCallback frameCallback = new FrameCallback() {
        @Override
        public final void onFrameAvailable(Image image, boolean isFocused, double frameQuality) {
            PrefsStore.scannerV2Processor.appendLog("Debug Image Added");
            PrefsStore.scannerV2Processor.setImage(image.convertToBitmap());
        }

        @Override
        public final int describeContents() {
            return 0;
        }
        @Override
        public final void writeToParcel(Parcel dest, int flags) {}
    };

    /**
     * MRTD points go to the point set view and OCR points to the dots view, and each view is
     * cleared when a detection of another type arrives, so at most one overlay shows points. Two
     * OCR detections in a row accumulate in the dots view, because it adds rather than replaces.
     */
    private final class PointsDetectionHandler implements PointsDetectionCallback, FailedDetectionCallback {
        public void onPointsDetection(DisplayablePointsDetection pointsDetection) {
            if (pointSetView != null) {
                if (pointsDetection.getPointsType() == PointsType.MRTD_DETECTION) {
                    pointSetView.setDisplayablePointsDetection(pointsDetection);
                } else {
                    pointSetView.clearDisplayedContent();
                }
            }
            if (ocrDotsView != null) {
                if (pointsDetection.getPointsType() == PointsType.OCR_RESULT) {
                    ocrDotsView.addDisplayablePointsDetection(pointsDetection);
                } else {
                    ocrDotsView.clearDisplayedContent();
                }
            }
        }

        /**
         * A failed detection leaves both overlays as they were.
         */
        public void onDetectionFailed() {
        }
    }
}
