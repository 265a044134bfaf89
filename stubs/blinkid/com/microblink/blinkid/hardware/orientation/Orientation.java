// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the orientation of the screen or of the scanner's view.
package com.microblink.blinkid.hardware.orientation;

public enum Orientation {
    ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE_RIGHT
}
