/*
 * Completion listener that does nothing, leaving the finished player unreleased.
 */
package com.valvano.reader.Activity;

import android.media.MediaPlayer;

final class ScannerSoundEmptyListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }
}
