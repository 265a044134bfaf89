package com.valvano.reader;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.microblink.blinkid.directApi.DirectApiErrorListener;
import com.microblink.blinkid.directApi.RecognizerRunner;
import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.image.ImageBuilder;
import com.microblink.blinkid.metadata.MetadataCallbacks;
import com.microblink.blinkid.metadata.recognition.FirstSideRecognitionCallback;
import com.microblink.blinkid.recognition.RecognitionSuccessType;
import com.microblink.blinkid.view.recognition.ScanResultListener;
import com.valvano.reader.Camera.XCameraDirectPreview;

/**
 * Scanner screen on the direct camera preview: XCameraDirectPreview shows the back camera and each
 * preview frame goes to the front-ID flow's recognizer through BlinkID's direct API. The flow
 * drives the screen through CaptureCallback as it drives XScannerActivity; the app's subclass
 * shows the steps (the show* and mark* members and setProgress), which the flow calls on the UI
 * thread.
 */
public abstract class ScannerDirectActivity extends Activity implements CaptureCallback, Camera.PreviewCallback {
    private XCameraDirectPreview cameraPreview;
    private RecognizerRunner recognizerRunner;
    /**
     * Frames are recognized only while this is set. A result clears it until the flow resumes
     * capture.
     */
    private boolean scanning = false;

    private final ScanResultListener scanResultListener = new ScanResultListener() {
        @Override
        public void onScanningDone(RecognitionSuccessType recognitionSuccessType) {
            if (recognitionSuccessType == RecognitionSuccessType.SUCCESSFUL || recognitionSuccessType == RecognitionSuccessType.PARTIAL)
                processResult();
        }

        @Override
        public void onUnrecoverableError(Throwable throwable) {
            PrefsStore.scannerProcessor.appendLog("onUnrecoverableError returned with Error " + ReaderHelper.getStackTrace(throwable));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraPreview = new XCameraDirectPreview(this);
        cameraPreview.setPreviewCallback(this);
        setContentView(cameraPreview);

        // A multi-side recognizer hands over its first side as XScannerActivity's does.
        MetadataCallbacks metadataCallbacks = new MetadataCallbacks();
        metadataCallbacks.setFirstSideRecognitionCallback(new FirstSideRecognitionCallback() {
            @Override
            public void onFirstSideRecognitionFinished() {
                processResult();
            }
        });
        recognizerRunner = RecognizerRunner.getSingletonInstance();
        recognizerRunner.setMetadataCallbacks(metadataCallbacks);
        recognizerRunner.initialize(this, new RecognizerBundle(PrefsStore.scannerProcessor.getRecognizer()), new DirectApiErrorListener() {
            @Override
            public void onRecognizerError(Throwable throwable) {
                PrefsStore.scannerProcessor.appendLog("onRecognizerError returned with Error " + ReaderHelper.getStackTrace(throwable));
            }
        });
        PrefsStore.scannerProcessor.setScanView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrefsStore.scannerProcessor.updateScanView();
        scanning = true;
    }

    /**
     * The camera is released while paused; the preview opens it again when its surface returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cameraPreview.releaseCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizerRunner.terminate();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanning && recognizerRunner.getCurrentState() == RecognizerRunner.State.READY) {
            Camera.Size size = cameraPreview.getBestSize();
            recognizerRunner.recognizeVideoImage(ImageBuilder.buildImageFromCamera1NV21Frame(data, size.width, size.height, Orientation.ORIENTATION_LANDSCAPE_RIGHT, null), scanResultListener);
        }
        cameraPreview.returnBuffer();
    }

    private void processResult() {
        scanning = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrefsStore.scannerProcessor.processScanResult(ScannerDirectActivity.this);
            }
        });
    }

    /**
     * Resumes 1.5 s later, as XScannerActivity does by default.
     */
    @Override
    public void setCapturing(final boolean resetState) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resetState)
                    recognizerRunner.resetRecognitionState();
                scanning = true;
            }
        }, 1500);
    }

    @Override
    public void clearFrames() {
        recognizerRunner.reconfigureRecognizers(new RecognizerBundle(PrefsStore.scannerProcessor.getRecognizer()));
    }

    @Override
    public void resetScanner() {
        scanning = false;
    }

    @Override
    public void closeScanner() {
        finish();
    }
}
