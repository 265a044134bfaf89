package com.valvano.reader;

import android.media.MediaPlayer;

final class MediaReleaseListener implements MediaPlayer.OnCompletionListener {


    final BarcodeScanActivity activity;

    MediaReleaseListener(BarcodeScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the finished player only once the activity has dropped its scanning sound, so
        // a player the activity still holds can be started again.
        if (this.activity.scanningSound == null) {
            mediaPlayer.release();
        }
    }
}
