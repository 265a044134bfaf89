/*
 * Relays the outcome of a KBA request to a ValvanoKBACallback: the choice array with an empty
 * error on success, or null choices with a 319 error on failure.
 */
package com.valvano.reader;

import com.valvano.reader.Callback.ValvanoKBACallback;

import org.json.JSONArray;

final class KbaRequestCallback extends EmptyValvanoCallback {

    final ValvanoKBACallback callback;

    KbaRequestCallback(ValvanoKBACallback callback){
        this.callback = callback;
    }

    @Override
    public void onArrayResult(JSONArray choices) {
        callback.KBARequestStatus(choices, "");
    }

    @Override
    public void onFailure(String message) {

        // The detail after the bar goes to the SDK debug callback when one is set; only the first
        // part reaches the user message.
        String[] errArr = message.split("\\|");
        if (ValvanoSDK.debugCallback != null && errArr.length > 1){
            ValvanoSDK.debugCallback.debugInformation(null, errArr[1]);
        }
        message = "319-Unable to Request KBA from the Server. Please try again later.\n" + errArr[0];
        callback.KBARequestStatus(null, message);
    }
}
