// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// which camera of the device is meant.
package com.microblink.blinkid.hardware.camera;

public enum CameraType {
    CAMERA_BACKFACE
}
