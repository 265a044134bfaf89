package com.valvano.reader.Activity;

/**
 * Ticks the hologram's ghost photo check on the screen once the server passed it.
 */
final class PassHologramGhostCheckTask implements Runnable {
    final ScannerCaptureCallback callback;

    PassHologramGhostCheckTask(ScannerCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.passHologramGhostCheck();
    }
}
