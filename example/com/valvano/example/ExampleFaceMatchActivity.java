/*
 * Extends XFaceMatchActivity with fixed values for three settings the superclass reads through
 * protected getters. Its progress, success, failure and start hooks each log their name and any
 * value through ExampleActivity.print. onCreate runs super.onCreate before setupDefaultUI.
 */
package com.valvano.example;

import android.os.Bundle;

import com.valvano.reader.Activity.XFaceMatchActivity;

/**
 * The app's face-match screen: the SDK's screen with its default controls, the app's thresholds and wait time,
 * printing each hook.
 */
public class ExampleFaceMatchActivity extends XFaceMatchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only after super.onCreate has finished.
        setupDefaultUI();
    }

    @Override
    protected float getBlinkThreshold() {
        // The blink threshold is fixed at 0.5; how it is compared is up to the superclass.
        return 0.5f;
    }

    @Override
    protected float getSmileThreshold() {
        return 0.8f;
    }

    @Override
    protected long getWaitTimeInMilliSecs() {
        // 5000 milliseconds is five seconds.
        return 5000;
    }

    @Override
    protected void processingBlink(float progress) {
        // The float uses Java's default formatting, so 0.25f prints as processingBlink(0.25).
        ExampleActivity.print("processingBlink(" + progress + ")");
    }

    @Override
    protected void processingSmile(float progress) {
        ExampleActivity.print("processingSmile(" + progress + ")");
    }

    @Override
    protected void hasSuccessBlink() {
        ExampleActivity.print("hasSuccessBlink()");
    }

    @Override
    protected void hasSuccessSmile() {
        ExampleActivity.print("hasSuccessSmile()");
    }

    @Override
    protected void hasFailFaceMatch() {
        ExampleActivity.print("hasFailFaceMatch()");
    }

    @Override
    protected void startScanFaceFeature() {
        ExampleActivity.print("startScanFaceFeature()");
    }
}
