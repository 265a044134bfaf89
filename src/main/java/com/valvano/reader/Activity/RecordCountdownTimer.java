/*
 * Three-second timer that stops the activity's recording when it ends; its one-second ticks do
 * nothing.
 */
package com.valvano.reader.Activity;

import android.os.CountDownTimer;

final class RecordCountdownTimer extends CountDownTimer {
    final XFaceRecordActivity activity;

    RecordCountdownTimer(XFaceRecordActivity activity) {
        super(3000, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        activity.stopRecording();
    }
}
