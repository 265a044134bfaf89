package com.valvano.reader.Activity;

/**
 * Posted after the screen's delay; the resume itself runs on the UI thread.
 */
final class ResumeScanningRunnable implements Runnable {
    final ScannerV3Callbacks callbacks;
    final boolean resume;

    ResumeScanningRunnable(ScannerV3Callbacks callbacks, boolean resume) {
        this.callbacks = callbacks;
        this.resume = resume;
    }

    @Override
    public void run() {
        callbacks.activity.runOnUiThread(new ResumeScanningV3Task(this));
    }
}
