package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.ScanController;

/**
 * The hologram V2 screen as HologramProcessor sees it. The flow calls from the UI thread and asks
 * only for progress, pause and resume, the end of the hologram step and the end of the scan.
 */
final class HoloScanV2Callbacks implements ScanController {
    final XHoloScannerV2Activity activity;

    HoloScanV2Callbacks(XHoloScannerV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void finish() {
        activity.finish();
    }

    @Override
    public void setProgress(double progress) {
        activity.scanningProgress(progress);
    }

    @Override
    public void setRetry(final boolean resetState) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.recognizerView.resumeScanning(resetState);
            }
        }, activity.getStateDelay());
    }

    @Override
    public void pauseCapture() {
        activity.recognizerView.pauseScanning();
    }

    /**
     * Beeps while the screen holds a player; the completion listener releases a player the screen
     * has dropped meanwhile.
     */
    @Override
    public void restartHologram() {
        if (activity.scanSound != null) {
            activity.scanSound.start();
            activity.scanSound.setOnCompletionListener(new HoloScannerV2CompletionListener(this));
        }
        activity.hasScanHologram();
    }

    // The hologram screen has no other step.
    @Override
    public void resetStep() {
    }

    @Override
    public void setFrontImage(Bitmap front) {
    }

    @Override
    public void setBackImage(Bitmap back) {
    }

    @Override
    public void showHologramStep() {
    }

    @Override
    public void showMultiFrameStep() {
    }

    @Override
    public void showFrontStep() {
    }

    @Override
    public void showBackStep() {
    }

    @Override
    public void restartMultiFrame() {
    }
}
