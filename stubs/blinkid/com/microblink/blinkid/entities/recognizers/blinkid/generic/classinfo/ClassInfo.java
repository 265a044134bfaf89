// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the class of a document: its country and type.
package com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo;

/**
 * A result that has read no document holds a class with neither country nor type.
 */
public final class ClassInfo {
    private final Country country;
    private final Type type;

    public ClassInfo(Country country, Type type) {
        this.country = country;
        this.type = type;
    }

    public Country getCountry() {
        return country;
    }

    public Type getType() {
        return type;
    }

    /**
     * The name of the type, or the empty string when no document was read.
     */
    @Override
    public String toString() {
        return type == null ? "" : type.name();
    }
}
