/*
 * Example V3 scanner screen that logs each scan hook the XScannerV3Activity base calls, with its
 * argument, through ExampleActivity.print. Its act method can also schedule the base's
 * bypassOCRChecksTimeoutDeployScanner and bypassOCRChecksCompleteDeployScanner calls after given
 * delays.
 */
package com.valvano.example;

import android.graphics.Bitmap;
import android.os.Handler;

import com.valvano.reader.Activity.XScannerV3Activity;

import org.json.JSONObject;

/**
 * The app's scan V3 screen: prints each hook.
 */
public class ExampleScannerV3 extends XScannerV3Activity {

    /**
     * The screen's countdown runs out, or the user taps its close button, at the input's "timeout" or "close"
     * (milliseconds after the screen is shown).
     */
    void act(JSONObject input) {
        // A Handler made without a looper binds to the calling thread's looper, so act must run on
        // a thread that has one, and both delayed calls run on that thread.
        Handler handler = new Handler();
        if (input.has("timeout")) {
            handler.postDelayed(() -> {
                // The call is skipped if the screen is already closing when the delay ends.
                if (!isFinishing()) bypassOCRChecksTimeoutDeployScanner();
            }, input.optLong("timeout"));
        }
        // The two keys are independent: with {"timeout":3000,"close":5000}, both calls are posted,
        // and the later one runs only if the earlier did not leave the screen finishing.
        if (input.has("close")) {
            handler.postDelayed(() -> {
                if (!isFinishing()) bypassOCRChecksCompleteDeployScanner();
            }, input.optLong("close"));
        }
    }

    @Override
    protected void startScanFrames() {
        ExampleActivity.print("startScanFrames()");
    }

    @Override
    protected void hasScannedFrames() {
        ExampleActivity.print("hasScannedFrames()");
    }

    @Override
    protected void startScanHologram() {
        ExampleActivity.print("startScanHologram()");
    }

    @Override
    protected void hasScanHologram() {
        ExampleActivity.print("hasScanHologram()");
    }

    @Override
    protected void startScanFront() {
        ExampleActivity.print("startScanFront()");
    }

    @Override
    protected void hasScanFront(Bitmap front) {
        ExampleActivity.print("hasScanFront(" + ExampleActivity.text(front) + ")");
    }

    @Override
    protected void startScanBack() {
        ExampleActivity.print("startScanBack()");
    }

    @Override
    protected void hasScanBack(Bitmap back) {
        ExampleActivity.print("hasScanBack(" + ExampleActivity.text(back) + ")");
    }

    @Override
    protected void scanningProgress(double progress) {
        ExampleActivity.print("scanningProgress(" + progress + ")");
    }
}
