// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// told when the scanner's view turns to another orientation.
package com.microblink.blinkid.view;

import com.microblink.blinkid.hardware.orientation.Orientation;

public interface OrientationChangeListener {
    void onOrientationChange(Orientation orientation);
}
