// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// one text field read from a document.
package com.microblink.blinkid.entities.recognizers.blinkid.generic;

/**
 * A field that the document does not print reads as the empty string.
 */
public final class StringResult {
    private final String value;

    public StringResult(String value) {
        this.value = value == null ? "" : value;
    }

    public String value() {
        return value;
    }

    public boolean isEmpty() {
        return value.isEmpty();
    }

    @Override
    public String toString() {
        return value;
    }
}
