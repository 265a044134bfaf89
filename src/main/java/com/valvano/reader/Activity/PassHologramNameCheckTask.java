package com.valvano.reader.Activity;

/**
 * Ticks the hologram's name check on the screen once the server passed it.
 */
final class PassHologramNameCheckTask implements Runnable {
    final ScannerCaptureCallback callback;

    PassHologramNameCheckTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.passHologramNameCheck();
    }
}
