/*
 * Every callback receives the task itself, so status, sizes and getProgress are read from it. In
 * DownloadTask.run, the code passed to onError is either an HTTP status or DownloadTask.ERROR_IO.
 */
package app.download;

/**
 * Callbacks of one download, called on the download thread in the order onPrepare, onStart,
 * onDownloading (as progress moves), then onCompleted or onError.
 */
public interface DownloadListener {
    void onPrepare(DownloadTask downloadTask);

    void onStart(DownloadTask downloadTask);

    void onDownloading(DownloadTask downloadTask);

    void onPause(DownloadTask downloadTask);

    void onCancel(DownloadTask downloadTask);

    void onCompleted(DownloadTask downloadTask);

    void onError(DownloadTask downloadTask, int errorCode);

    /** The file is already on disk; nothing is downloaded. */
    void onAlreadyDownload();
}
