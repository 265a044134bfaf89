/*
 * Turns ScanController callbacks into work on the wrapped XScannerV2Activity. Most methods wrap
 * the event in a task object that receives this bridge, plus any bitmap or progress value, and
 * post it with runOnUiThread. finish calls the activity directly, and setRetry instead posts its
 * task to a main-looper Handler after the activity's delay. The bridge holds no state beyond the
 * activity reference, which playScanningSound reads through a bridge argument.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.ScanController;

/**
 * Relays controller events to the activity. Each event is posted with runOnUiThread, so it runs on
 * the main thread whatever thread calls it; finish is the only exception.
 */
final class ScanStateBridge implements ScanController {
    /**
     * Package-visible and final so static helpers such as playScanningSound can reach the activity
     * through a bridge passed to them.
     */
    final XScannerV2Activity activity;

    ScanStateBridge(XScannerV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void finish() {
        activity.finish();
    }

    @Override
    public final void showMultiFrameStep() {
        this.activity.runOnUiThread(new StartScanFramesTask(this));
    }

    @Override
    public final void restartHologram() {
        this.activity.runOnUiThread(new HasScanHologramTask(this));
    }

    @Override
    public final void restartMultiFrame() {
        this.activity.runOnUiThread(new HasScannedFramesTask(this));
    }

    @Override
    public final void showFrontStep() {
        this.activity.runOnUiThread(new StartScanFrontTask(this));
    }

    @Override
    public final void showHologramStep() {
        this.activity.runOnUiThread(new StartScanHologramTask(this));
    }

    @Override
    public final void setFrontImage(Bitmap in) {
        this.activity.runOnUiThread(new ScanFrontResultTask(this, in));
    }

    @Override
    public final void showBackStep() {
        this.activity.runOnUiThread(new StartScanBackTask(this));
    }

    /**
     * Plays only when the activity still holds a player: onPause releases it and sets the field to
     * null, and MediaPlayer.create can return null. The completion listener is attached right
     * after start.
     */
    static void playScanningSound(ScanStateBridge bridge) {
        if(bridge.activity.scanningSound != null) {
            bridge.activity.scanningSound.start();
            bridge.activity.scanningSound.setOnCompletionListener(new ScannerV2SoundEmptyListener());
        }
    }

    @Override
    public final void setBackImage(Bitmap in) {
        this.activity.runOnUiThread(new ScanBackResultTask(this, in));
    }

    /**
     * A new Handler is built on each call, so two calls inside one delay queue two separate resume
     * tasks.
     */
    @Override
    public final void setRetry(boolean resetState) {
        // Posted to the main looper after getStateDelay(), which is 1500 ms unless overridden.
        // resetState is carried through to ResumeScanningV2Task.
        new Handler(Looper.getMainLooper()).postDelayed(new ScheduleResumeTask(this, resetState), this.activity.getStateDelay());
    }

    @Override
    public final void resetStep() {
        this.activity.runOnUiThread(new ReconfigureRecognizerV2Task(this));
    }

    @Override
    public final void setProgress(double amount) {
        // amount is passed on unchanged; no range is checked here.
        this.activity.runOnUiThread(new ScanProgressTask(this, amount));
    }
}
