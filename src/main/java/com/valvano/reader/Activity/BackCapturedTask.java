/*
 * Holds a captured back-side bitmap; when run it plays the scan sound through the callback first,
 * then hands the bitmap to hasScanBack.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;

final class BackCapturedTask implements Runnable {
    final ScannerCaptureCallback callback;
    final Bitmap bitmap;

    BackCapturedTask(ScannerCaptureCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ScannerCaptureCallback.startScanSound(callback);
        callback.activity.hasScanBack(bitmap);
    }
}
