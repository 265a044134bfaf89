// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the settings of BlinkIdActivity's scan.
package com.microblink.blinkid.uisettings;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;

public class BlinkIdUISettings extends BaseBlinkIdUiSettings {
    public BlinkIdUISettings(RecognizerBundle recognizerBundle) {
        super(recognizerBundle);
    }
}
