/*
 * Binds a list of plain strings, putting each item's text into tv_name of the item_text layout.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R

class TextAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}
