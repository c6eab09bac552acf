/*
 * Plain holder for a list of video entries with status text, a total count and a more field; each
 * entry nests video variants, a song and pricing fields, and every field starts null except
 * isSelected.
 */
package com.xt.callshow.excellentcolor.model

class VideoListBean {

    var px: String? = null
    var retcode: String? = null
    var retdesc: String? = null
    var desc: String? = null
    var total: Int? = null
    var more: String? = null
    var data: List<DataDTO>? = null

    class DataDTO {

        var id: String? = null
        var nm: String? = null
        var duration: String? = null
        var size: String? = null
        var width: String? = null
        var height: String? = null
        var pvurl: String? = null
        var labels: List<String>? = null
        var videos: List<VideosDTO>? = null
        var song: SongDTO? = null
        var charge: String? = null
        var price: String? = null
        var tp: String? = null
        var seton: String? = null
        var url: String? = null
        /**
         * Nullable, unlike the flag in VideoSubBean, so a read can give null as well as true or
         * false; it starts false.
         */
        var isSelected :Boolean ? = false

        class VideosDTO {

            var url: String? = null
            var size: String? = null
            var width: String? = null
            var height: String? = null
        }

        class SongDTO {

            var name: String? = null
            var singer: String? = null
        }
    }
}
