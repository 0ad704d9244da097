/*
 * Wraps a string in a span that applies a given typeface whenever the text is measured or drawn.
 * With a null typeface, the text is returned with no span.
 */
package ir.solreza.rightel.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TrestleUtility {

    /**
     * The whole text drawn in the given typeface.
     */
    public static CharSequence getFormattedText(String text, Typeface typeface) {
        SpannableString spannable = new SpannableString(text);
        if (typeface != null) {
            // The span covers the whole text, from 0 to its length.
            spannable.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // Applying the typeface both when measuring and when drawing keeps the measured width
            // equal to the drawn glyphs.
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(typeface);
            // Adds subpixel positioning to whatever flags the paint already has.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
