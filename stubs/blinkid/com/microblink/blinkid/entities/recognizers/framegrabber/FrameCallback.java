// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// receives each camera frame that a FrameGrabberRecognizer grabs.
package com.microblink.blinkid.entities.recognizers.framegrabber;

import android.os.Parcelable;

import com.microblink.blinkid.image.Image;

public interface FrameCallback extends Parcelable {
    void onFrameAvailable(Image image, boolean isFocused, double frameQuality);
}
