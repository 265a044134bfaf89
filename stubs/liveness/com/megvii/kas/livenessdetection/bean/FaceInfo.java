package com.megvii.kas.livenessdetection.bean;

/**
 * Stand-in for the face-liveness SDK's face description (see Detector); an app replaces it with
 * the vendor's library. The caller sets what the detector would find: how covered each eye and
 * the mouth are, the face quality (sharpness) and the brightness, each from 0 to 1.
 */
public class FaceInfo {
    public float eyeLeftOcclusion;
    public float eyeRightOcclusion;
    public float mouthOcclusion;
    public float faceQuality = 1f;
    public float brightness = 0.5f;
}
