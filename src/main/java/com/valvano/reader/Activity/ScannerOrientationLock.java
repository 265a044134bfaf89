/*
 * Answers false for every orientation, so the recognizer view stays in the portrait orientation
 * that XScannerActivity sets at creation.
 */
package com.valvano.reader.Activity;

import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.view.OrientationAllowedListener;

final class ScannerOrientationLock implements OrientationAllowedListener {

    @Override
    public boolean isOrientationAllowed(Orientation orientation) {
        return false;
    }
}
