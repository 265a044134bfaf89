// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// what the device offers to the recognizers.
package com.microblink.blinkid.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.microblink.blinkid.hardware.camera.CameraType;

public final class RecognizerCompatibility {
    private RecognizerCompatibility() {
    }

    /**
     * NO_CAMERA when the device declares no camera at all.
     */
    public static RecognizerCompatibilityStatus getRecognizerCompatibilityStatus(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                ? RecognizerCompatibilityStatus.RECOGNIZER_SUPPORTED : RecognizerCompatibilityStatus.NO_CAMERA;
    }

    /**
     * Whether the device declares autofocus for its back camera, the only camera type there is.
     */
    public static boolean cameraHasAutofocus(CameraType cameraType, Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }
}
