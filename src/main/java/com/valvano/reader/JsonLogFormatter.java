/*
 * Appends a JSON object's text to the given builder and returns the builder's full contents,
 * including anything it held before.
 */
package com.valvano.reader;

import org.json.JSONObject;

public final class JsonLogFormatter {
    public static String appendJson(JSONObject json, StringBuilder sb) {
        sb.append(json.toString());
        return sb.toString();
    }
}
