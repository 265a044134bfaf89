package com.valvano.example;

import com.valvano.reader.Activity.XHoloScannerV2Activity;

/** The app's hologram V2 screen: it prints each hook. */
public class ExampleHoloScannerV2 extends XHoloScannerV2Activity {

    @Override
    protected void scanningProgress(double progress) {
        ExampleActivity.print("scanningProgress(" + progress + ")");
    }

    @Override
    protected void hasScanHologram() {
        ExampleActivity.print("hasScanHologram()");
    }
}
