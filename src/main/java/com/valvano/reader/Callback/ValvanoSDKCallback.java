package com.valvano.reader.Callback;

/**
 * Receives the outcome of ValvanoSDK.initSDK.
 */
public interface ValvanoSDKCallback {
    void InitSDKStatus(boolean isSuccess, String errorMessage);
}
