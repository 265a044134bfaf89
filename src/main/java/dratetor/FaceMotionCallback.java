/*
 * Receives a face-motion check's outcome text and captured image.
 */
package dratetor;

import android.graphics.Bitmap;

public interface FaceMotionCallback {

    public void faceMotionResult(String result, Bitmap OutputBitmap);
}
