// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// how a scan in BlinkIdActivity ended.
package com.microblink.blinkid.activity.result;

public enum ResultStatus {
    FINISHED, CANCELLED, EXCEPTION
}
