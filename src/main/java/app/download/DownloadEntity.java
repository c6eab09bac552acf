/*
 * A mutable record that mirrors one row of table_download. DownloadInfoDao builds these from
 * cursor rows and turns them back into ContentValues, and DownloadManager builds one from a
 * DownloadTask when it records a new task.
 */
package app.download;

public class DownloadEntity {

    /**
     * Used by DownloadInfoDao.loadAll, which fills the fields through the setters. Until then the
     * sizes stay 0, the strings stay null and downloadStatus stays -1.
     */
    public DownloadEntity() {

    }

    /**
     * Sets all seven fields at once. DownloadManager.submitTask uses this constructor to copy a
     * task's current state into a row.
     */
    public DownloadEntity(String downloadId, long totalSize, long completedSize, String url, String saveDirPath, String fileName, int downloadStatus) {
        this.downloadId = downloadId;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.url = url;
        this.saveDirPath = saveDirPath;
        this.fileName = fileName;
        this.downloadStatus = downloadStatus;
    }

    /**
     * 下载记录 ID
     */
    public String downloadId;
    /**
     * 文件大小
     */
    public long totalSize;
    /**
     * 下载完成的大小
     */
    public long completedSize;


    /**
     * 下载地址
     */
    public String url;
    /**
     * 下载文件保存目录
     */
    public String saveDirPath;
    /**
     * 下载文件名
     */
    public String fileName;

    /**
     * 下载状态
     */
    public int downloadStatus = -1;


    public long getCompletedSize() {
        return completedSize;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getUrl() {
        return url;
    }


    /**
     * Takes a boxed Long that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setCompletedSize(Long completedSize) {
        this.completedSize = completedSize;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Unboxes an Integer into the primitive int field, so a null argument throws
     * NullPointerException.
     */
    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    /**
     * Same as setCompletedSize: a null Long fails on unboxing.
     */
    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public String toString() {
        // completedSize is printed inside quotes, while totalSize and downloadStatus are printed
        // bare.
        return "DownloadDBEntity{" +
                "downloadId=" + downloadId +
                ", completedSize='" + completedSize + '\'' +
                ", totalSize=" + totalSize +
                ", url='" + url + '\'' +
                ", saveDirPath='" + saveDirPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadStatus=" + downloadStatus +
                '}';
    }
}
