/*
 * Binds downloadable videos (VideoListBean.DataDTO) to item_video2 rows: a Picasso preview from
 * pvurl with rounded corners, the nm name, and a check mark on the one whose local path is stored
 * under CallPhoneVideo. The stored value is cleared first when the app is not the default dialer.
 */
package app.adapter

import android.text.TextUtils
import android.widget.ImageView
import app.download.DownloadFiles
import app.transform.RoundedCornerTransform
import app.util.DialerChecker
import app.util.MmkvUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.VideoListBean

class VideoListAdapter :
    BaseQuickAdapter<VideoListBean.DataDTO, BaseViewHolder>(R.layout.item_video2) {
    override fun convert(holder: BaseViewHolder, item: VideoListBean.DataDTO) {
        val imgUrl = item.pvurl
        val imageView = holder.getView<ImageView>(R.id.iv_video_img)
        if (!TextUtils.isEmpty(imgUrl)) {
            val request = Picasso.get().load(imgUrl)
            request.transform(RoundedCornerTransform(12))
            request.into(imageView)
        } else {
            // A recycled row drops the previous item's picture and any load still out for it.
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
        }
        if (!TextUtils.isEmpty(item.nm)) {
            holder.setText(R.id.tv_name, item.nm)
        }
        if (!DialerChecker.isDefaultDialer(context)) {
            MmkvUtils.put("CallPhoneVideo", "")
        }
        // Selection is matched on the path DownloadFiles derives from the item's url, so the mark
        // compares local file paths, not remote URLs.
        val videoPath = DownloadFiles.getVideoPath(item.url)
        val callPhoneVideo = MmkvUtils.getString("CallPhoneVideo")
        if (videoPath == callPhoneVideo) {
            holder.setVisible(R.id.iv_video_select, true)
        } else {
            holder.setVisible(R.id.iv_video_select, false)
        }

    }
}
