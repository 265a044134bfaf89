/*
 * Resumes the activity's recognizer view and passes the owning ResumeRequestTask's resetState flag
 * straight through, first logging the flag as True or False.
 */
package com.valvano.reader.Activity;

import com.valvano.reader.PrefsStore;
import com.valvano.reader.StringBuilders;

final class ResumeScanningTask implements Runnable {
    final ResumeRequestTask owner;

    ResumeScanningTask(ResumeRequestTask resumeTask) {
        owner = resumeTask;
    }

    public final void run() {
        PrefsStore.scannerProcessor.appendLog(StringBuilders.createBuilder("Recognizer Resume Scanning with Reset State ").append(owner.resetState ? "True" : "False").toString());
        owner.callback.activity.recognizerView.resumeScanning(owner.resetState);

    }
}
