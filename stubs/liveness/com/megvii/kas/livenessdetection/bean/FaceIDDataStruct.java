package com.megvii.kas.livenessdetection.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the face-liveness SDK's detection data (see Detector); an app replaces it with the
 * vendor's library. images holds JPEG images by name ("image_best").
 */
public class FaceIDDataStruct {
    public final Map<String, byte[]> images = new HashMap<>();
}
