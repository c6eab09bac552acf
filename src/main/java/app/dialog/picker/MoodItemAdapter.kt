/*
 * Binds each Mood to an item_mood row, putting its label in the text view and its icon resource in
 * the image view.
 */
package app.dialog.picker

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R

class MoodItemAdapter : BaseQuickAdapter<Mood, BaseViewHolder>(R.layout.item_mood) {

    override fun convert(holder: BaseViewHolder, item: Mood) {
        holder.setText(R.id.tv_mood_label, item.label)
        holder.setImageResource(R.id.iv_mood_icon, item.iconRes)
    }
}
