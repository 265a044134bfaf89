/*
 * Overrides five XHoloScannerActivity hooks. Each turns its call, and for setHologramProgress the
 * progress value, into one line passed to ExampleActivity.print, without keeping state.
 */
package com.valvano.example;

import com.valvano.reader.Activity.XHoloScannerActivity;

/** The app's hologram screen: it prints each hook. */
public class ExampleHoloScanner extends XHoloScannerActivity {

    @Override
    protected void setHologramProgress(double progress) {
        // The double prints with Java's default formatting, such as 1.0.
        ExampleActivity.print("setHologramProgress(" + progress + ")");
    }

    @Override
    protected void passHologramICCheck() {
        ExampleActivity.print("passHologramICCheck()");
    }

    @Override
    protected void passHologramNameCheck() {
        ExampleActivity.print("passHologramNameCheck()");
    }

    @Override
    protected void passHologramGhostCheck() {
        ExampleActivity.print("passHologramGhostCheck()");
    }

    @Override
    protected void hasScanHologram() {
        ExampleActivity.print("hasScanHologram()");
    }
}
