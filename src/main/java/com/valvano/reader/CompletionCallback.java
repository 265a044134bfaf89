package com.valvano.reader;

/**
 * Notified by ImageCapturer after an upload, whether it succeeded or failed.
 */
public interface CompletionCallback {
    void onDone();  // Called once the capture upload has finished
}
