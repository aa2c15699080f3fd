/*
 * toSpanned parses HTML and sets one absolute pixel size over the whole text. toPixels converts sp
 * to pixels with the display metrics and font scale and truncates, so 14 sp at a font scale of 1.5
 * gives 21.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;

/**
 * Html text sized for display.
 */
public final class SpanUtils {

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(Context context, String html, int textSizePx) {
        SpannableString text = new SpannableString(Html.fromHtml(html));
        text.setSpan(new AbsoluteSizeSpan(textSizePx), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return text;
    }

    public static int toPixels(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
