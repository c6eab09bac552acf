package app.dialog.picker

import androidx.annotation.DrawableRes

// 天气
class Weather(@param:DrawableRes val iconRes: Int = 0,
              val text: kotlin.String = "")
