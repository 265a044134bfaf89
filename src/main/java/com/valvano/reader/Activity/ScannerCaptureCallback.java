/*
 * Bridges the scan processor to the activity. Most CaptureCallback events are wrapped in a small
 * Runnable and queued with runOnUiThread, so processor code on any thread can drive the screen.
 * Two events differ: closeScanner finishes the activity directly, and setCapturing posts a delayed
 * resume request on the main looper.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.CaptureCallback;

final class ScannerCaptureCallback implements CaptureCallback {

    final XScannerActivity activity;

    ScannerCaptureCallback(XScannerActivity xScannerActivity) {
        activity = xScannerActivity;
    }

    /**
     * Plays the scan sound only while a player exists; onPause releases the player and nulls the
     * field, so this check avoids starting a released player between onPause and the next
     * onResume.
     */
    static void startScanSound(ScannerCaptureCallback callback) {
        if (null != callback.activity.scanSound) {
            callback.activity.scanSound.start();
            callback.activity.scanSound.setOnCompletionListener(new ScannerSoundEmptyListener());
        }
    }

    @Override
    public void showFrontStep() {
        activity.runOnUiThread(new FrontScanStartedTask(this));
    }

    @Override
    public void showFrontImage(Bitmap bm) {
        activity.runOnUiThread(new FrontCapturedTask(this, bm));
    }

    @Override
    public void setProgress(double pg) {
        activity.runOnUiThread(new HologramProgressTask(this, pg));
    }

    @Override
    public void showHologramStep() {
        activity.runOnUiThread(new HologramScanStartedTask(this));
    }

    @Override
    public void markNamePass() {
        activity.runOnUiThread(new PassHologramNameCheckTask(this));
    }

    @Override
    public void markLongIcPass() {
        activity.runOnUiThread(new PassHologramICCheckTask(this));
    }

    @Override
    public void showFontSizeStep() {
        activity.runOnUiThread(new FontSizeScanStartedTask(this));
    }

    @Override
    public void showBackStep() {
        activity.runOnUiThread(new BackScanStartedTask(this));
    }

    @Override
    public void showBackImage(Bitmap bm) {
        activity.runOnUiThread(new BackCapturedTask(this, bm));
    }

    @Override
    public void markGhostPass() {
        activity.runOnUiThread(new PassHologramGhostCheckTask(this));
    }

    @Override
    public void showFontSizeTip() {
        activity.runOnUiThread(new FontSizeCheckedTask(this));
    }

    @Override
    public void closeScanner() {
        activity.finish();
    }

    @Override
    public void setCapturing(boolean resetState) {
        // Waits getStateDelay() milliseconds (1500 unless a subclass overrides it) before the
        // resume request runs on the main thread; ResumeScanningTask later reads the flag from
        // that request as owner.resetState.
        new Handler(Looper.getMainLooper()).postDelayed(new ResumeRequestTask(this, resetState), activity.getStateDelay());
    }

    @Override
    public void resetScanner() {
        activity.runOnUiThread(new PauseScanningTask(this));
    }

    @Override
    public void clearFrames() {
        // Rebuilds and reinstalls the recognizer bundle through ReconfigureRecognizerTask on the
        // UI thread.
        activity.runOnUiThread(new ReconfigureRecognizerTask(this));
    }
}
