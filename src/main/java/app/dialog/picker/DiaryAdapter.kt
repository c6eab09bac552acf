/*
 * Binds each saved diary entry to an item_diary row. It shows the day, month and weekday from the
 * entry's date array and a shortened title. It also shows weather, mood and image pictures, with
 * fixed fallbacks when the entry has none.
 */
package app.dialog.picker

import app.util.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R

class DiaryAdapter : BaseQuickAdapter<ItemData, BaseViewHolder>(R.layout.item_diary) {
    override fun convert(helper: BaseViewHolder, item: ItemData) {
        // ids holds year, month and day at indexes 0, 1 and 2, so a null or shorter array throws
        // here.
        helper.setText(R.id.tv_day, item.ids!![2].toString())
        helper.setText(R.id.tv_time, "/${item.ids!![1]} ${DateUtils.getWeekdayName(item.ids!![0], item.ids!![1], item.ids!![2])}")
        // Titles longer than 12 characters are cut, so a 15-character title shows its first 12
        // characters followed by "...".
        if (item.title!!.length > 12) {
            helper.setText(R.id.tv_title, "${item.title!!.substring(0, 12)}...")
        } else {
            helper.setText(R.id.tv_title, item.title)
        }
        val weather = item.action
        if (weather != null) {
            helper.setImageResource(R.id.iv_weather, weather.iconRes)
            helper.setText(R.id.tv_weather_text, weather.text)
        } else {
            helper.setImageResource(R.id.iv_weather, R.mipmap.icon_td)
            helper.setText(R.id.tv_weather_text, "晴天")
        }

        val mood = item.handler
        if (mood != null) {
            helper.setImageResource(R.id.iv_mood, mood.iconRes)
            helper.setText(R.id.tv_mood_text, mood.label)
        } else {
            helper.setImageResource(R.id.iv_mood, R.mipmap.icon_md_xf)
            helper.setText(R.id.tv_mood_text, "幸福")
        }

        val img = item.extra
        if (img != null) {
            helper.setImageResource(R.id.iv_image, img.imageRes)
        } else {
            helper.setImageResource(R.id.iv_image, R.mipmap.bg_jil)
        }
    }
}
