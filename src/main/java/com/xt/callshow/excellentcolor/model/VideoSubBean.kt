/*
 * Holds status fields and one data entry with a name, a type and a list of ColsDTO, each of which
 * can hold its own ColsDTO list, so entries form a tree of any depth.
 */
package com.xt.callshow.excellentcolor.model

class VideoSubBean {
    var retcode: String? = null
    var retdesc: String? = null
    var desc: String? = null
    var total: Int? = null
    var more: String? = null
    var px: String? = null
    var data: DataDTO? = null

    class DataDTO {

        var id: String? = null
        var name: String? = null
        var type: String? = null
        var cols: List<ColsDTO>? = null

        class ColsDTO {

            var id: String? = null
            var simg: String? = null
            var detimg: String? = null
            var targetid: String? = null
            var type: String? = null
            var name: String? = null
            var intro: String? = null
            /**
             * Same type as the parent, so nesting can repeat; null ends a branch.
             */
            var cols: List<ColsDTO>? = null
            var desc: String? = null
            var isSelected: Boolean = false
        }
    }
}
