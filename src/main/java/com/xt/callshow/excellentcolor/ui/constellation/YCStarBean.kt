package com.xt.callshow.excellentcolor.ui.constellation

/**
 * The select adapter needs iconRes (an image resource), name and timeJ set.
 */
class YCStarBean(
    var iconRes: Int? = null,

    var name: String? = null,

    var time: String? = null,

    var timeJ: String? = null,

    var sunLevel: Float? = null,

    var moeyLevel: Float? = null,

    var loveLevel: Float? = null,

    var workLevel: Float? = null,

    var content: String? = null,
)
