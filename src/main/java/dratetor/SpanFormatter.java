package dratetor;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatter for using Spanned strings as format arguments, preserving their styles.
 *
 * ie. SpanFormatter.format("Hello %s", getText(R.string.fancy));
 */
public class SpanFormatter {

    // Format expression following the java.util.Formatter syntax
    public static final Pattern FORMAT_SEQUENCE =
            Pattern.compile("%" + "([0-9]+\\$|<?)" // Optional argument index
                    + "([^a-zA-z%]*)" // Optional flags & widths
                    + "([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])"); // Conversion word

    private SpanFormatter() {}

    /**
     * An extended version of String formatter that supports Spanned format arguments and preserves
     * the style carried by these arguments.
     */
    public static SpannedString format(CharSequence format, Object... args) {
        return format(Locale.getDefault(), format, args);
    }

    /**
     * An extended version of String formatter that supports Spanned format arguments and preserves
     * the style carried by these arguments.
     */
    public static SpannedString format(Locale locale, CharSequence format, Object... args) {
        // Starts at -1 so the first unindexed specifier pre-increments it to 0.
        int argIndex = -1;
        int index = 0;

        SpannableStringBuilder out = new SpannableStringBuilder(format);

        replace: while (index < out.length()) {
            // A fresh matcher is made on each pass because out is modified by every replacement.
            Matcher m = FORMAT_SEQUENCE.matcher(out);
            // Searching from index skips text already substituted, so a '%' inside an inserted
            // argument is never parsed again.
            if (!m.find(index)) {
                break replace;
            }

            int start = m.start();
            int end = m.end();
            String argument = m.group(1);
            String flags = m.group(2);
            String conversion = m.group(3);

            CharSequence substitution;
            if (conversion.equals("%")) {
                substitution = "%";
            } else if (conversion.equals("n")) {
                substitution = "\n";
            } else {
                // An explicit index does not move the running argument index
                int nextArgIndex;
                // An empty index group means the next argument in sequence.
                if (argument.equals("")) {
                    ++argIndex;
                    nextArgIndex = argIndex;
                } else if (argument.equals("<")) {
                    nextArgIndex = argIndex;
                } else {
                    // Strips the trailing '$' and converts the 1-based index to 0-based, so "2$"
                    // selects args[1]. Example: "%s %2$s %s" uses args 0, 1, 1.
                    argument = argument.substring(0, argument.length() - 1);
                    nextArgIndex = argIndex;
                    argIndex = Integer.parseInt(argument) - 1;
                }

                Object arg = args[argIndex];

                // If we are using %s and the argument is Spanned, don't cast, just append it.
                if (conversion.equals("s") && (arg instanceof Spanned)) {
                    substitution = (Spanned) arg;
                } else {
                    // Default string generation from String.format including wrapping in format arg
                    // (%).
                    substitution =
                            String.format(locale, "%" + flags + conversion, arg);
                }

                argIndex = nextArgIndex;
            }

            // Moves the search position past the inserted text.
            index = start + substitution.length();
            out.replace(start, end, substitution);
        }
        return new SpannedString(out);
    }
}
