package com.valvano.reader.Activity;

/**
 * Ticks the hologram's name check on the screen once the server passed it.
 */
final class HologramBypassTask implements Runnable {
    final ScannerCaptureCallback callback;

    HologramBypassTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.passHologramNameCheck();
    }
}
