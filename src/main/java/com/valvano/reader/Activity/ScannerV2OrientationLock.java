/*
 * Answers every orientation query from the BlinkID view with false, so no orientation change is
 * ever allowed.
 */
package com.valvano.reader.Activity;

import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.view.OrientationAllowedListener;

final class ScannerV2OrientationLock implements OrientationAllowedListener {
    ScannerV2OrientationLock() {
    }

    public final boolean isOrientationAllowed(Orientation orientation) {
        return false;
    }
}
