package com.valvano.reader.Activity;

/**
 * Posted to the UI thread; calls the screen's hasScanHologram hook.
 */
final class ScanHologramTask implements Runnable {
    final ScanStateBridge bridge;

    ScanHologramTask(ScanStateBridge bridge) {
        this.bridge = bridge;
    }

    public final void run() {
        bridge.activity.hasScanHologram();
    }
}
