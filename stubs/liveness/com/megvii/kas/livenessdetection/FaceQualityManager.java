package com.megvii.kas.livenessdetection;

import com.megvii.kas.livenessdetection.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face-liveness SDK's face quality check (see Detector); an app replaces it with
 * the vendor's library. A frame's face is judged on the values handed in with it (FaceInfo).
 */
public class FaceQualityManager {

    public enum FaceQualityErrorType {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }

    private final float minFaceQuality;
    private final float brightnessRange;

    /**
     * @param minFaceQuality  lowest face quality taken as sharp
     * @param brightnessRange width of the brightness band, centred on 0.5, taken as well lit
     */
    public FaceQualityManager(float minFaceQuality, float brightnessRange) {
        this.minFaceQuality = minFaceQuality;
        this.brightnessRange = brightnessRange;
    }

    /** The faults of the frame's face; an empty list means a good face. */
    public List<FaceQualityErrorType> feedFrame(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<>();
        FaceInfo face = frame.getFaceInfo();
        if (face == null) {
            errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
            return errors;
        }
        if (face.faceQuality < minFaceQuality) {
            errors.add(FaceQualityErrorType.FACE_TOO_BLURRY);
        }
        if (face.brightness < 0.5f - brightnessRange / 2) {
            errors.add(FaceQualityErrorType.FACE_TOO_DARK);
        } else if (face.brightness > 0.5f + brightnessRange / 2) {
            errors.add(FaceQualityErrorType.FACE_TOO_BRIGHT);
        }
        return errors;
    }
}
