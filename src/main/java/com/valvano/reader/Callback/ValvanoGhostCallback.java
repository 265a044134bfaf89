package com.valvano.reader.Callback;

import org.json.JSONObject;

/**
 * Receives the landmark result that follows a committed ghost-photo match.
 */
public interface ValvanoGhostCallback {
    void scanLandmarkInformation(JSONObject landmarkResults, String errorMessage);
}
