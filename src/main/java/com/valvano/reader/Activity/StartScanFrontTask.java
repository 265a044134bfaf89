package com.valvano.reader.Activity;

/**
 * Posted to the UI thread; calls the screen's startScanFront hook.
 */
final class StartScanFrontTask implements Runnable {
    final ScanStateBridge bridge;

    StartScanFrontTask(ScanStateBridge bridge) {
        this.bridge = bridge;
    }

    public final void run() {
        bridge.activity.startScanFront();
    }
}
