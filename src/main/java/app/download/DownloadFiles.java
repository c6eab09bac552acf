/*
 * Maps a media URL to a fixed file under external storage: videos get .mp4 under VIDEO_DIR and
 * rings get .aac under RING_DIR. The file name and the task id are both the MD5 of the URL with a
 * constant suffix appended, so one URL always gives the same path and id. downloadVideo and
 * downloadRing first check whether that file exists and tell the listener if it does. Otherwise
 * they hand a new task to the DownloadManager singleton and resume a matching task that is
 * registered but not running. Any exception inside them is swallowed and they return null.
 */
package app.download;

import android.os.Environment;
import android.text.TextUtils;

import app.util.Md5Utils;

import com.xt.callshow.excellentcolor.app.YCMyApplication;

import java.io.File;

/**
 * 下载音频/视频的类
 */
public class DownloadFiles {

    /**
     * Each directory starts and ends with the separator, so storage root + dir + file name gives a
     * full path with no extra joining.
     */
    public static final String VIDEO_DIR = File.separator + "callshow" + File.separator + "video" + File.separator;
    public static final String RING_DIR = File.separator + "callshow" + File.separator + "Ring" + File.separator;
    private static final String PHOTO_DIR = File.separator + "callshow" + File.separator + "photo" + File.separator;

    /**
     * The empty check comes first because getVideoPath wraps url in new StringBuilder, which
     * throws on null.
     */
    public static boolean isVideoExists(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return new File(getVideoPath(url)).exists();
    }

    public static boolean isRingExists(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return new File(getRingPath(url)).exists();
    }

    /**
     * Returns null for an empty URL, for a file already on disk, or when anything throws. It
     * returns the task already registered under this id if submitTask reports one, and otherwise
     * the freshly queued task. If the file exists and listener is null, the resulting
     * NullPointerException is caught and null is returned.
     */
    public static DownloadTask downloadVideo(String url, final DownloadListener listener) {
        DownloadTask task = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                if (isVideoExists(url)) {
                    listener.onAlreadyDownload();
                } else {
                    DownloadTask newTask = createVideoTask(url);
                    if (newTask != null) {
                        DownloadManager downloadManager = DownloadManager.getInstance(YCMyApplication.contextHolder.getContext());
                        task = downloadManager.submitTask(newTask, listener);
                        // submitTask gives a non-null result only for an id that is already
                        // registered as paused or downloading. So this branch can only meet those
                        // two states and resumes the paused one.
                        if (task != null) {
                            // 状态不为 2 的已有任务继续执行
                            if (task.getStatus() != DownloadTask.STATUS_DOWNLOADING) {
                                downloadManager.resumeTask(task.getId());
                            }
                        } else {
                            // A null result means submitTask has already queued newTask on the
                            // pool, so newTask itself is the handle returned.
                            task = newTask;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return task;
    }

    /**
     * Same flow as downloadVideo, but uses the ring path and the .aac task builder.
     */
    public static DownloadTask downloadRing(String url, final DownloadListener listener) {
        DownloadTask task = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                if (isRingExists(url)) {
                    listener.onAlreadyDownload();
                } else {
                    DownloadTask newTask = createRingTask(url);
                    if (newTask != null) {
                        DownloadManager downloadManager = DownloadManager.getInstance(YCMyApplication.contextHolder.getContext());
                        task = downloadManager.submitTask(newTask, listener);
                        if (task != null) {
                            // 状态不为 2 的已有任务继续执行
                            if (task.getStatus() != DownloadTask.STATUS_DOWNLOADING) {
                                downloadManager.resumeTask(task.getId());
                            }
                        } else {
                            task = newTask;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return task;
    }


    /**
     * The id and the file name stem are the same hash. The manager's task map, the DB row key and
     * the file on disk therefore all line up for one URL.
     */
    public static DownloadTask createRingTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // This hash must match the one in getRingPath, or isRingExists would look for a different
        // file than the one the task writes.
        String fileMD5 = Md5Utils.md5(url + "com.xt.callshow.excellentcolor");
        String fileName = fileMD5 + ".aac";
        // The save directory ends with a separator, and the task receives the file name
        // separately.
        String filePath = Environment.getExternalStorageDirectory().getPath() + RING_DIR;
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setFileName(fileName);
        downloadTask.setSaveDirPath(filePath);
        downloadTask.setId(fileMD5);
        downloadTask.setUrl(url);
        return downloadTask;
    }


    /**
     * Video version of createRingTask: the same hash gives the id and the file stem, with .mp4 as
     * the extension.
     */
    public static DownloadTask createVideoTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileMD5 = Md5Utils.md5(url + "com.xt.callshow.excellentcolor");
        String fileName = fileMD5 + ".mp4";
        String filePath = Environment.getExternalStorageDirectory().getPath() + VIDEO_DIR;
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setFileName(fileName);
        downloadTask.setSaveDirPath(filePath);
        downloadTask.setId(fileMD5);
        downloadTask.setUrl(url);
        return downloadTask;
    }


    /**
     * Gives the same string as createRingTask's save directory plus file name.
     * StringBuilder.append and + concatenation produce the same hash input.
     */
    public static String getRingPath(String url) {
        String filePath;
        String fileMD5 = Md5Utils.md5(new StringBuilder(url).append("com.xt.callshow.excellentcolor").toString());
        String fileName = fileMD5 + ".aac";
        filePath = Environment.getExternalStorageDirectory().getPath() + RING_DIR + fileName;
        return filePath;
    }

    /**
     * Must agree with createVideoTask's hash so isVideoExists checks the file the download
     * produces.
     */
    public static String getVideoPath(String url) {
        String filePath;
        String fileMD5 = Md5Utils.md5(new StringBuilder(url).append("com.xt.callshow.excellentcolor").toString());
        String fileName = fileMD5 + ".mp4";
        filePath = Environment.getExternalStorageDirectory().getPath() + VIDEO_DIR + fileName;
        return filePath;
    }

}
