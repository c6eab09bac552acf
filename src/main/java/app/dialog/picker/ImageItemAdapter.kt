/*
 * Shows ImageItem rows inflated from item_weather, setting each item's imageRes on the row's
 * iv_weather_icon view. The list data and click handling come from BaseQuickAdapter.
 */
package app.dialog.picker

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R

class ImageItemAdapter :
    BaseQuickAdapter<ImageItem, BaseViewHolder>(layoutResId = R.layout.item_weather) {

    /**
     * Only the icon is bound; any other view in the layout keeps its inflated content.
     */
    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        holder.setImageResource(R.id.iv_weather_icon, item.imageRes)
    }
}
