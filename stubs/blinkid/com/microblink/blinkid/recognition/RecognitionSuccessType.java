// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// how a scanned camera frame ended.
package com.microblink.blinkid.recognition;

public enum RecognitionSuccessType {
    /** A recognizer has read all it asks for. */
    SUCCESSFUL,
    /** A recognizer has read part of what it asks for. */
    PARTIAL,
    /** The document was refused. */
    UNSUCCESSFUL
}
