/*
 * Runs one HTTP download on whatever thread calls run, reporting through a DownloadListener and
 * storing progress through a DownloadInfoDao. The dao, listener and task flag must be set before
 * run starts. fromEntity rebuilds a task from a stored DownloadEntity. Each state change goes
 * through save before the matching callback, so the stored entity is never behind what the
 * listener has been told.
 */
package app.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into saveDirPath/fileName. The bytes go to fileName + ".tmp" first, which is
 * renamed when complete, so a partial file never counts as downloaded. A task started again
 * continues from the completed size saved through the dao (an HTTP Range request).
 */
public class DownloadTask implements Runnable {

    public static final int STATUS_INIT = -1;
    public static final int STATUS_PREPARE = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_CANCEL = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_PAUSE = 6;

    /** onError code for a failure without an HTTP status (connection, file). */
    public static final int ERROR_IO = -1;

    /**
     * Milliseconds, used for both connecting and each read; a stall past it throws and ends as
     * ERROR_IO.
     */
    private static final int TIME_OUT = 15000;

    private String id;
    private String url;
    private String fileName;
    private String saveDirPath;
    /**
     * These are volatile because run writes them on the download thread while the getters may read
     * them from other threads.
     */
    private volatile int status = STATUS_INIT;
    private volatile long totalSize;
    private volatile long completedSize;
    /** 0 new task, -1 resumed task. */
    private int taskFlag;
    private DownloadInfoDao dao;
    private DownloadListener listener;

    /**
     * taskFlag stays 0 here, so unless it is changed, run reads progress from the dao again
     * instead of using the completedSize copied from the entity.
     */
    public static DownloadTask fromEntity(DownloadEntity entity) {
        DownloadTask task = new DownloadTask();
        task.setId(entity.getDownloadId());
        task.setUrl(entity.getUrl());
        task.setFileName(entity.getFileName());
        task.setSaveDirPath(entity.getSaveDirPath());
        task.totalSize = entity.getTotalSize();
        task.completedSize = entity.getCompletedSize();
        task.status = entity.getDownloadStatus();
        return task;
    }

    @Override
    public void run() {
        status = STATUS_PREPARE;
        if (listener != null) listener.onPrepare(this);
        File dir = new File(saveDirPath);
        File tmpFile = new File(dir, fileName + ".tmp");
        // Starts from the in-memory size, which fromEntity fills. A new task with a dao replaces
        // it with the stored size for its id, or with 0 when nothing is stored.
        long start = completedSize;
        if (taskFlag == 0 && dao != null) {
            DownloadEntity saved = dao.getEntity(id);
            start = saved != null ? saved.getCompletedSize() : 0;
        }
        // Saved progress counts only while the partial file still holds it.
        if (start < 0 || tmpFile.length() < start) start = 0;

        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            // For start 4096 the header reads "bytes=4096-", which asks for the rest of the file.
            if (start > 0) connection.setRequestProperty("Range", "bytes=" + start + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                // Any other status, such as 404, is passed to onError as the error code.
                fail(code);
                return;
            }
            // A server that ignores the Range header sends the whole file again.
            if (code == HttpURLConnection.HTTP_OK) start = 0;
            long length = connection.getContentLengthLong();
            // For a 206 response the length covers only the rest, so start 4096 plus 10000 bytes
            // gives 14096. Without a length the total is -1, and getProgress stays 0.
            totalSize = length < 0 ? -1 : start + length;
            completedSize = start;
            status = STATUS_START;
            save();
            if (listener != null) listener.onStart(this);

            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(tmpFile, "rw")) {
                // setLength cuts off any bytes past start left by an earlier try, or all of them
                // when the server restarted at 0.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                // Starting at -1 makes the first chunk always save and report.
                int lastPercent = -1;
                int n;
                status = STATUS_DOWNLOADING;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    completedSize += n;
                    // The cast truncates, so saves and onDownloading happen at most once per whole
                    // percent; 7048 of 14096 gives 50.
                    int percent = (int) getProgress();
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        save();
                        if (listener != null) listener.onDownloading(this);
                    }
                }
            }
            // The stream ended short of the announced size; the temp file and saved progress are
            // kept for a later resume.
            if (totalSize > 0 && completedSize < totalSize) {
                fail(ERROR_IO);
                return;
            }
            File target = new File(dir, fileName);
            // renameTo returns false instead of throwing, so its result has to be checked.
            if (!tmpFile.renameTo(target)) {
                fail(ERROR_IO);
                return;
            }
            // For a download of unknown size, this turns -1 into the real size.
            totalSize = completedSize;
            status = STATUS_COMPLETED;
            save();
            if (listener != null) listener.onCompleted(this);
        } catch (IOException e) {
            fail(ERROR_IO);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Saves the current sizes with STATUS_ERROR before calling onError, so a later resume can
     * start from them.
     */
    private void fail(int errorCode) {
        status = STATUS_ERROR;
        save();
        if (listener != null) listener.onError(this, errorCode);
    }

    private void save() {
        if (dao != null) {
            dao.update(new DownloadEntity(id, totalSize, completedSize, url, saveDirPath, fileName, status));
        }
    }

    /** Percent done, 0 while the size is unknown. */
    public float getProgress() {
        return totalSize > 0 ? completedSize * 100f / totalSize : 0f;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setTaskFlag(int taskFlag) {
        this.taskFlag = taskFlag;
    }

    public void setDao(DownloadInfoDao dao) {
        this.dao = dao;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
