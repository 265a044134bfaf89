/*
 * Reports a hologram scan error and is run on the UI thread by HologramScanner. It closes the
 * scanner when a capture callback is set, passes the debug image and log if a debug callback
 * exists, then reports the message.
 */
package com.valvano.reader;

import com.valvano.reader.Callback.ValvanoDebugCallback;

final class HologramErrorRunnable implements Runnable {


    final HologramScanner hologramScanner;
    final String errorMessage;



    HologramErrorRunnable(HologramScanner scanner, String message) {
        this.hologramScanner = scanner;
        this.errorMessage = message;
    }

    @Override
    public final void run() {
        if (this.hologramScanner.captureCallback != null) {

            hologramScanner.captureCallback.closeScanner();
        }

        ValvanoDebugCallback debugCallback = hologramScanner.debugCallback;
        if (debugCallback != null) {
            debugCallback.debugInformation(hologramScanner.image, hologramScanner.log);
        }

        // Only the error message goes out, with no card result and empty IDs.
        hologramScanner.scannerCallback.hologramScanResults( null, "", "", errorMessage);
    }
}
