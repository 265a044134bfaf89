package com.valvano.reader.Activity;

import com.valvano.reader.PrefsStore;
import com.valvano.reader.StringBuilders;

/**
 * Resumes the activity's recognizer view. The owner's resetState is passed through, so a true
 * value resets recognition state and a false value keeps it.
 */
final class ResumeScanningTask implements Runnable {
    final ResumeRequestTask owner;

    ResumeScanningTask(ResumeRequestTask resumeTask) {
        owner = resumeTask;
    }

    public final void run() {
        PrefsStore.frontIdFlow.appendLog(StringBuilders.createBuilder("Recognizer Resume Scanning with Reset State ").append(owner.resetState ? "True" : "False").toString());
        owner.callback.activity.recognizerView.resumeScanning(owner.resetState);

    }
}

final class ResumeScanningV2Task implements Runnable {
    final ScheduleResumeTask scheduleTask;

    ResumeScanningV2Task(ScheduleResumeTask scheduleTask) {
        this.scheduleTask = scheduleTask;
    }

    /**
     * Uses the reset flag captured by the ScheduleResumeTask that created this task.
     */
    public final void run() {
        PrefsStore.idCaptureFlow.appendLog(StringBuilders.createBuilder("Recognizer Resume Scanning with Reset State ").append(scheduleTask.resetState ? "True" : "False").toString());
        scheduleTask.bridge.activity.recognizerView.resumeScanning(this.scheduleTask.resetState);
    }
}

final class ResumeScanningV3Task implements Runnable {
    final ResumeScanningRunnable runnable;

    ResumeScanningV3Task(ResumeScanningRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The runnable's flag goes unchanged to resumeScanning.
        runnable.callbacks.activity.recognizerView.resumeScanning(runnable.resume);
    }
}
