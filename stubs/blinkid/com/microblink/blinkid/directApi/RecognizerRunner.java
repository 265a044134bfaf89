// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// runs the recognizers on camera frames that the app takes itself.
package com.microblink.blinkid.directApi;

import android.content.Context;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.image.Image;
import com.microblink.blinkid.metadata.MetadataCallbacks;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.microblink.blinkid.view.recognition.ScanResultListener;

/**
 * Reads each frame it is handed as RecognizerRunnerView reads its camera's frames: the recognizers
 * read the document that RecognizerRunnerView.showDocument put in front of the camera, and the
 * handed frame is the camera frame they keep.
 */
public final class RecognizerRunner {
    private static final RecognizerRunner singletonInstance = new RecognizerRunner();

    private State currentState = State.OFFLINE;
    private RecognizerBundle recognizerBundle;
    private MetadataCallbacks metadataCallbacks;

    private RecognizerRunner() {
    }

    public static RecognizerRunner getSingletonInstance() {
        return singletonInstance;
    }

    /**
     * The stand-in has nothing that could fail to start, so the error listener is never called.
     */
    public void initialize(Context context, RecognizerBundle recognizerBundle, DirectApiErrorListener errorListener) {
        this.recognizerBundle = recognizerBundle;
        currentState = State.READY;
    }

    public void setMetadataCallbacks(MetadataCallbacks metadataCallbacks) {
        this.metadataCallbacks = metadataCallbacks;
    }

    public State getCurrentState() {
        return currentState;
    }

    /**
     * Reads the frame at once, on the caller's thread; nothing is read unless READY.
     */
    public void recognizeVideoImage(Image image, ScanResultListener scanResultListener) {
        if (currentState != State.READY) {
            return;
        }
        currentState = State.WORKING;
        try {
            RecognizerRunnerView.readFrame(recognizerBundle, image, metadataCallbacks, scanResultListener);
        } finally {
            if (currentState == State.WORKING) {
                currentState = State.READY;
            }
        }
    }

    public void resetRecognitionState() {
        for (Recognizer<?> recognizer : recognizerBundle.getRecognizers()) {
            recognizer.reset();
        }
    }

    public void reconfigureRecognizers(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }

    public void terminate() {
        currentState = State.OFFLINE;
        recognizerBundle = null;
        metadataCallbacks = null;
    }

    public enum State {
        OFFLINE, READY, WORKING
    }
}
