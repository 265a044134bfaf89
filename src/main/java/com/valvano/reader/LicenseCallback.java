/*
 * Finishes SDK initialisation once the license request answers. A loaded license becomes
 * ValvanoSDK.license and some of its flags go into PrefsStore. If the license grants scanner
 * access, the Microblink key is set and device support is checked, and then a success or a
 * numbered error reaches the caller through sdkInit.callback. A license without scanner access and
 * a failed request share one path: initSDK is rerun with the arguments kept in sdkInit while
 * ValvanoSDK.licenseRetries is above zero, and otherwise an error is reported.
 */
package com.valvano.reader;

import android.util.Log;

import com.microblink.blinkid.MicroblinkSDK;
import com.microblink.blinkid.hardware.camera.CameraType;
import com.microblink.blinkid.util.RecognizerCompatibility;
import com.microblink.blinkid.util.RecognizerCompatibilityStatus;
import com.valvano.reader.Model.XendityLicense;

final class LicenseCallback extends EmptyValvanoCallback {

    /**
     * Supplies the activity, the caller's callback and the initSDK arguments that a retry passes
     * back in.
     */
    final SdkInitCallback sdkInit;
    /**
     * Access token from the previous step, handed to the white-label callback together with the
     * license's service orders.
     */
    final String token;

    LicenseCallback(SdkInitCallback sdkInitCallback, String stringToken) {
        sdkInit = sdkInitCallback;
        token = stringToken;
    }

    @Override
    public void onLicenseLoaded(XendityLicense xendityLicense) {
        // From here on, the feature checks in ValvanoSDK read this object instead of the default
        // one.
        ValvanoSDK.license = xendityLicense;
        // The license's MaxMultiFrames becomes PrefsStore.maxRetries.
        PrefsStore.maxRetries = ValvanoSDK.license.MaxMultiFrames;
        PrefsStore.getInstance(sdkInit.activity).putString2("valvano_local_billing_domain", ValvanoSDK.license.BillingDomain);
        PrefsStore.getInstance(sdkInit.activity).putBoolean2("valvano_hologram_status", ValvanoSDK.license.HologramStatus);
        PrefsStore.getInstance(sdkInit.activity).putBoolean2("valvano_landmark_status", ValvanoSDK.license.LandmarkStatus);
        if (ValvanoSDK.LOG_DETAILS) {
            String logMessage = "completeGetSubscriptionSuccess => " + ValvanoSDK.license.toString();
            ReaderHelper.writeLog(logMessage);
        }

        if (ValvanoSDK.license.ScannerStatus) {
            MicroblinkSDK.setShowTrialLicenseWarning(false);
            try {
                MicroblinkSDK.setLicenseKey(ValvanoSDK.license.MBLicenseKey, sdkInit.activity);
            } catch (Exception ex) {
                sdkInit.callback.InitSDKStatus(false, "402-API Key License Expired. Please contact Nexora Admin.");
                return;
            }

            RecognizerCompatibilityStatus recognizerCompatibilityStatus = RecognizerCompatibility.getRecognizerCompatibilityStatus(sdkInit.activity);
            switch (recognizerCompatibilityStatus) {
                case RECOGNIZER_SUPPORTED:
                    // Success needs recognizer support and an autofocus back camera. The
                    // white-label callback, if set, is told before the status is reported.
                    if (RecognizerCompatibility.cameraHasAutofocus(CameraType.CAMERA_BACKFACE, sdkInit.activity)) {
                        if (ValvanoSDK.whiteLabelCallback != null) {
                            ValvanoSDK.whiteLabelCallback.ServiceOrderSequences(token, ValvanoSDK.license.ServiceOrders);
                        }
                        sdkInit.callback.InitSDKStatus(true, "");
                    } else {
                        sdkInit.callback.InitSDKStatus(false, "302-Camera Hardware has not Auto Focus Supported.");
                    }
                    break;
                case NO_CAMERA:
                    sdkInit.callback.InitSDKStatus(false, "303-No Access to Camera is detected.");
                    break;
                default:
                    Log.w("ValvanoSDK", "completeGetSubscriptionSuccess: " + recognizerCompatibilityStatus.name());
                    sdkInit.callback.InitSDKStatus(false, "304-Unknown Error in initialising SDK.");
                    break;
            }
        } else {
            // The counter is shared with onFailure. Starting from 3, three failures each decrement
            // it and rerun initSDK, and the fourth finds 0 and reports the error.
            if (ValvanoSDK.licenseRetries > 0) {
                ValvanoSDK.licenseRetries--;
                ValvanoSDK.initSDK(sdkInit.apiKey, sdkInit.baseUrl, sdkInit.activity, sdkInit.faceMatch, sdkInit.callback);
            } else {
                // Reset so that a later initSDK call gets its three retries again.
                ValvanoSDK.licenseRetries = 3;
                sdkInit.callback.InitSDKStatus(false, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Scanner Features"));
            }
        }
    }

    @Override
    public void onFailure(String message) {
        if (ValvanoSDK.licenseRetries > 0) {
            ValvanoSDK.licenseRetries--;
            ValvanoSDK.initSDK(sdkInit.apiKey, sdkInit.baseUrl, sdkInit.activity, sdkInit.faceMatch, sdkInit.callback);
        } else {
            ValvanoSDK.licenseRetries = 3;
            sdkInit.callback.InitSDKStatus(false, "301-Unable to initialise SDK License based on the inputted License.\n" + message);
        }
    }
}
