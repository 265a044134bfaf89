package com.valvano.reader.Callback;

import org.json.JSONObject;

/**
 * Receives the results of scanner V3 and hologram scanner V2 as JSON, with their indicators.
 */
public interface ValvanoScannerV2Callback {
    void scanResults(JSONObject result, String errorMessage);

    void hologramScanResults(JSONObject result, String errorMessage);

    void scanIndicatorResults(JSONObject indicators);

    void scanMetaResults(JSONObject resultSet);

    void scanLandmarkInformation(JSONObject landmarkResults);

    void scanSimilarityResults(JSONObject similarityResults);

    void scanImageResults(JSONObject imageResults);

    void scanCompleteDeployment(boolean isSuccess, String errorMessage);
}
