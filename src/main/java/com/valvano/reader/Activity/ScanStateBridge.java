package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.ScanController;

/**
 * Relays controller events to the activity. Each event is posted with runOnUiThread, so it runs on
 * the main thread whatever thread calls it; finishScanner is the only exception.
 */
final class ScanStateBridge implements ScanController {
    final XScannerV2Activity activity;

    ScanStateBridge(XScannerV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void finishScanner() {
        activity.finish();
    }

    @Override
    public final void onScanFrames() {
        this.activity.runOnUiThread(new ScanFramesTask(this));
    }

    @Override
    public final void onScanHologram() {
        this.activity.runOnUiThread(new ScanHologramTask(this));
    }

    @Override
    public final void onHasScannedFrames() {
        this.activity.runOnUiThread(new HasScannedFramesTask(this));
    }

    @Override
    public final void onStartScanFront() {
        this.activity.runOnUiThread(new StartScanFrontTask(this));
    }

    @Override
    public final void onStartScanHologram() {
        this.activity.runOnUiThread(new StartScanHologramTask(this));
    }

    @Override
    public final void onScanFrontResult(Bitmap in) {
        this.activity.runOnUiThread(new ScanFrontResultTask(this, in));
    }

    @Override
    public final void onStartScanBack() {
        this.activity.runOnUiThread(new StartScanBackTask(this));
    }

    /**
     * The player is null between onPause and onResume, so no sound plays then.
     */
    static void playScanningSound(ScanStateBridge bridge) {
        if(bridge.activity.scanningSound != null) {
            bridge.activity.scanningSound.start();
            bridge.activity.scanningSound.setOnCompletionListener(new ScannerV2SoundEmptyListener());
        }
    }

    @Override
    public final void onScanBackResult(Bitmap in) {
        this.activity.runOnUiThread(new ScanBackResultTask(this, in));
    }

    @Override
    public final void scheduleResume(boolean resetState) {
        // Posted to the main looper after getStateDelay(), which is 1500 ms unless overridden.
        // resetState is carried through to ResumeScanningTask.
        new Handler(Looper.getMainLooper()).postDelayed(new ScheduleResumeTask(this, resetState), this.activity.getStateDelay());
    }

    @Override
    public final void onRecognizerReconfigure() {
        this.activity.runOnUiThread(new ReconfigureRecognizerTask(this));
    }

    @Override
    public final void onScanProgress(double amount) {
        this.activity.runOnUiThread(new ScanProgressTask(this, amount));
    }
}
