/*
 * Binds subcategory columns (ColumnSutBean.Data.Col) to item_sub rows; the name goes into
 * tv_sub_name, and tv_line holds text only for the selected column, which marks it.
 */
package app.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.ColumnSutBean

class ColumnSutAdapter : BaseQuickAdapter<ColumnSutBean.Data.Col, BaseViewHolder>(R.layout.item_sub) {

    override fun convert(
        holder: BaseViewHolder,
        item: ColumnSutBean.Data.Col
    ) {
        // Columns with an empty name show blank texts, not a recycled row's.
        if (TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_sub_name, "")
            holder.setText(R.id.tv_line, "")
            return
        }
        holder.setText(R.id.tv_sub_name, item.name)

        // Both branches set tv_line, so a reused row that was selected loses its marker.
        if (item.isSelected) {
            holder.setText(R.id.tv_line, item.name)
        } else {
            holder.setText(R.id.tv_line, "")
        }
    }
}
