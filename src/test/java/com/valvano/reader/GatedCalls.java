/*
 * Holds static copies of the licence-gated SDK jobs. Each passes its arguments to the
 * ServerApiClient singleton with an EmptyValvanoCallback that forwards results to a
 * ValvanoKBACallback. Success paths pass an empty error. Failure paths split the client's message
 * on the pipe, send the second part to ValvanoSDK.debugCallback when both exist, and prefix the
 * first part with a fixed code and text. ValvanoSDK.scanAttempts is refreshed from the PrefsStore
 * local counter before the KBA request and the ID verification, and when a KBA status or ID result
 * arrives; verifyFace never refreshes it.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Model.AnswerKBA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the licence-gated ValvanoSDK calls (KBA, ID verification, multi-face verification) start once their licence
 * check passes: the same ServerApiClient call with the same arguments and the same callback, copied from ValvanoSDK.
 * The licence stays refused, so the tries and tests of these jobs begin here, behind the gate.
 */
public final class GatedCalls {

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private GatedCalls() {
    }

    /** RequestKBAForOnBoarding after its check. */
    public static void requestKba(String targetIdentityID, String faceMatchToken, Activity activityRef, ValvanoKBACallback valvanoKBACallback) {
        // scanAttempts is refreshed from the stored counter before the request goes out.
        ValvanoSDK.scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter();
        ServerApiClient.getInstance(activityRef).requestKba(targetIdentityID, faceMatchToken, new KbaRequestCallback(valvanoKBACallback));
    }

    /** VerifyKBAForOnBoarding after its check. */
    public static void verifyKba(String targetIdentityID, String mockRefID, AnswerKBA[] confirmedAnswers, final Activity activityRef, final ValvanoKBACallback valvanoKBACallback) {
        EmptyValvanoCallback kbaCallback = new EmptyValvanoCallback() {
            @Override
            public void onStatusFlag(int KBAStatus, boolean eKYCCheck) {
                ValvanoSDK.scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter();
                valvanoKBACallback.KBAVerificationStatus(KBAStatus, eKYCCheck, "");
            }

            @Override
            public void onFailure(String message) {
                // The pipe is escaped because split takes a regex. "500-Bad|trace" sends "trace"
                // to debug and reports "320-...\n500-Bad", while a message without a pipe skips
                // the debug call.
                String[] messageList = message.split("\\|");
                if(ValvanoSDK.debugCallback != null && messageList.length > 1) {
                    ValvanoSDK.debugCallback.debugInformation(null, messageList[1]);
                }

                valvanoKBACallback.KBAVerificationStatus(0, false, "320-Unable to Verify KBA in the Server. Please try again later.\n" + messageList[0]);
            }
        };
        ServerApiClient.getInstance(activityRef).verifyKba(targetIdentityID, mockRefID, confirmedAnswers, kbaCallback);
    }

    /** IDVerificationForOnBoarding (either overload; the shorter one passes "") after its check. */
    public static void verifyIdentity(final String targetIdentityID, String manualValue, final Activity activityRef, final ValvanoKBACallback valvanoKBACallback) {
        ValvanoSDK.scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter();
        // Surrounding whitespace is stripped before the value is sent.
        manualValue = manualValue.trim();
        EmptyValvanoCallback idVerifyCallback = new EmptyValvanoCallback() {

            @Override
            public void onStatusResult(int statusCode, JSONObject verifyCase) {
                ValvanoSDK.scanAttempts = PrefsStore.getInstance(activityRef).getLocalCounter();
                // Status 109 or a missing case is reported with the failed() object, so the
                // callback never receives a null case.
                if(statusCode != 109 && verifyCase != null) {
                    valvanoKBACallback.IDVerificationStatus(statusCode, verifyCase, "");
                } else {
                    valvanoKBACallback.IDVerificationStatus(statusCode, failed(), "");
                }
            }

            @Override
            public void onFailure(String message) {
                String[] messageList = message.split("\\|");
                if(ValvanoSDK.debugCallback != null && messageList.length > 1) {
                    ValvanoSDK.debugCallback.debugInformation(null, messageList[1]);
                }

                // A failure is reported as status -1 with the failed() object and code 318.
                valvanoKBACallback.IDVerificationStatus(-1, failed(), "318-Unable to Verify ID in the Server. Please try again later.\n" + messageList[0]);
            }
        };
        ServerApiClient.getInstance(activityRef).verifyIdentity(targetIdentityID, manualValue, idVerifyCallback);
    }

    /** multifaceVerification after its check. */
    public static void verifyFace(String referenceID, final Activity activityRef, final ValvanoKBACallback valvanoScoreCardCallback) {
        EmptyValvanoCallback faceScoreCallback = new EmptyValvanoCallback() {
            @Override
            public void onSuccessJson(int httpStatus, JSONObject scoreCard) {
                valvanoScoreCardCallback.MultifaceVerificationStatus(httpStatus, scoreCard, "");
            }

            @Override
            public void onFailure(String message) {
                String[] messageList = message.split("\\|");
                if(ValvanoSDK.debugCallback != null && messageList.length > 1) {
                    ValvanoSDK.debugCallback.debugInformation(null, messageList[1]);
                }

                // A failure is reported as -1 with a null score card and code 324.
                valvanoScoreCardCallback.MultifaceVerificationStatus(-1, null, "324-Unable to Verify MultifaceID in the Server. Please try again later.\n" + messageList[0]);
            }
        };
        ServerApiClient.getInstance(activityRef).verifyFace(referenceID, faceScoreCallback);
    }

    /** The single-field object IDVerificationForOnBoarding reports for status 109, a missing case or a failure. */
    private static JSONObject failed() {
        JSONObject deploymentResult = new JSONObject();
        try {
            // The catch is needed because put declares the checked JSONException.
            deploymentResult.put("isIDVCheckPass", false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return deploymentResult;
    }
}
