/*
 * Binds each ColumnListBean.Data to an item_column_list row: a cover from imgurl, a play or
 * playing icon from isPlaying, and two tappable icons. Taps go to the single Listener set through
 * setListener; play taps pass the row position and the item, set taps only the item. Each click
 * lambda reads the listener field when it fires, so the listener may be set before or after rows
 * bind.
 */
package app.adapter

import android.text.TextUtils
import android.widget.ImageView
import app.transform.RoundedCornerTransform
import app.ui.ViewUtils.setClickAction
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.ColumnListBean

class ColumnListAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.item_column_list) {
    private var listener: Listener? = null
    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        val imgUrl = item.imgurl
        val imageView = holder.getView<ImageView>(R.id.iv_img)
        // The image loads only for a non-empty URL, with corners rounded at radius 12. An empty URL
        // clears a recycled row's image and any load still pending for it.
        if (!TextUtils.isEmpty(imgUrl)) {
            val request = Picasso.get().load(imgUrl)
            request.transform(RoundedCornerTransform(12))
            request.into(imageView)
        } else {
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
        }
        // The icon follows the item's isPlaying flag, so a caller changes it by updating the item
        // and having the row rebound.
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.drawable.ic_playing)
        } else {
            holder.setImageResource(R.id.iv_play, R.drawable.ic_play5)
        }

        val ivPlay = holder.itemView.findViewById<ImageView>(R.id.iv_play)
        setClickAction(ivPlay) {
            // The position is read at tap time, not bind time, so it follows later moves; it is -1
            // (RecyclerView.NO_POSITION) if the row is no longer bound.
            listener?.onPlay(holder.adapterPosition, item)
        }


        val ivSet = holder.itemView.findViewById<ImageView>(R.id.iv_set)
        setClickAction(ivSet) {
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
