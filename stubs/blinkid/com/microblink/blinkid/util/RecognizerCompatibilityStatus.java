// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// whether the device can run the recognizers.
package com.microblink.blinkid.util;

public enum RecognizerCompatibilityStatus {
    RECOGNIZER_SUPPORTED, NO_CAMERA
}
