/*
 * Callback for hologram image uploads that writes failure text to the error log and overrides
 * nothing else.
 */
package com.valvano.reader;

import android.util.Log;

final class ImageCreateListener extends EmptyValvanoCallback {
    @Override
    final public void onFailure(String string2) {
        Log.e("ScannerV3Processor", "processHologramBitmap: Create Image -> " + string2);
    }
}
