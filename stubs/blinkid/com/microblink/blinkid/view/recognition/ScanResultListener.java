// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// told how each scanned camera frame ended.
package com.microblink.blinkid.view.recognition;

import com.microblink.blinkid.recognition.RecognitionSuccessType;

public interface ScanResultListener {
    void onScanningDone(RecognitionSuccessType recognitionSuccessType);

    void onUnrecoverableError(Throwable throwable);
}
