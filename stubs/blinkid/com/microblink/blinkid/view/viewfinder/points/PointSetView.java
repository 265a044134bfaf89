// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the overlay that marks a detected machine readable zone.
package com.microblink.blinkid.view.viewfinder.points;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.metadata.detection.points.DisplayablePointsDetection;

/**
 * Holds the detection it shows; the stand-in draws nothing.
 */
public class PointSetView extends View {
    private DisplayablePointsDetection pointsDetection;

    public PointSetView(Context context, Paint paint, Orientation hostOrientation, int pointRadius, int color) {
        super(context);
    }

    public void setDisplayablePointsDetection(DisplayablePointsDetection pointsDetection) {
        this.pointsDetection = pointsDetection;
        invalidate();
    }

    public void clearDisplayedContent() {
        pointsDetection = null;
        invalidate();
    }
}
