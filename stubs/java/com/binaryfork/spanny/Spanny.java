/*
 * Stand-in for the Spanny span builder (com.binaryfork.spanny), which no registry serves here.
 * Written from the app's callers: a SpannableStringBuilder whose append(text, spans...) covers
 * the appended text with each given span.
 */
package com.binaryfork.spanny;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanny extends SpannableStringBuilder {

    public Spanny() {
        super();
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny append(CharSequence text, Object... spans) {
        int start = length();
        append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
