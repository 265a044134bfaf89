package com.valvano.reader.Callback;

import android.graphics.Bitmap;

/**
 * Receives the barcode text, the scanned image and its uploaded reference.
 */
public interface ValvanoBarcodeCallback {
    void barcodeResults(String barcodeText, Bitmap barcodeImage, String imageRef, String errorMessage);
}
