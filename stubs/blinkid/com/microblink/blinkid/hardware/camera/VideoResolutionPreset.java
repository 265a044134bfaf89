// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the camera resolution a scanner asks for.
package com.microblink.blinkid.hardware.camera;

public enum VideoResolutionPreset {
    VIDEO_RESOLUTION_DEFAULT, VIDEO_RESOLUTION_MAX_AVAILABLE
}
