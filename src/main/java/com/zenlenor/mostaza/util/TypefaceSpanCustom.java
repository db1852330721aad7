package com.zenlenor.mostaza.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws text in a font from the app's assets, e.g. "fonts/Poppins-Bold.ttf". Fonts are loaded
 * once per path, as TextViewPlus does.
 */
public class TypefaceSpanCustom extends MetricAffectingSpan {
    private static final Map<String, Typeface> typefaces = new HashMap<>();
    private final Typeface typeface;

    public TypefaceSpanCustom(Context context, String fontAssetPath) {
        Typeface cached = typefaces.get(fontAssetPath);
        if (cached == null) {
            cached = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontAssetPath);
            typefaces.put(fontAssetPath, cached);
        }
        typeface = cached;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        // Keeps the glyph spacing smooth with a typeface that is not the view's own.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
