package com.valvano.reader.Activity;

/**
 * Ticks the hologram's long IC number check on the screen once the server passed it.
 */
final class PassHologramICCheckTask implements Runnable {
    final ScannerCaptureCallback callback;

    PassHologramICCheckTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.passHologramICCheck();
    }
}
