package com.xt.callshow.excellentcolor.model

/**
 * p/q_skw: the hot-search words.
 */
class RmSearchBean {
    var data: List<String>? = null
}
