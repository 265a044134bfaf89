// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// told when a RecognizerRunner cannot start.
package com.microblink.blinkid.directApi;

public interface DirectApiErrorListener {
    void onRecognizerError(Throwable throwable);
}
