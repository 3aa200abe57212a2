/*
 * One download: where it comes from, where it is saved, its status (1 queued, 2 downloading,
 * 4 paused, 16 completed, 32 failed) and how many bytes are saved of how many.
 */
package com.fenletia.browser.webdownloader;

public class DownloadTask {

    private String id;
    private String name;
    private String url;
    private String downloadSavePath;
    private String currentDate;
    private volatile int status;
    private volatile long downloadFinishedSize;
    private volatile long downloadTotalSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public void setDownloadSavePath(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadFinishedSize() {
        return downloadFinishedSize;
    }

    void setDownloadFinishedSize(long downloadFinishedSize) {
        this.downloadFinishedSize = downloadFinishedSize;
    }

    public long getDownloadTotalSize() {
        return downloadTotalSize;
    }

    void setDownloadTotalSize(long downloadTotalSize) {
        this.downloadTotalSize = downloadTotalSize;
    }
}
