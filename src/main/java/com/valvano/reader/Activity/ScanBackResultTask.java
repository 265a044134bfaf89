package com.valvano.reader.Activity;

import android.graphics.Bitmap;

/**
 * Posted to the UI thread; plays the scanning sound for the captured side and calls the screen's
 * hasScanBack hook with its image.
 */
final class ScanBackResultTask implements Runnable {
    final ScanStateBridge bridge;
    final Bitmap bitmap;

    ScanBackResultTask(ScanStateBridge bridge, Bitmap bitmap) {
        this.bridge = bridge;
        this.bitmap = bitmap;
    }

    public final void run() {
        ScanStateBridge.playScanningSound(bridge);
        bridge.activity.hasScanBack(bitmap);
    }
}
