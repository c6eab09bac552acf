/*
 * Binds each YCStarBean to an item_star_select cell: icon, name and timeJ. The selection mark is
 * shown only on the cell whose position matches the stored 1-based "star_position".
 */
package com.xt.callshow.excellentcolor.ui.constellation

import app.util.MmkvUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.xt.callshow.excellentcolor.R

class YCStarSelectAdapter : BaseQuickAdapter<YCStarBean, BaseViewHolder>(R.layout.item_star_select) {

    override fun convert(holder: BaseViewHolder, item: YCStarBean) {
        // Binding throws if iconRes, name or timeJ is null.
        holder.setImageResource(R.id.iv_head, item.iconRes!!)
        holder.setText(R.id.tv_name, item.name!!)
        holder.setText(R.id.tv_time, item.timeJ!!)
        // For example, a stored value of 3 shows the mark on the cell at adapter position 2 and
        // hides it on every other cell.
        holder.setVisible(R.id.iv_select, holder.adapterPosition == MmkvUtils.getInt("star_position") - 1)
    }
}
