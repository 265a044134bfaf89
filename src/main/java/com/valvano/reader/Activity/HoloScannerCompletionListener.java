/*
 * Completion listener for the scan sound played through HoloScanCallbacks; it releases the
 * finished player only when the activity's scanSound field is already null, and otherwise leaves
 * the player alone.
 */
package com.valvano.reader.Activity;

import android.media.MediaPlayer;

final class HoloScannerCompletionListener implements MediaPlayer.OnCompletionListener {
    final HoloScanCallbacks scannerListener;

    HoloScannerCompletionListener(HoloScanCallbacks scannerListener) {
        this.scannerListener = scannerListener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (scannerListener.activity.scanSound == null) {
            mediaPlayer.release();
        }
    }
}
