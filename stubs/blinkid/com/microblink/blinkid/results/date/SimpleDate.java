// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// a calendar date read from a document.
package com.microblink.blinkid.results.date;

import java.util.Locale;

public final class SimpleDate {
    private final int day;
    private final int month;
    private final int year;

    public SimpleDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    /**
     * For example "05.03.1990.", with the trailing dot.
     */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%02d.%02d.%04d.", day, month, year);
    }
}
