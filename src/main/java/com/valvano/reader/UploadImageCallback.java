/*
 * Only logs a failed image upload; every other callback event keeps the base class behaviour.
 */
package com.valvano.reader;

import android.util.Log;

final class UploadImageCallback extends EmptyValvanoCallback {


    @Override
    public final void onFailure(String message) {
        Log.e("ScannerV2Processor", "processHologramBitmap: Create Image -> " + message);
    }
}
