/*
 * Binds each TodayHistory to a qh_item_today_history row, showing the event's year with 年 appended
 * and its title.
 */
package com.xt.callshow.excellentcolor.ui.year

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R

class QHTodayHistoryAdapter: BaseQuickAdapter<TodayHistory, BaseViewHolder>(R.layout.qh_item_today_history){
    override fun convert(holder: BaseViewHolder, item: TodayHistory) {
        // Year is a String, so + joins text, e.g. "1949" becomes "1949年".
        holder.setText(R.id.tv_item_today_history_year,item.year+"年")
        holder.setText(R.id.tv_item_today_history_title,item.title)
    }

}
