// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// an image that a recognizer returns (a camera frame, a document side, a face).
package com.microblink.blinkid.image;

import android.graphics.Bitmap;

public final class Image {
    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The image of the given bitmap, or null when there is none.
     */
    public static Image of(Bitmap bitmap) {
        return bitmap == null ? null : new Image(bitmap);
    }

    public Bitmap convertToBitmap() {
        return bitmap;
    }
}
