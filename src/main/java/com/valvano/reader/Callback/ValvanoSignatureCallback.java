package com.valvano.reader.Callback;

import android.graphics.Bitmap;

/**
 * Receives the captured signature and its uploaded reference.
 */
public interface ValvanoSignatureCallback {
    void signatureResult(Bitmap signatureImage, String imageRef, String errorMessage);
}
