/*
 * Mutable holder for one picker entry's position, ids, texts and attached objects.
 */
package app.dialog.picker

class ItemData(
    var index: Int = 0,

    var ids: IntArray? = null,

    var title: String? = "",

    var content: String? = "",

    var action: Weather? = null,

    var handler: Mood? = null,
    var extra: ImageItem? = null
)
