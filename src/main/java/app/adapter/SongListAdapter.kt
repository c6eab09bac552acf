/*
 * Gives the same binding as SongGridAdapter, for the same item_song_list layout and item type:
 * title and singer texts, a Picasso cover with rounded corners, a stop or play icon with a
 * matching label from isPlaying, and two tap targets. The Listener is one nullable field read
 * inside each click lambda, so it can be set or replaced at any time, and null turns taps into
 * no-ops.
 */
package app.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.transform.RoundedCornerTransform
import app.ui.ViewUtils.setClickAction
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.ColumnListBean

class SongListAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.item_song_list) {
    private var listener: Listener? = null

    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        // An empty title or singer, or image URL, blanks what a recycled row showed.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_name, item.title)
        } else {
            holder.setText(R.id.tv_name, "")
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_singer, item.singer)
        } else {
            holder.setText(R.id.tv_singer, "")
        }
        val imgUrl = item.imgurl
        val imageView = holder.getView<ImageView>(R.id.iv_song_img)
        if (!TextUtils.isEmpty(imgUrl)) {
            val request = Picasso.get().load(imgUrl)
            request.transform(RoundedCornerTransform(12))
            request.into(imageView)
        } else {
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
        }
        // The playing flag lives on the item; the caller toggles it and rebinds the row to swap
        // the icon and label.
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.drawable.ic_stop_liucheng2)
            holder.setText(R.id.tv_play, "暂停")
        } else {
            holder.setImageResource(R.id.iv_play, R.drawable.ic_play_liucheng2)
            holder.setText(R.id.tv_play, "播放")
        }

        val llPlay = holder.itemView.findViewById<LinearLayout>(R.id.ll_play)
        setClickAction(llPlay) {
            // adapterPosition is taken when tapped, so it tracks inserts and removals since
            // binding; it is -1 for a detached row.
            listener?.onPlay(holder.adapterPosition, item)
        }
        val tvSet = holder.itemView.findViewById<TextView>(R.id.tv_set)
        setClickAction(tvSet) {
            listener?.onSet(item)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onPlay(position: Int, item: ColumnListBean.Data)
        fun onSet(item: ColumnListBean.Data)
    }
}
