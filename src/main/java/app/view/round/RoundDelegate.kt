/*
 * Reads the radius and the circle and square flags from XML once in init, then installs an outline
 * provider that rounds the view by currentRadius. setCornerRadius changes that radius and asks for
 * the outline again. resetCornerRadius returns to the XML value.
 */
package app.view.round

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.xt.callshow.excellentcolor.R

/**
 * 圆角视图的公共部分：从 XML 读取 rv_cornerRadius / rv_isCircle / rv_isSquare，
 * 按圆角半径裁剪所属视图的轮廓。
 */
class RoundDelegate(private val view: View, context: Context, attrs: AttributeSet?) {
    /** XML 中设置的圆角半径（px） */
    private var cornerRadius: Int = 0
    var isCircle: Boolean = false
        private set
    var isSquare: Boolean = false
        private set

    private var currentRadius: Int = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView)
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0)
        isCircle = ta.getBoolean(R.styleable.RoundView_rv_isCircle, false)
        isSquare = ta.getBoolean(R.styleable.RoundView_rv_isSquare, false)
        ta.recycle()
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                // Uses the view's size at the time of the call, so the outline follows size
                // changes when it is recomputed.
                outline.setRoundRect(0, 0, v.width, v.height, currentRadius.toFloat())
            }
        }
        setCornerRadius(cornerRadius)
    }

    fun setCornerRadius(radius: Int) {
        currentRadius = radius
        // A radius of 0 or below turns clipping off.
        view.clipToOutline = radius > 0
        view.invalidateOutline()
    }

    /** 回到 XML 中设置的圆角半径 */
    fun resetCornerRadius() {
        setCornerRadius(cornerRadius)
    }
}
