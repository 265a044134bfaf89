// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the app's choice of the document classes a recognizer reads.
package com.microblink.blinkid.entities.recognizers.blinkid.generic;

import android.os.Parcelable;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.ClassInfo;

/**
 * Asked with the class of each document a recognizer sees; false refuses the document.
 */
public interface ClassFilter extends Parcelable {
    boolean classFilter(ClassInfo classInfo);
}
