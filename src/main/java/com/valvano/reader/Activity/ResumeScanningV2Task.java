/*
 * This is the second half of a delayed V2 resume. It holds the ScheduleResumeTask that built it
 * and, when run, reads that task's bridge and reset flag.
 */
package com.valvano.reader.Activity;

import com.valvano.reader.PrefsStore;
import com.valvano.reader.StringBuilders;

final class ResumeScanningV2Task implements Runnable {
    final ScheduleResumeTask scheduleTask;

    ResumeScanningV2Task(ScheduleResumeTask scheduleTask) {
        this.scheduleTask = scheduleTask;
    }

    /**
     * Uses the reset flag captured by the ScheduleResumeTask that created this task.
     */
    public final void run() {
        // The log line is written before the resume and spells the flag as True or False.
        PrefsStore.scannerV2Processor.appendLog(StringBuilders.createBuilder("Recognizer Resume Scanning with Reset State ").append(scheduleTask.resetState ? "True" : "False").toString());
        scheduleTask.bridge.activity.recognizerView.resumeScanning(this.scheduleTask.resetState);
    }
}
