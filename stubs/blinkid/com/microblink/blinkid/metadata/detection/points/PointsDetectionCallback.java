// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// told when a camera frame shows a document.
package com.microblink.blinkid.metadata.detection.points;

public interface PointsDetectionCallback {
    void onPointsDetection(DisplayablePointsDetection pointsDetection);
}
