package com.valvano.reader.Activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.entities.recognizers.framegrabber.FrameCallback;
import com.microblink.blinkid.entities.recognizers.framegrabber.FrameGrabberRecognizer;
import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.recognition.RecognitionSuccessType;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.microblink.blinkid.view.recognition.ScanResultListener;
import com.valvano.reader.PrefsStore;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;

/**
 * Base activity for the hologram scan. The flow in PrefsStore.hologramScanner checks each recognized
 * MyKad with the hologram server and reports an XCardResult; subclasses show its progress and the
 * label checks it passes through the abstract hooks below.
 */
public abstract class XHoloScannerActivity extends Activity {

    RecognizerRunnerView recognizerView;

    /**
     * Null while paused; onResume creates a new player.
     */
    MediaPlayer scanSound = null;

    protected abstract void setHologramProgress(double progress);

    protected abstract void passHologramICCheck();

    protected abstract void passHologramNameCheck();

    protected abstract void passHologramGhostCheck();

    /**
     * The card passed the hologram check.
     */
    protected abstract void hasScanHologram();

    /**
     * Delay in milliseconds before scanning resumes for another frame.
     */
    protected long getStateDelay() {
        return 1500L;
    }

    /**
     * Every frame is kept as the flow's debug image.
     */
    private final FrameCallback frameCallback = new FrameCallback() {
        @Override
        public void onFrameAvailable(Image image, boolean isFocused, double frameQuality) {
            PrefsStore.hologramScanner.setImage(image.convertToBitmap());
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
     * Pauses scanning and hands the recognized card to the flow, which resumes scanning itself.
     */
    private final ScanResultListener scanResultListener = new ScanResultListener() {
        @Override
        public void onScanningDone(RecognitionSuccessType recognitionSuccessType) {
            if (recognitionSuccessType == RecognitionSuccessType.SUCCESSFUL || recognitionSuccessType == RecognitionSuccessType.PARTIAL) {
                recognizerView.pauseScanning();
                PrefsStore.hologramScanner.processHologramBitmap(XHoloScannerActivity.this);
            }
        }

        @Override
        public void onUnrecoverableError(Throwable throwable) {
            Log.e("XHoloScannerActivity", "onUnrecoverableError: ", throwable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xscanner);

        recognizerView = findViewById(R.id.scanner_recognizer_view);
        recognizerView.setRecognizerBundle(new RecognizerBundle(PrefsStore.hologramScanner.getFrameGrabber(), new FrameGrabberRecognizer(frameCallback)));
        recognizerView.setScanResultListener(scanResultListener);
        recognizerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);
        recognizerView.setOrientationAllowedListener(new HoloScannerOrientationLock());
        recognizerView.create();

        // Registered once the view exists, so the flow can pause and resume it.
        PrefsStore.hologramScanner.setCaptureCallback(new HoloScanCallbacks(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        recognizerView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recognizerView.resume();
        scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    @Override
    protected void onPause() {
        super.onPause();
        recognizerView.pause();
        // A beep still playing is released by its completion listener once it ends.
        if (scanSound != null && !scanSound.isPlaying()) {
            scanSound.release();
        }
        scanSound = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        recognizerView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizerView.destroy();
    }
}
