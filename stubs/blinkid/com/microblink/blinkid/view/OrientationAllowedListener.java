// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// asked whether the scanner's view may turn to an orientation.
package com.microblink.blinkid.view;

import com.microblink.blinkid.hardware.orientation.Orientation;

public interface OrientationAllowedListener {
    boolean isOrientationAllowed(Orientation orientation);
}
