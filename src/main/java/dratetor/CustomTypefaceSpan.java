package dratetor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.core.content.res.ResourcesCompat;

/**
 * Span that draws its text in a given typeface. makeText looks the font up by name among the
 * app's font resources (res/font), as the other screens look up their resources by name.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Returns text spanned whole with the font named fontName, e.g. "opensans_bold".
     */
    public static SpannableStringBuilder makeText(Context context, CharSequence text, String fontName) {
        int id = context.getResources().getIdentifier(fontName, "font", context.getPackageName());
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(context, id)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
