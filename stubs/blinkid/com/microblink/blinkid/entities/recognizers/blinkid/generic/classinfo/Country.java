// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the countries whose documents the project reads.
package com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo;

public enum Country {
    MALAYSIA, INDONESIA, JORDAN
}
