// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the kind of document that a machine readable zone belongs to.
package com.microblink.blinkid.entities.recognizers.blinkid.mrtd;

public enum MrtdDocumentType {
    MRTD_TYPE_UNKNOWN, MRTD_TYPE_IDENTITY_CARD, MRTD_TYPE_PASSPORT
}
