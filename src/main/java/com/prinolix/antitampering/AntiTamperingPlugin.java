package com.prinolix.antitampering;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * Cordova plugin whose "check" action runs AssetsIntegrity.check on the app's assets and answers
 * with its result, or with the message of the check's failure.
 */
public class AntiTamperingPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!action.equals("check")) {
            return false;
        }
        try {
            callbackContext.success(AssetsIntegrity.check(cordova.getActivity().getAssets()));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
        return true;
    }
}
