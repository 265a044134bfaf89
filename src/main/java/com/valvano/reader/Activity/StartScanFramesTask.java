package com.valvano.reader.Activity;

/**
 * Posted to the UI thread; calls the screen's startScanFrames hook.
 */
final class StartScanFramesTask implements Runnable {
    final ScanStateBridge bridge;

    StartScanFramesTask(ScanStateBridge bridge) {
        this.bridge = bridge;
    }

    public final void run() {
        bridge.activity.startScanFrames();
    }
}
