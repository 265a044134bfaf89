// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// how a recognizer's last frame went.
package com.microblink.blinkid.entities.recognizers.blinkid.generic;

public enum ProcessingStatus {
    /** No document has been read yet. */
    DetectionFailed,
    /** The document was read. */
    Success,
    /** The class filter refused the document. */
    UnsupportedClass
}
