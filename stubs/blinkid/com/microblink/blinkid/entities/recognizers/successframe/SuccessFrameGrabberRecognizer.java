// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// a recognizer wrapped so that the camera frame of its success is kept.
package com.microblink.blinkid.entities.recognizers.successframe;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;

public class SuccessFrameGrabberRecognizer extends Recognizer<SuccessFrameGrabberRecognizer.Result> {
    private final Recognizer<?> slaveRecognizer;

    public SuccessFrameGrabberRecognizer(Recognizer<?> slaveRecognizer) {
        super(new Result());
        this.slaveRecognizer = slaveRecognizer;
    }

    public Recognizer<?> getSlaveRecognizer() {
        return slaveRecognizer;
    }

    /**
     * The slave reads the frame into its own result; a frame that makes it Valid is kept here.
     */
    @Override
    public Recognizer.Result.State recognize(RecognizerRunnerView.Document document, boolean backSide, Image frame) {
        Recognizer.Result.State state = slaveRecognizer.recognize(document, backSide, frame);
        if (state == Recognizer.Result.State.Valid) {
            result.keep(frame);
        }
        return state;
    }

    @Override
    public void reset() {
        slaveRecognizer.reset();
        result = new Result();
    }

    public static class Result extends Recognizer.Result {
        private Image successFrame;

        void keep(Image frame) {
            successFrame = frame;
            state = State.Valid;
        }

        public Image getSuccessFrame() {
            return successFrame;
        }

        @Override
        public Result clone() {
            return (Result) super.clone();
        }
    }
}
