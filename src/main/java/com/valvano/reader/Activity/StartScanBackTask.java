package com.valvano.reader.Activity;

/**
 * Posted to the UI thread; calls the screen's startScanBack hook.
 */
final class StartScanBackTask implements Runnable {
    final ScanStateBridge bridge;

    StartScanBackTask(ScanStateBridge bridge) {
        this.bridge = bridge;
    }

    public final void run() {
        bridge.activity.startScanBack();
    }
}
