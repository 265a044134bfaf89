/*
 * Counts down the face-match wait in 500 ms ticks, stores the remaining time on the activity, logs
 * it and shows it in whole seconds; on finish it hides the countdown and starts the face feature
 * scan.
 */
package com.valvano.reader.Activity;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.valvano.reader.StringBuilders;

import java.util.Locale;

final class FaceMatchTimer extends CountDownTimer {
    final XFaceMatchActivity activity;

    FaceMatchTimer(XFaceMatchActivity activity, long time) {
        super(time, 500);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.waitTimeMillis = millisUntilFinished;
        Log.w("XFaceMatchActivity", StringBuilders.createBuilder("Scan Time Remaining: ").append(activity.waitTimeMillis).toString());
        // Integer division truncates, so 2999 ms remaining shows as 2.
        activity.countdownText.setText(String.format(Locale.getDefault(), "%1d", millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        activity.countDownTimer.cancel();
        activity.countdownText.setVisibility(View.INVISIBLE);
        activity.startScanFaceFeature();
    }
}
