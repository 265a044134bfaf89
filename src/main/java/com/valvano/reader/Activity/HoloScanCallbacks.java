package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.CaptureCallback;

/**
 * The hologram screen as HologramScanner sees it. The flow calls from the UI thread and asks only
 * for progress, the label checks passed, pause and resume, the end of the check and the close.
 */
final class HoloScanCallbacks implements CaptureCallback {
    final XHoloScannerActivity activity;

    HoloScanCallbacks(XHoloScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setProgress(double progress) {
        activity.setHologramProgress(progress);
    }

    @Override
    public void markLongIcPass() {
        activity.passHologramICCheck();
    }

    @Override
    public void markNamePass() {
        activity.passHologramNameCheck();
    }

    @Override
    public void markGhostPass() {
        activity.passHologramGhostCheck();
    }

    @Override
    public void setCapturing(final boolean resetState) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.recognizerView.resumeScanning(resetState);
            }
        }, activity.getStateDelay());
    }

    @Override
    public void resetScanner() {
        activity.recognizerView.pauseScanning();
    }

    /**
     * Beeps while the screen holds a player; the completion listener releases a player the screen
     * has dropped meanwhile.
     */
    @Override
    public void completeScan() {
        if (activity.scanSound != null) {
            activity.scanSound.start();
            activity.scanSound.setOnCompletionListener(new HoloScannerCompletionListener(this));
        }
        activity.hasScanHologram();
    }

    @Override
    public void closeScanner() {
        activity.finish();
    }

    // The hologram screen has no other step.
    @Override
    public void showHologramStep() {
    }

    @Override
    public void showFontSizeStep() {
    }

    @Override
    public void showFrontStep() {
    }

    @Override
    public void showBackStep() {
    }

    @Override
    public void showFrontImage(Bitmap front) {
    }

    @Override
    public void showBackImage(Bitmap back) {
    }

    @Override
    public void showFontSizeTip() {
    }

    @Override
    public void clearFrames() {
    }
}
