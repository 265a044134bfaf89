package com.valvano.reader;

import android.util.Log;

// Logs failures when uploading the hologram image
final class UploadErrorLogger extends EmptyValvanoCallback {

    @Override
    public void onFailure(String status) {
        // Only logs; the scan flow is never told that the upload failed.
        Log.e("HologramProcessor", "processHologramBitmap: Create Image -> " + status);
    }
}
