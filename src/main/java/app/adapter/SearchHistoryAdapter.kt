/*
 * Shows search history strings, each row with a delete icon whose tap passes that string to the
 * Listener.
 */
package app.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class SearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {
    private var listener: Listener? = null
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_history, item)
        val ivDelete = holder.itemView.findViewById<ImageView>(R.id.iv_delete)
        // The text, not its position, identifies the entry, so equal strings look the same to the
        // listener; with no listener set, the tap does nothing.
        ivDelete.onClick {
            listener?.onClick(item)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onClick(text: String)
    }
}
