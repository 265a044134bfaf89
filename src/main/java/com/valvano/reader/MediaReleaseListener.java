package com.valvano.reader;

import android.media.MediaPlayer;

final class MediaReleaseListener implements MediaPlayer.OnCompletionListener {


    final SoundPlayer soundPlayer;

    MediaReleaseListener(SoundPlayer player) {
        this.soundPlayer = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the finished player only when the outer SoundPlayer has no current player set.
        if (this.soundPlayer.outer.currentPlayer == null) {
            mediaPlayer.release();
        }
    }
}
