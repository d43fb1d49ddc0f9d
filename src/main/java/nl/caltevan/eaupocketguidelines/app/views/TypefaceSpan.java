package nl.caltevan.eaupocketguidelines.app.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Styles a span of text with a typeface loaded from the asset of the given name.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface mTypeface;

    public TypefaceSpan(Context context, String fontName) {
        mTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
        // Needed for proper spacing with a custom typeface
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
    }
}
