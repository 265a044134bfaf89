package com.valvano.device;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in for the examples and tests: the Play-services face detector, whose native part a device downloads
 * and Robolectric lacks. It reads no face: its caller describes the face in front of the camera, which the detector
 * then reports for every frame (preview frames and pictures alike) until another is described:
 * <pre>
 *     ShadowFaceDetector.show(new RectF(0.25f, 0.2f, 0.75f, 0.55f), leftEyeOpen, rightEyeOpen, smiling);
 *     ShadowFaceDetector.show(null, 0, 0, 0); // no face
 * </pre>
 * The box is where the face is, in fractions of the upright picture (a frame turned by 90 or 270 degrees has its
 * width and height swapped); the three probabilities are 0 to 1. The face has id 1, no landmarks and no contours.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    private static RectF box;
    private static float leftEye;
    private static float rightEye;
    private static float smile;

    public static void show(RectF faceBox, float leftEyeOpen, float rightEyeOpen, float smiling) {
        box = faceBox;
        leftEye = leftEyeOpen;
        rightEye = rightEyeOpen;
        smile = smiling;
    }

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    @Implementation
    protected SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        if (box != null) {
            Frame.Metadata metadata = frame.getMetadata();
            boolean turned = metadata.getRotation() % 2 == 1;
            float width = turned ? metadata.getHeight() : metadata.getWidth();
            float height = turned ? metadata.getWidth() : metadata.getHeight();
            // a Face is made from its centre; getPosition gives its top left corner
            faces.append(1, new Face(1, new PointF(box.centerX() * width, box.centerY() * height), box.width() * width,
                    box.height() * height, 0, 0, 0, new Landmark[0], new Contour[0], leftEye, rightEye, smile, 1));
        }
        return faces;
    }
}
