// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the overlay that marks the text read so far.
package com.microblink.blinkid.view.ocrResult;

import android.content.Context;
import android.view.View;

import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.blinkid.view.OrientationChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the detections it shows until cleared or turned; the stand-in draws nothing.
 */
public class OcrResultDotsView implements OrientationChangeListener {
    private final View view;
    private final List<DisplayablePointsDetection> shown = new ArrayList<>();

    public OcrResultDotsView(Context context, Orientation hostOrientation, Orientation initialOrientation) {
        view = new View(context);
    }

    public View getView() {
        return view;
    }

    public void addDisplayablePointsDetection(DisplayablePointsDetection pointsDetection) {
        shown.add(pointsDetection);
        view.invalidate();
    }

    public void clearDisplayedContent() {
        shown.clear();
        view.invalidate();
    }

    @Override
    public void onOrientationChange(Orientation orientation) {
        clearDisplayedContent();
    }
}
