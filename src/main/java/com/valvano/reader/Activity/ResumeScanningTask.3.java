package com.valvano.reader.Activity;

final class ResumeScanningTask implements Runnable {
    final ResumeScanningRunnable runnable;

    ResumeScanningTask(ResumeScanningRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The runnable's flag goes unchanged to resumeScanning.
        runnable.callbacks.activity.recognizerView.resumeScanning(runnable.resume);
    }
}
