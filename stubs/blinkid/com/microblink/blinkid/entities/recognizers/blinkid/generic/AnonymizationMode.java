// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// which fields a recognizer blanks out (the stand-in blanks none).
package com.microblink.blinkid.entities.recognizers.blinkid.generic;

public enum AnonymizationMode {
    None
}
