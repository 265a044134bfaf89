// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// a recognizer that hands each camera frame to a callback and reads no document.
package com.microblink.blinkid.entities.recognizers.framegrabber;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;

public class FrameGrabberRecognizer extends Recognizer<Recognizer.Result> {
    private final FrameCallback frameCallback;

    public FrameGrabberRecognizer(FrameCallback frameCallback) {
        super(new Result() { });
        this.frameCallback = frameCallback;
    }

    /**
     * The frames are handed in as the camera would take them, so each counts as focused and of
     * full quality.
     */
    @Override
    public Result.State recognize(RecognizerRunnerView.Document document, boolean backSide, Image frame) {
        frameCallback.onFrameAvailable(frame, true, 1.0);
        return null;
    }

    @Override
    public void reset() {
    }
}
