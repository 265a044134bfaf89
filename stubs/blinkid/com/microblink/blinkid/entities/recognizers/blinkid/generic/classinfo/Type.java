// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the document types the project reads.
package com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo;

public enum Type {
    MyKad, PASSPORT, MyTentera, DL, ID
}
