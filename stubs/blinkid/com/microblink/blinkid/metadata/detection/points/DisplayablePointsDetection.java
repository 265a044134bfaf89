// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// one detection that a scanner overlay may show.
package com.microblink.blinkid.metadata.detection.points;

public final class DisplayablePointsDetection {
    private final PointsType pointsType;

    public DisplayablePointsDetection(PointsType pointsType) {
        this.pointsType = pointsType;
    }

    public PointsType getPointsType() {
        return pointsType;
    }
}
