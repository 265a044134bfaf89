/*
 * Runnable that calls processingRecording on the record activity, so the call can be posted to a
 * thread or handler.
 */
package com.valvano.reader.Activity;

final class ProcessingRecordingTask implements Runnable {
    final XFaceRecordActivity activity;

    ProcessingRecordingTask(XFaceRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.processingRecording();
    }
}
