// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// told about the camera of a RecognizerRunnerView.
package com.microblink.blinkid.view;

import android.graphics.Rect;

public interface CameraEventsListener {
    void onCameraPreviewStarted();

    void onCameraPreviewStopped();

    void onError(Throwable throwable);

    void onAutofocusFailed();

    void onAutofocusStarted(Rect[] areas);

    void onAutofocusStopped(Rect[] areas);

    void onCameraPermissionDenied();
}
