package com.valvano.reader.Activity;

import android.graphics.Bitmap;

/**
 * Posted to the UI thread; plays the scanning sound for the captured side and calls the screen's
 * hasScanFront hook with its image.
 */
final class ScanFrontResultTask implements Runnable {
    final ScanStateBridge bridge;
    final Bitmap bitmap;

    ScanFrontResultTask(ScanStateBridge bridge, Bitmap bitmap) {
        this.bridge = bridge;
        this.bitmap = bitmap;
    }

    public final void run() {
        ScanStateBridge.playScanningSound(bridge);
        bridge.activity.hasScanFront(bitmap);
    }
}
