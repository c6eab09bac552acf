package app.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * 视频工具类
 */
public class VideoFrameUtils {

    /**
     * 获取视频的代表帧
     * @param videoPath 视频路径
     * @return 代表帧图片
     */
    public static Bitmap getVideoFrame(String videoPath){
        // The retriever is released in the finally block on every path, including after the frame
        // has been returned.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            //设置文件路径
            retriever.setDataSource(videoPath);
            //获取视频代表帧
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException err){
            // An invalid path is logged and falls through to return null; any other exception
            // still propagates.
            err.printStackTrace();
        } finally {
            // release() declares IOException since API 29; there is nothing left to do on it.
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return null;
    }

}
