/*
 * Holds factory lambdas that build a new view from a Context on each call: a vertical
 * _LinearLayout, an EditText and a progress bar; only the layout factory is public.
 */
package ui.widgets

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar

object ViewFactories {
    val layoutFactory: (Context) -> _LinearLayout = { ctx ->
        _LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
        }
    }

    private val editTextFactory: (Context) -> EditText = { ctx ->
        EditText(ctx)
    }
    /**
     * The null AttributeSet plus the style attribute as the third argument give the bar the
     * horizontal style.
     */
    private val progressBarFactory: (Context) -> ProgressBar = { ctx ->
        ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal)
    }
}
