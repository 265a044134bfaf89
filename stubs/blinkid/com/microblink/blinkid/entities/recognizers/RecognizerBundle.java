// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the recognizers that a RecognizerRunnerView or BlinkIdActivity runs together.
package com.microblink.blinkid.entities.recognizers;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the very recognizer objects it is given, so their owners read the results from them. An
 * intent carries a bundle by number: BlinkIdActivity runs the same bundle in the same process.
 */
public class RecognizerBundle {
    private static final String EXTRA_BUNDLE = "com.microblink.blinkid.recognizerbundle";
    private static final Map<Integer, RecognizerBundle> saved = new HashMap<>();
    private static int lastSaved;

    private final Recognizer<?>[] recognizers;

    /**
     * A null recognizer (a flow that built none) is left out.
     */
    public RecognizerBundle(Recognizer<?>... recognizers) {
        List<Recognizer<?>> given = new ArrayList<>();
        for (Recognizer<?> recognizer : recognizers) {
            if (recognizer != null) {
                given.add(recognizer);
            }
        }
        this.recognizers = given.toArray(new Recognizer<?>[0]);
    }

    public Recognizer<?>[] getRecognizers() {
        return recognizers;
    }

    /**
     * The stand-in estimates no frame quality: each frame counts as it is handed in.
     */
    public void setFrameQualityEstimationMode(FrameQualityEstimationMode mode) {
    }

    public void saveToIntent(Intent intent) {
        saved.put(++lastSaved, this);
        intent.putExtra(EXTRA_BUNDLE, lastSaved);
    }

    /**
     * The bundle that saveToIntent put in the intent, or null.
     */
    public static RecognizerBundle fromIntent(Intent intent) {
        return saved.get(intent.getIntExtra(EXTRA_BUNDLE, 0));
    }

    /**
     * BlinkIdActivity has filled these very recognizers; this lets go of the bundle it ran.
     */
    public void loadFromIntent(Intent intent) {
        saved.remove(intent.getIntExtra(EXTRA_BUNDLE, 0));
    }

    public enum FrameQualityEstimationMode {
        AUTOMATIC
    }
}
