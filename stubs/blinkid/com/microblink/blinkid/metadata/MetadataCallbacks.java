// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the callbacks that a RecognizerRunnerView calls about what it sees.
package com.microblink.blinkid.metadata;

import com.microblink.blinkid.metadata.detection.points.PointsDetectionCallback;
import com.microblink.blinkid.metadata.recognition.FirstSideRecognitionCallback;

public class MetadataCallbacks {
    private PointsDetectionCallback pointsDetectionCallback;
    private FirstSideRecognitionCallback firstSideRecognitionCallback;

    public PointsDetectionCallback getPointsDetectionCallback() {
        return pointsDetectionCallback;
    }

    public void setPointsDetectionCallback(PointsDetectionCallback pointsDetectionCallback) {
        this.pointsDetectionCallback = pointsDetectionCallback;
    }

    public FirstSideRecognitionCallback getFirstSideRecognitionCallback() {
        return firstSideRecognitionCallback;
    }

    public void setFirstSideRecognitionCallback(FirstSideRecognitionCallback firstSideRecognitionCallback) {
        this.firstSideRecognitionCallback = firstSideRecognitionCallback;
    }
}
