// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the fields printed on one side of a document (its visual inspection zone).
package com.microblink.blinkid.entities.recognizers.blinkid.generic.viz;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.StringResult;

import java.util.Map;

public final class VizResult {
    private final Map<String, String> fields;

    /**
     * @param fields the side's fields by name, as RecognizerRunnerView.Side holds them
     */
    public VizResult(Map<String, String> fields) {
        this.fields = fields;
    }

    public StringResult getDocumentNumber() {
        return new StringResult(fields.get("DocumentNumber"));
    }

    public StringResult getFullName() {
        return new StringResult(fields.get("FullName"));
    }

    public StringResult getAddress() {
        return new StringResult(fields.get("Address"));
    }

    public StringResult getReligion() {
        return new StringResult(fields.get("Religion"));
    }

    public StringResult getSex() {
        return new StringResult(fields.get("Sex"));
    }

    public StringResult getDocumentOptionalAdditionalNumber() {
        return new StringResult(fields.get("DocumentOptionalAdditionalNumber"));
    }

    public StringResult getDocumentAdditionalNumber() {
        return new StringResult(fields.get("DocumentAdditionalNumber"));
    }
}
