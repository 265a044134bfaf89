/*
 * Holds the captured back image; when run it plays the scan sound through
 * ScannerV3Callbacks.playScanSound first, then passes the image to hasScanBack.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;

final class ScanBackResultV3Task implements Runnable {
    final ScannerV3Callbacks callbacks;
    final Bitmap back;

    ScanBackResultV3Task(ScannerV3Callbacks callbacks, Bitmap back) {
        this.callbacks = callbacks;
        this.back = back;
    }

    @Override
    public void run() {
        ScannerV3Callbacks.playScanSound(callbacks);
        callbacks.activity.hasScanBack(back);
    }
}
