// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// a date printed on a document.
package com.microblink.blinkid.entities.recognizers.blinkid.generic;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateResult {
    private static final Pattern DAY_FIRST = Pattern.compile("(\\d{1,2})\\D+(\\d{1,2})\\D+(\\d{4})\\D*");
    private static final Pattern YEAR_FIRST = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})\\D*");

    private final String original;

    /**
     * @param original the date as the document prints it, or null when it prints none
     */
    public DateResult(String original) {
        this.original = original == null ? "" : original.trim();
    }

    public StringResult getOriginalDateString() {
        return new StringResult(original);
    }

    /**
     * The date as dd/MM/yyyy, read from a printed day-month-year or year-month-day with any
     * separators; a date printed in another way is given as printed.
     */
    @Override
    public String toString() {
        Matcher date = DAY_FIRST.matcher(original);
        if (date.matches()) {
            return format(date.group(1), date.group(2), date.group(3));
        }
        date = YEAR_FIRST.matcher(original);
        return date.matches() ? format(date.group(3), date.group(2), date.group(1)) : original;
    }

    private static String format(String day, String month, String year) {
        return String.format(Locale.ROOT, "%02d/%02d/%s", Integer.parseInt(day), Integer.parseInt(month), year);
    }
}
