/*
 * Creates a StringBuilder already holding the given text.
 */
package com.valvano.reader;

public final class StringBuilders {
    public static StringBuilder createBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
