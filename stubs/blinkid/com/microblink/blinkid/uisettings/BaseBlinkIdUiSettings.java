// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// what BlinkIdActivity is started with.
package com.microblink.blinkid.uisettings;

import android.content.Intent;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;

public abstract class BaseBlinkIdUiSettings {
    private final RecognizerBundle recognizerBundle;

    protected BaseBlinkIdUiSettings(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }

    /**
     * Puts the recognizer bundle into the intent that starts BlinkIdActivity.
     */
    public void saveToIntent(Intent intent) {
        recognizerBundle.saveToIntent(intent);
    }
}
