package com.valvano.reader.Activity;

/**
 * Posted after the screen's state delay; resumes scanning on the UI thread with resetState.
 */
final class ResumeRequestTask implements Runnable {
    final ScannerCaptureCallback callback;
    final boolean resetState;

    ResumeRequestTask(ScannerCaptureCallback callback, boolean resetState) {
        this.callback = callback;
        this.resetState = resetState;
    }

    @Override
    public void run() {
        callback.activity.runOnUiThread(new ResumeScanningTask(this));
    }
}
