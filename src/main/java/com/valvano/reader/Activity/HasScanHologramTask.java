package com.valvano.reader.Activity;

/**
 * Posted to the UI thread; calls the screen's hasScanHologram hook.
 */
final class HasScanHologramTask implements Runnable {
    final ScanStateBridge bridge;

    HasScanHologramTask(ScanStateBridge bridge) {
        this.bridge = bridge;
    }

    public final void run() {
        bridge.activity.hasScanHologram();
    }
}
