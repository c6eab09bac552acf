/*
 * Wraps a ConstraintLayout around a RoundDelegate built from its XML attributes. After each layout
 * it sets the delegate's corner radius to half the height in circle mode, and otherwise resets it.
 * In square mode, measuring forces equal sides once the view already has a size.
 */
package com.xt.callshow.excellentcolor.view.roundview

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.view.round.RoundDelegate

/**
 * 圆角约束布局。
 */
class RoundConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    val delegate = RoundDelegate(this, context, attrs)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (delegate.isCircle) {
            delegate.setCornerRadius(height / 2)
        } else {
            delegate.resetCornerRadius()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width and height are 0 before the first layout, so squaring only takes effect on a later
        // pass; a 200x120 view is then measured EXACTLY 200 by 200.
        if (delegate.isSquare && width > 0 && height > 0) {
            // side length derived from the current width and height
            val widthMeasureSpecNew = MeasureSpec.makeMeasureSpec(
                maxOf(width, height),
                MeasureSpec.EXACTLY
            )
            super.onMeasure(widthMeasureSpecNew, widthMeasureSpecNew)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
