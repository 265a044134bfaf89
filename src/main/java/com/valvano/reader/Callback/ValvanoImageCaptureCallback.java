package com.valvano.reader.Callback;

import android.graphics.Bitmap;

/**
 * Receives the captured document image and its uploaded reference.
 */
public interface ValvanoImageCaptureCallback {
    void captureResult(String onBoardingID, Bitmap capturedImage, String imageRef, String errorMessage);
}
