/*
 * Holds the captured front image; when run it plays the scan sound through
 * ScannerV3Callbacks.playScanSound first, then passes the image to the screen's hasScanFront.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;

final class ScanFrontResultV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;
    final Bitmap front;

    ScanFrontResultV3Task(ScannerV3Callbacks callbacks, Bitmap front) {
        this.callbacks = callbacks;
        this.front = front;
    }

    @Override
    public void run() {
        ScannerV3Callbacks.playScanSound(callbacks);
        callbacks.activity.hasScanFront(front);
    }
}
