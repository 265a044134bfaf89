package com.valvano.reader.Callback;

import android.graphics.Bitmap;

/**
 * Receives the results of the face match and face liveness jobs.
 */
public interface ValvanoFaceCallback {
    void faceMatchResult(boolean isMatched, double percentage, String errorMessage);

    void faceMatchMetaResult(Bitmap outputBitmap, String outputRef);
}
