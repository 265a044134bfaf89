/*
 * Declares the callbacks through which server requests and scan steps report results, progress,
 * status and failures.
 */
package com.valvano.reader;

import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.XendityLicense;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ScanResultCallback {
    void onCancelled();
    /**
     * When isSecondPersistCheck is true, HologramStepCallback skips score handling and ends the
     * scan.
     */
    void onHologramResult(String imageId, HologramScore hologramScore, boolean isSecondPersistCheck);
    /**
     * Failures from the error listeners and from VerifyIDResponseListener arrive as
     * 'code-text|trace', and HologramStepCallback splits them on '|'.
     */
    void onFailure(String message);
    void onLivenessScores(double score1, boolean pass1, double score2, boolean pass2, double score3, boolean pass3);
    void onStatusFlag(int status, boolean flag);
    void onStatus(int status);
    void onStatusProfile(int status, JSONObject profile);
    void onErrorCode(String errorString, int status, JSONObject profile);
    void onResultJson(String key, JSONObject json);
    void onResultJsonPair(String key, JSONObject json1, JSONObject json2);
    void onMessagePair(String key, String value);
    void onArrayResult(JSONArray array);
    void onJsonResult(JSONObject json);
    void onJsonScore(JSONObject json, HologramScore hologramScore);
    void onProgress(boolean isProgressing, double progress);
    void onProgressMessage(boolean isProgressing, double progress, String message);
    void onComplete();
    void onLicenseLoaded(XendityLicense license);
    void onSuccess(JSONObject json);
    void onSuccessJson(int status, JSONObject json);
    void onMessage(String message);
    void onErrorJson(String errorString, int status, JSONObject json);
    void onPair(String key, String value);
    void onReset();
    /**
     * VerifyIDResponseListener passes the decoded 'status' (-1 when absent) and 'profile' (null
     * when absent or not an object).
     */
    void onStatusResult(int status, JSONObject json);
}
