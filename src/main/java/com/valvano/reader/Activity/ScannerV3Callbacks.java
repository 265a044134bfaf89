/*
 * Adapts the ScanController calls from the V3 scan flow to XScannerV3Activity. Each step, progress
 * and image call is wrapped in a small task and run through runOnUiThread, so the activity's views
 * are touched only on the UI thread. Retry is instead posted to the main looper after the
 * activity's state delay, and finish closes the activity on the calling thread. playScanSound is a
 * static helper that plays the activity's scan sound when one exists.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.ScanController;

final class ScannerV3Callbacks implements ScanController {
    final XScannerV3Activity activity;

    ScannerV3Callbacks(XScannerV3Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showFrontStep() {
        activity.runOnUiThread(new StartScanFrontV3Task(this));
    }

    @Override
    public void showHologramStep() {
        activity.runOnUiThread(new StartScanHologramV3Task(this));
    }

    @Override
    public void showBackStep() {
        activity.runOnUiThread(new StartScanBackV3Task(this));
    }

    @Override
    public void setProgress(double progress) {
        activity.runOnUiThread(new ScanProgressV3Task(this, progress));
    }

    @Override
    public void setFrontImage(Bitmap scanBm) {
        activity.runOnUiThread(new ScanFrontResultV3Task(this, scanBm));
    }

    @Override
    public void restartHologram() {
        activity.runOnUiThread(new HasScanHologramV3Task(this));
    }

    @Override
    public void restartMultiFrame() {
        activity.runOnUiThread(new HasScannedFramesV3Task(this));
    }

    @Override
    public void setBackImage(Bitmap bitmap) {
        activity.runOnUiThread(new ScanBackResultV3Task(this, bitmap));
    }

    @Override
    public void pauseCapture() {
        activity.runOnUiThread(new PauseScanningTask(this));
    }

    @Override
    public void resetStep() {
        activity.runOnUiThread(new ReconfigureRecognizerV3Task(this));
    }

    @Override
    public void setRetry(boolean clearResults) {
        // Unlike the other calls this one is delayed: with the default getStateDelay of 1500 ms,
        // scanning resumes 1.5 s later, and clearResults is passed through to the resume task.
        new Handler(Looper.getMainLooper()).postDelayed(new ResumeScanningRunnable(this, clearResults), activity.getStateDelay());
    }

    @Override
    public void showMultiFrameStep() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls the subclass hook directly instead of through a named task class.
                activity.startScanFrames();
            }
        });
    }

    @Override
    public void finish() {
        // Runs on the calling thread, not through runOnUiThread.
        activity.finish();
    }

    static void playScanSound(ScannerV3Callbacks callbacks) {
        // scanSound is null from onPause until the next onResume, and MediaPlayer.create can also
        // return null; in either case no sound plays.
        if (callbacks.activity.scanSound != null) {
            callbacks.activity.scanSound.start();
            // The no-op listener keeps the player alive after playback, unlike the hologram
            // listeners, which release it when the field is null.
            callbacks.activity.scanSound.setOnCompletionListener(new ScannerV3SoundEmptyListener());
        }
    }
}
