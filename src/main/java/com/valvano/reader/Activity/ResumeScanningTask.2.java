package com.valvano.reader.Activity;

import com.valvano.reader.StringBuilders;
import com.valvano.reader.PrefsStore;

final class ResumeScanningTask implements Runnable {
    final ScheduleResumeTask scheduleTask;

    ResumeScanningTask(ScheduleResumeTask scheduleTask) {
        this.scheduleTask = scheduleTask;
    }

    /**
     * Uses the reset flag captured by the ScheduleResumeTask that created this task.
     */
    public final void run() {
        PrefsStore.idCaptureFlow.log(StringBuilders.createBuilder("Recognizer Resume Scanning with Reset State ").append(scheduleTask.resetState ? "True" : "False").toString());
        scheduleTask.bridge.activity.recognizerView.resumeScanning(this.scheduleTask.resetState);
    }
}
