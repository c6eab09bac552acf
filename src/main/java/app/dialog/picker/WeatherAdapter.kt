/*
 * Binds each Weather option to an item_weather row by setting its label text and icon resource,
 * keeping no state beyond the base adapter's list.
 */
package app.dialog.picker

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R

class WeatherAdapter : BaseQuickAdapter<Weather, BaseViewHolder>(R.layout.item_weather) {
    override fun convert(helper: BaseViewHolder, item: Weather) {
        helper.setText(R.id.tv_text, item.text)
        helper.setImageResource(R.id.iv_weather, item.iconRes)
    }
}
