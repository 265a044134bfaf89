/*
 * A base scan result that holds a debug callback, a stored image and a text log that grows with
 * each entry. It also has a helper that names a recognizer's processing status for diagnostics.
 */
package com.valvano.reader;

import android.graphics.Bitmap;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdMultiSideRecognizer;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;
import com.microblink.blinkid.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoDebugCallback;

public class ScanResultBase {
    protected ValvanoDebugCallback debugCallback;
    protected Bitmap image = null;
    protected String log = "";

    public final void setDebugCallback(ValvanoDebugCallback debugCallback) {
        this.debugCallback = debugCallback;
    }

    public final void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            // The image is rotated by 90 degrees as it is stored. A null bitmap leaves the
            // previous image unchanged rather than clearing it.
            this.image = ReaderHelper.rotateBitmap(bitmap, 90.0f);
        }
    }

    public final void appendLog(String str) {
        // Entries are joined with a newline, and the first entry is stored as is: "a" then "b"
        // gives "a\nb".
        this.log = this.log.length() > 0 ? String.format("%s\n%s", this.log, str) : str;
    }

    protected final String describeRecognizerStatus(Recognizer recognizer) {
        String name;
        if (recognizer == null) {
            return "Recognizer is of nil value.";
        }
        // A success-frame grabber wraps another recognizer, so the wrapped one is the one
        // inspected.
        if (recognizer instanceof SuccessFrameGrabberRecognizer) {
            recognizer = ((SuccessFrameGrabberRecognizer) recognizer).getSlaveRecognizer();
        }
        // The result is cloned for each type test and again for the cast. Single-side and
        // multi-side results give their status enum name, and any other type gives "Unknown
        // Recognizer".
        if (recognizer.getResult().clone() instanceof BlinkIdSingleSideRecognizer.Result) {
            name = ((BlinkIdSingleSideRecognizer.Result) recognizer.getResult().clone()).getProcessingStatus().name();
        } else if (recognizer.getResult().clone() instanceof BlinkIdMultiSideRecognizer.Result) {
            name = ((BlinkIdMultiSideRecognizer.Result) recognizer.getResult().clone()).getProcessingStatus().name();
        } else {
            name = "Unknown Recognizer";
        }
        return name;
    }
}
