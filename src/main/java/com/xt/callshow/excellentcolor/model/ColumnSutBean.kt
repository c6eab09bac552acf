package com.xt.callshow.excellentcolor.model

/**
 * p/q_col_sub: a column and its sub-columns, the same endpoint and shape as VideoSubBean under
 * the names the ring screens use.
 */
class ColumnSutBean {
    var data: Data? = null

    class Data {
        var id: String? = null
        var name: String? = null
        var cols: List<Col>? = null

        class Col {
            var id: String? = null
            var name: String? = null
            var simg: String? = null
            var cols: List<Col>? = null
            /**
             * The tab that is chosen; ColumnSutAdapter reads it as isSelected.
             */
            var selected: Boolean = false
            val isSelected: Boolean get() = selected
        }
    }
}
