package com.megvii.kas.livenessdetection;

import com.megvii.kas.livenessdetection.bean.FaceInfo;

/**
 * Stand-in for the face-liveness SDK's analysed frame (see Detector for how one is handed in); an
 * app replaces it with the vendor's library. It holds the face found (null: none), the motion the
 * face performs (null: none) and the frame as a JPEG image.
 */
public class DetectionFrame {
    private final FaceInfo faceInfo;
    final Detector.DetectionType motion;
    final byte[] image;

    public DetectionFrame(FaceInfo faceInfo, Detector.DetectionType motion, byte[] image) {
        this.faceInfo = faceInfo;
        this.motion = motion;
        this.image = image;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }
}
