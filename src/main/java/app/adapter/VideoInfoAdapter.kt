/*
 * Binds VideoInfo items into item_video2 rows: a Glide-loaded thumbnail with rounded corners, the
 * duration as mm:ss, and a check mark on the video stored under the CallPhoneVideo key. Thumbnails
 * are fetched during bind, by item id at MINI_KIND size, through a blocking content resolver call.
 * The stored choice is wiped whenever the app is not the default dialer, so the mark appears only
 * while it is.
 */
package app.adapter

import android.provider.MediaStore
import android.widget.ImageView
import app.transform.RoundedCornerTransform
import app.util.DialerChecker
import app.util.MmkvUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.model.VideoInfo

class VideoInfoAdapter : BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_video2) {
    override fun convert(holder: BaseViewHolder, item: VideoInfo) {
        val uri = item.contentUri
        if (uri != null) {
            // 从 contentResolver 获取视频缩略图
            val thumbnailBitmap = MediaStore.Video.Thumbnails.getThumbnail(
                context.contentResolver,
                item.id,
                MediaStore.Video.Thumbnails.MINI_KIND,
                null // 不指定 BitmapFactory.Options
            )
            // With no thumbnail, no image request is made and the recycled row's image is cleared.
            if (thumbnailBitmap != null) {
                Glide.with(context)
                    .load(thumbnailBitmap)
                    .transform(RoundedCornerTransform(12))
                    .into(holder.getView<ImageView>(R.id.iv_video_img))

            } else {
                Glide.with(context).clear(holder.getView<ImageView>(R.id.iv_video_img))
            }
        }

        //s为时间
        val s = item.duration / 1000 % 60
        // Minutes and seconds, e.g. 125000 ms is shown as 02:05.
        val m = "%02d".format(item.duration / 1000 / 60)
        // Only the minutes go through %02d, so seconds under 10 get their zero here: 65000 ms
        // gives m "01" and s 5, shown as 01:05.
        if (s < 10) {
            holder.setText(R.id.tv_name, "$m:0$s")
        } else {
            holder.setText(R.id.tv_name, "$m:$s")
        }
        if (!DialerChecker.isDefaultDialer(context)) {
            MmkvUtils.put("CallPhoneVideo", "")
        }
        // The row is marked only when its content URI string equals the stored value exactly.
        val uriString = item.contentUri.toString()
        val callPhoneVideo = MmkvUtils.getString("CallPhoneVideo")
        if (uriString == callPhoneVideo) {
            holder.setVisible(R.id.iv_video_select, true)
        } else {
            holder.setVisible(R.id.iv_video_select, false)
        }
    }
}
