// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// what a detection found: a machine readable zone or printed text.
package com.microblink.blinkid.metadata.detection.points;

public enum PointsType {
    MRTD_DETECTION, OCR_RESULT
}
