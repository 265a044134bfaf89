// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// a date of a machine readable zone, printed there as yyMMdd.
package com.microblink.blinkid.entities.recognizers.blinkid.mrtd;

import com.microblink.blinkid.results.date.SimpleDate;

import java.util.Calendar;

public final class MrzDate {
    private final String text;
    private final boolean expiry;

    /**
     * @param expiry an expiry date lies in this century; a birth date lies in the past hundred years
     */
    MrzDate(String text, boolean expiry) {
        this.text = text;
        this.expiry = expiry;
    }

    public String getStringResult() {
        return text;
    }

    public String getOriginalDateString() {
        return text;
    }

    /**
     * The date, or null when the zone prints no valid yyMMdd date.
     */
    public SimpleDate getDate() {
        if (!text.matches("\\d{6}")) {
            return null;
        }
        int year = Integer.parseInt(text.substring(0, 2));
        int month = Integer.parseInt(text.substring(2, 4));
        int day = Integer.parseInt(text.substring(4, 6));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return null;
        }
        boolean past = !expiry && year > Calendar.getInstance().get(Calendar.YEAR) % 100;
        return new SimpleDate(day, month, (past ? 1900 : 2000) + year);
    }
}
