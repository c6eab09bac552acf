package com.xt.callshow.excellentcolor.model

/**
 * p/q_colres (one page of a column's rings) and p/search (one page of search results).
 */
class ColumnListBean {
    var data: List<Data>? = null

    class Data {
        var id: String? = null
        var title: String? = null
        var singer: String? = null
        var imgurl: String? = null
        var audiourl: String? = null
        var wno: String? = null
        var name: String = ""
        /**
         * Set while this row's ring plays; the adapters read it as isPlaying.
         */
        var playing: Boolean = false
        var isPlaying: Boolean
            get() = playing
            @JvmName("setIsPlaying") set(value) { playing = value }
    }
}
