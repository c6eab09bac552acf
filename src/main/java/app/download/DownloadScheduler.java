/*
 * Both methods hand back a DownloadTask, whose status and progress callers can then read.
 */
package app.download;

/**
 * Queues download tasks and resumes them by id.
 */
public interface DownloadScheduler {
    DownloadTask submitTask(DownloadTask task, DownloadListener downloadListener);

    DownloadTask resumeTask(String downloadId);
}
