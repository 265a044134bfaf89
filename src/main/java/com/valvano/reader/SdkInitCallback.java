/*
 * Handles the access-token step of ValvanoSDK.initSDK. When a token arrives, the API key, token
 * and expiry are stored in PrefsStore and the subscription is requested through a LicenseCallback
 * holding this object, which reuses its fields for results and retries. A token failure reports
 * 300 at once, with no retry.
 */
package com.valvano.reader;

import android.app.Activity;
import android.util.Log;

import com.valvano.reader.Callback.ValvanoSDKCallback;

final class SdkInitCallback extends EmptyValvanoCallback {

    final Activity activity;
    final String apiKey;
    final ValvanoSDKCallback callback;
    final String baseUrl;
    /**
     * Passed back to initSDK when the license step retries.
     */
    final boolean faceMatch;

    SdkInitCallback(Activity activityNeed, String apiKeyString, ValvanoSDKCallback valvanoSDKCallback, String sdkURL, boolean isFaceMatch) {
        activity = activityNeed;
        apiKey = apiKeyString;
        callback = valvanoSDKCallback;
        baseUrl = sdkURL;
        faceMatch = isFaceMatch;
    }

    @Override
    public void onMessagePair(String token, String expiryDate) {
        Log.w("ValvanoSDK", "completeGetTokenSuccess");
        // Stored before the license request. The upload methods in ValvanoSDK read the API key
        // back from "valvano_local_api_key".
        PrefsStore.getInstance(activity).putString2("valvano_local_api_key", apiKey);
        PrefsStore.getInstance(activity).putString2("valvano_local_token", token);
        PrefsStore.getInstance(activity).putString2("valvano_local_expiry", expiryDate);

        final String authToken = token;
        EmptyValvanoCallback getSubscriptionCallback = new LicenseCallback(this, authToken);
        ServerApiClient.getInstance(activity).subscriptionView(getSubscriptionCallback);
    }

    @Override
    public void onFailure(String message) {
        // Unlike the license step, this failure does not touch licenseRetries.
        callback.InitSDKStatus(false, "300-Unable to Require Access Token. Please try again later.\n" + message);
    }
}
