package com.valvano.reader.Activity;

/**
 * Posted after the screen's state delay; resumes scanning on the UI thread with resetState.
 */
final class ScheduleResumeTask implements Runnable {
    final ScanStateBridge bridge;
    final boolean resetState;

    ScheduleResumeTask(ScanStateBridge bridge, boolean resetState) {
        this.bridge = bridge;
        this.resetState = resetState;
    }

    public final void run() {
        bridge.activity.runOnUiThread(new ResumeScanningV2Task(this));
    }
}
