package app.text;

import android.graphics.Paint;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

/**
 * Paint, text direction, break strategy and hyphenation frequency used for text measurement.
 */
public final class TextLayoutParams {
    /** The text paint used for rendering this text. */
    public final TextPaint paint;
    /** The text direction heuristic. */
    public final TextDirectionHeuristic textDirection;
    /** The break strategy for breaking paragraphs into lines. */
    public final int breakStrategy;
    /** The frequency of automatic hyphenation. */
    public final int hyphenationFrequency;

    /**
     * Takes all four values from existing platform params. PrecomputedText.Params exists only on
     * API 28 and above, so only call this constructor there.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    /**
     * TextLayoutParams for the specified text shaping use cases.
     *
     * @param paint the paint to be used to draw the text.
     * @param textDirection the text direction heuristics.
     * @param breakStrategy the break strategy for breaking paragraphs into lines.
     * @param hyphenationFrequency the frequency of automatic hyphenation.
     */
    public TextLayoutParams(TextPaint paint,
            TextDirectionHeuristic textDirection,
            int breakStrategy,
            int hyphenationFrequency) {
        // On API 29+ the values are also passed through the platform params builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            android.text.PrecomputedText.Params.Builder builder = new PrecomputedText.Params.Builder(paint);
            builder.setBreakStrategy(breakStrategy);
            builder.setHyphenationFrequency(hyphenationFrequency);
            builder.setTextDirection(textDirection);
            builder.build();
        }
        // The fields always come from the arguments, on every API level; the builder calls above
        // never change them.
        this.paint = paint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof TextLayoutParams)) {
            return false;
        }

        final TextLayoutParams param = (TextLayoutParams) o;

        // Break strategy and hyphenation are compared here, so the helper below can be reused when
        // only paint and direction matter. The paint objects themselves need not be the same
        // instance.
        return this.breakStrategy == param.breakStrategy
                && this.hyphenationFrequency == param.hyphenationFrequency
                && equalsWithoutBreakStrategy(param);
    }

    /**
     * Compares only the paint attributes that affect measurement, plus text direction. Two null
     * font feature settings count as equal, and so do two null typefaces. Text direction is
     * compared by reference.
     */
    private boolean equalsWithoutBreakStrategy(TextLayoutParams other) {
        final Paint l = this.paint;
        final Paint r = other.paint;

        return l.getTextSize() == r.getTextSize()
                && l.getTextScaleX() == r.getTextScaleX()
                && l.getTextSkewX() == r.getTextSkewX()
                && l.getLetterSpacing() == r.getLetterSpacing()
                && l.isElegantTextHeight() == r.isElegantTextHeight()
                && TextUtils.equals(l.getFontFeatureSettings(), r.getFontFeatureSettings())
                && l.getFlags() == r.getFlags()
                && l.getTextLocales().equals(r.getTextLocales())
                && (l.getTypeface() == null ? r.getTypeface() == null
                : l.getTypeface().equals(r.getTypeface()))
                && this.textDirection == other.textDirection;
    }

    /**
     * Any term added to equals needs a matching term here, so that equal objects keep equal
     * hashes.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(paint.getTextSize(), paint.getTextScaleX(),
                paint.getTextSkewX(), paint.getLetterSpacing(), paint.getFlags(),
                paint.getTextLocales(), paint.getTypeface(), paint.isElegantTextHeight(),
                textDirection, breakStrategy, hyphenationFrequency);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=" + paint.getTextSize());
        builder.append(", textScaleX=" + paint.getTextScaleX());
        builder.append(", textSkewX=" + paint.getTextSkewX());
        builder.append(", letterSpacing=" + paint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + paint.isElegantTextHeight());
        builder.append(", textLocale=" + paint.getTextLocales());
        builder.append(", typeface=" + paint.getTypeface());
        // getFontVariationSettings exists only from API 26, so older devices omit this entry from
        // the debug string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.append(", variationSettings=" + paint.getFontVariationSettings());
        }
        builder.append(", textDir=" + textDirection);
        builder.append(", breakStrategy=" + breakStrategy);
        builder.append(", hyphenationFrequency=" + hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }
}
