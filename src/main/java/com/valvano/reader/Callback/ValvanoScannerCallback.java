/*
 * Declares one event for each kind of scan outcome, so an app implements all eight. Each result
 * set then arrives separately: card fields with their IDs, images, landmark, similarity and image
 * data, and deployment status.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;

/**
 * Receives the results of the main, V2 and hologram scanners and of completeScanDeployment.
 */
public interface ValvanoScannerCallback {
    void scanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage);

    void scanMetaResults(Bitmap frontImage, String frontBase64, Bitmap backImage, String backBase64, Bitmap faceImage, String faceBase64, String errorMessage);

    /**
     * Overload of scanMetaResults that carries the meta results as a single JSON object instead of
     * separate images.
     */
    void scanMetaResults(JSONObject resultSet);

    void scanLandmarkInformation(JSONObject landmarkResults);

    void scanCompleteDeployment(boolean isSuccess, String errorMessage);

    void scanSimilarityResults(boolean isNameMatched, boolean isICMatched, boolean isICSimilar);

    void scanImageResults(JSONObject imageResults);

    void hologramScanResults(XCardResult result, String referenceID, String onBoardingID, String errorMessage);
}
