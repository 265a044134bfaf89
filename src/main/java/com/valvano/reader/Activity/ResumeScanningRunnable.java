package com.valvano.reader.Activity;

/**
 * Posted after the screen's delay; the resume itself runs on the UI thread.
 */
final class ResumeScanningRunnable implements Runnable {
    final ScannerV3Callbacks callbacks;
    final boolean resetState;

    ResumeScanningRunnable(ScannerV3Callbacks callbacks, boolean resetState) {
        this.callbacks = callbacks;
        this.resetState = resetState;
    }

    @Override
    public void run() {
        callbacks.activity.runOnUiThread(new ResumeScanningV3Task(this));
    }
}
