package com.valvano.reader.Activity;

/**
 * Posted to the UI thread; calls the screen's startScanHologram hook.
 */
final class StartScanHologramTask implements Runnable {
    final ScanStateBridge bridge;

    StartScanHologramTask(ScanStateBridge bridge) {
        this.bridge = bridge;
    }

    public final void run() {
        bridge.activity.startScanHologram();
    }
}
