// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// told when a camera frame shows no document.
package com.microblink.blinkid.metadata.detection;

public interface FailedDetectionCallback {
    void onDetectionFailed();
}
