/*
 * Runnable that ends a scan. It finishes the scan controller if there is one and passes the image
 * and log to an optional debug callback. It then reports image metadata, followed by the card
 * result with the stored reference and onboarding ids and the given scan result.
 */
package com.valvano.reader;

import com.valvano.reader.Callback.ValvanoDebugCallback;

/**
 * Stops the scan controller and delivers debug information and scan results to the callbacks
 */

final class DebugInfoNotifier implements Runnable {

    private final ScannerV2Processor scanner;
    private final String scanResult;

    DebugInfoNotifier(ScannerV2Processor scanFlow, String scanResult) {
        this.scanner = scanFlow;
        this.scanResult = scanResult;
    }

    @Override
    public void run() {
        if (scanner.scanController != null)
            scanner.scanController.finish();
        ValvanoDebugCallback debugCallback = scanner.debugCallback;
        if (debugCallback != null)
            debugCallback.debugInformation(scanner.image, scanner.log);
        // Unlike the controller and the debug callback, callback is not null-checked, so it must
        // be set before this runs.
        scanner.callback.scanMetaResults(scanner.imageData);
        scanner.callback.scanResults(scanner.cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, scanResult);
    }
}
