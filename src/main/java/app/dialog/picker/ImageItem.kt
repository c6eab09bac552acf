/*
 * Wraps one drawable resource id offered as a diary picture, and defaults to 0.
 */
package app.dialog.picker

import androidx.annotation.DrawableRes

class ImageItem(
    @DrawableRes val imageRes: Int = 0
)
