package com.valvano.reader.Activity;

import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.view.OrientationAllowedListener;

/**
 * Rejects every rotation so the scanner stays in its initial orientation.
 */
final class ScannerV3OrientationLock implements OrientationAllowedListener {
    @Override
    public boolean isOrientationAllowed(Orientation orientation) {
        // Always false, so the view never leaves its initial portrait orientation.
        return false;
    }
}
