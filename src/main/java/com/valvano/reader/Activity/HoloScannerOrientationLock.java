/*
 * Answers the BlinkID view's orientation query with a constant, whatever orientation is passed in.
 */
package com.valvano.reader.Activity;

import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.view.OrientationAllowedListener;

/**
 * Reports every orientation as not allowed.
 */
final class HoloScannerOrientationLock implements OrientationAllowedListener {
    @Override
    public boolean isOrientationAllowed(Orientation orientation) {
        return false;
    }
}
