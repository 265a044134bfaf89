// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// a recognizer, which reads what RecognizerRunnerView shows it into its result.
package com.microblink.blinkid.entities.recognizers;

import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;

public abstract class Recognizer<T extends Recognizer.Result> {
    /**
     * Filled in place as frames are read, and replaced by an empty one on reset().
     */
    protected T result;

    protected Recognizer(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    /**
     * Reads one camera frame that shows the given side of the document. Answers the state reached,
     * Empty when the class filter refused the document, or null for a recognizer that reads no
     * document (a frame grabber). Called by RecognizerRunnerView.
     */
    public abstract Result.State recognize(RecognizerRunnerView.Document document, boolean backSide, Image frame);

    /**
     * Forgets what was read, as RecognizerRunnerView.resumeScanning(true) asks.
     */
    public abstract void reset();

    public abstract static class Result implements Cloneable {
        protected State state = State.Empty;

        public State getResultState() {
            return state;
        }

        @Override
        public Result clone() {
            try {
                return (Result) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public enum State {
            /** Nothing read yet. */
            Empty,
            /** The first side of a two-sided document read, the second still to come. */
            Uncertain,
            /** All read. */
            Valid
        }
    }
}
