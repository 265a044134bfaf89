package com.valvano.reader.Callback;

import android.graphics.Bitmap;

/**
 * Receives debug images and log text from the scanners and the server requests.
 */
public interface ValvanoDebugCallback {
    void debugInformation(Bitmap image, String log);
}
