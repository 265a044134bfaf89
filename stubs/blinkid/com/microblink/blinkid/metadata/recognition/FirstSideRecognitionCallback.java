// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// told when the first side of a two-sided document has been read.
package com.microblink.blinkid.metadata.recognition;

public interface FirstSideRecognitionCallback {
    void onFirstSideRecognitionFinished();
}
