/*
 * This is the UI-thread half of a delayed V3 resume: ResumeScanningRunnable hands it to
 * runOnUiThread, and it resumes that runnable's recognizer view.
 */
package com.valvano.reader.Activity;

final class ResumeScanningV3Task implements Runnable {
    final ResumeScanningRunnable runnable;

    ResumeScanningV3Task(ResumeScanningRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The runnable's flag goes unchanged to resumeScanning.
        runnable.callbacks.activity.recognizerView.resumeScanning(runnable.resetState);
    }
}
