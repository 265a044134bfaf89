package com.valvano.reader;

import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.XendityLicense;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every ScanResultCallback event is a no-op here, so a request handler overrides only the
 * events it reacts to. Any event a subclass does not override is dropped without effect, so a
 * handler that forgets its success or failure override never reports that outcome to the caller.
 */
public class EmptyValvanoCallback implements ScanResultCallback {
   @Override
   public void onReset() {}

   @Override
   public void onComplete() {}

   @Override
   public void onProgress(boolean isClose, double progress) {}

   @Override
   public void onStatus(final int result) {}

   @Override
   public void onStatusFlag(int result, boolean isFlag) {}

   @Override
   public void onMessage(String result) {}

   @Override
   public void onErrorCode(String result, int res, JSONObject jsonResponse) {}

   @Override
   public void onProgressMessage(boolean isClose, double progress, String fullMsg) {}

   @Override
   public void onCancelled() {}

   @Override
   public void onFailure(String message) {}

   @Override
   public void onSuccess(JSONObject result) {}

   @Override
   public void onStatusProfile   (int type, JSONObject result){}

   @Override
   public void onLicenseLoaded(XendityLicense license) {}
    @Override
    public void onLivenessScores(double livenessScore, boolean isEyeClosed, double smileScore, boolean isMouthOpened, double movingScore, boolean isSpectacles) {

    }

    @Override
    public void onStatusResult(final int result, JSONObject rawResult) {}

   @Override
   public void onHologramResult(String message, HologramScore score, boolean isHologramDetected) {}

   @Override
   public void onMessagePair(String imageType, String imageUrl) {}

   @Override
   public void onResultJson(String imageType, JSONObject responseJson) {}

   @Override
   public void onResultJsonPair(String imageType, JSONObject responseJson, JSONObject dataJson) {}

   @Override
   public void onPair(String first, String second) {}

   @Override
   public void onArrayResult(JSONArray resultFieldsJson) {}

   @Override
   public void onJsonResult(JSONObject result) {}

   @Override
   public void onJsonScore(JSONObject result, HologramScore score) {}

   @Override
   public void onSuccessJson(int apiCode, JSONObject data) {}

   @Override
   public void onErrorJson(String errorCode, int apiCode, JSONObject data) {}
}
