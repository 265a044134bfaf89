// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// how the camera preview fills the scanner's view.
package com.microblink.blinkid.view;

public enum CameraAspectMode {
    ASPECT_FILL
}
