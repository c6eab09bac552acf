/*
 * Binds video subcategory columns to item_video_sub rows, showing each name and highlighting the
 * selected one by text color and a tv_line copy of the name.
 */
package app.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.VideoSubBean

class VideoSubAdapter :
    BaseQuickAdapter<VideoSubBean.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_video_sub) {
    override fun convert(
        holder: BaseViewHolder,
        item: VideoSubBean.DataDTO.ColsDTO
    ) {
        // Columns with an empty name show an empty row (a recycled row would keep the old name).
        if (TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_video_sub_name, "")
            holder.setText(R.id.tv_line, "")
            return
        }
        holder.setText(R.id.tv_video_sub_name, item.name)

        // Color is set in both branches, color_89AAFF when selected and bg_sub otherwise, so a
        // reused row never keeps the highlight.
        if (item.isSelected) {
            holder.setTextColor(R.id.tv_video_sub_name, context.resources.getColor(R.color.color_89AAFF))
            holder.setText(R.id.tv_line, item.name)
        } else {
            holder.setTextColor(R.id.tv_video_sub_name, context.resources.getColor(R.color.bg_sub))
            holder.setText(R.id.tv_line, "")
        }
    }
}
