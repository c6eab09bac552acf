/*
 * Collects styled text in one SpannableStringBuilder tied to a TextView. Each append records where
 * the new piece starts, and each styling call covers the text from that point to the current end.
 * Styling calls must therefore come after the append they style and before the next append. create
 * writes the result into the TextView.
 */
package com.xt.callshow.excellentcolor.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a TextView's text piece by piece: setForegroundColor and setClickSpan style the piece
 * appended last; create() sets the text and makes the links clickable.
 */
class SpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        // Before any append, start is 0 and the builder is empty, so a styling call made then
        // covers nothing.
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils {
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this colour.
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils {
        builder.setSpan(clickSpan, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on the TextView would never reach the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    fun create(): SpannableStringBuilder {
        textView.text = builder
        return builder
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }
}
