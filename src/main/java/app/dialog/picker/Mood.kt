package app.dialog.picker

import androidx.annotation.DrawableRes

// 心情
class Mood(
    @DrawableRes val iconRes: Int = 0,
    val label: kotlin.String = ""
)
