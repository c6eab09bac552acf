/*
 * Shows a list of downloaded videos in a RecyclerView, one item_video_select row per
 * VideoListBean.DataDTO. All per-row work happens in onBindViewHolder. It wires the item click and
 * shows or hides the checkbox by the edit-mode flag. It also compares the row's local path with
 * the path stored under "CallPhoneVideo" through MmkvUtils, builds a rounded thumbnail from a
 * frame of the file, and restores the checkbox from the bean. Flags and listeners set through the
 * setters are read at bind time, so they reach visible rows only when those rows are bound again.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadFiles;
import app.transform.RoundedCornerTransform;
import app.util.DialerChecker;
import app.util.VideoFrameUtils;
import app.util.MmkvUtils;

import com.squareup.picasso.Picasso;
import com.xt.callshow.excellentcolor.R;
import com.xt.callshow.excellentcolor.model.VideoListBean;

import java.util.Calendar;
import java.util.List;

/**
 * Lists downloaded videos with optional selection checkboxes. The video stored under
 * "CallPhoneVideo" gets a current mark.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Held as passed, not copied, so changes the owner makes to this list show only after a notify
     * call.
     */
    private List<VideoListBean.DataDTO> videos;

    private Context context;

    /**
     * Despite the setter's name, true hides the checkboxes; rows start without them until
     * setEditMode(false) is called.
     */
    private boolean hideCheckBox=true;
    private OnItemClickListener itemClickListener;

    private OnItemCheckListener selectListener;

    public CallHistoryAdapter(Context context, List<VideoListBean.DataDTO> videos) {
        this.context=context;
        this.videos = videos;

    }

    /**
     * Like the listeners, the flag reaches a row only at that row's next bind.
     */
    public void setEditMode(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    public void setOnItemCheckListener(OnItemCheckListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // videos must be non-null.
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's params are resolved against it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_select, parent, false);
        return new VideoViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vholder, int position) {
        // The cast holds because onCreateViewHolder only ever creates VideoViewHolder.
        VideoViewHolder holder = (VideoViewHolder) vholder;
        VideoListBean.DataDTO videoBean = videos.get(position);
        if (itemClickListener != null) {
            vholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position given at bind time; the listener is replaced on every
                    // bind.
                    itemClickListener.onItemClick(vholder.itemView, position);
                }


            });
        }
        // Visibility is set in both branches because holders are recycled and keep their previous
        // state.
        if (hideCheckBox){
            holder.checkBox.setVisibility(View.GONE);
        }else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // When the app is not the default dialer, the stored video is cleared, so no item shows
        // the current mark.
        if (!DialerChecker.isDefaultDialer(context)) {
            MmkvUtils.put("CallPhoneVideo", "");
        }

        // The mark goes on the item whose local download path equals the stored path.
        if (DownloadFiles.getVideoPath(videoBean.getUrl()).equals(MmkvUtils.getString("CallPhoneVideo"))){
            holder.currentMark.setVisibility(View.VISIBLE);
        }else {
            holder.currentMark.setVisibility(View.GONE);
        }

        holder.title.setText(videoBean.getNm());
        try {
            // A frame is taken from the downloaded file, saved through MediaStore, then loaded by
            // Picasso with 12 px rounded corners. Any failure is only logged, and the thumbnail
            // view is left as it was.
            Bitmap thumbnail = VideoFrameUtils.getVideoFrame(DownloadFiles.getVideoPath(videoBean.getUrl()));
            if (thumbnail != null) {
                // insertImage stores the frame and returns its content URI as a string; if it
                // returns null, Uri.parse throws and the catch below takes over.
                Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), thumbnail, "IMG" + Calendar.getInstance().getTime(), null));
                // The radius is in the frame's own pixels, since no resize is requested before the
                // transform runs.
                int radiusInPixels = 12;
                Picasso.get()
                        .load(bmpUri)
                        .transform(new RoundedCornerTransform(radiusInPixels))
                        .into(holder.thumbnail);
            }
        } catch (Exception e) {
            Log.e("HistoryAdapter", "file exception " + e.getMessage());
        }

        // The checked state comes from the bean before the listener is attached. The listener
        // writes back into the bean, so the selection survives recycling.
        holder.checkBox.setChecked(videoBean.isSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the new state here.
                videoBean.setSelected(holder.checkBox.isChecked());
                if (selectListener != null) {
                    // The listener gets the bean's id and the box itself, not the position, so it
                    // can read the new checked state directly.
                    selectListener.onItemClick(videoBean.getId(), holder.checkBox);
                }
            }
        });
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView title;
        ImageView currentMark;

        VideoViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            currentMark=itemView.findViewById(R.id.current_mark);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, final int position);
    }


    public interface OnItemCheckListener {
        /**
         * Called from a checkbox click, after the bean's selected flag has been updated, despite
         * the method name.
         */
        void onItemClick(String id, CheckBox checkBox);
    }
}
