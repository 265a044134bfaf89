package com.valvano.reader.Callback;

import org.json.JSONObject;

/**
 * Receives the score card the server keeps for an identity.
 */
public interface ValvanoScoreCardCallback {
    void scoreCardResult(JSONObject scoreCard, String errorMessage);
}
