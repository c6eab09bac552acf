/*
 * Binds each string to the tv_ss_name text of an item_ss_mingxing row and reports taps on the
 * whole row through the onClick callback.
 */
package com.xt.callshow.excellentcolor.ui.ring

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R

/**
 * The "大家都在搜" names; a tap hands the name to onClick.
 */
class SSMingXingAdapter(items: MutableList<String>, private val onClick: (String) -> Unit) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ss_mingxing, items) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_ss_name, item)
        // The listener is set again on every bind, so a recycled row always reports the item it
        // shows now.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
