package ui.widgets

import android.content.Context
import android.widget.LinearLayout

/** A LinearLayout that ViewFactories builds as the container of its views. */
@Suppress("ClassName")
open class _LinearLayout(ctx: Context) : LinearLayout(ctx)
