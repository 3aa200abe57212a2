/*
 * Callback contract for the lifecycle of a DownloadTask: start, progress with completed size and
 * speed in bytes per second, success, failure, pause, retry, cancel and resume.
 */
package com.fenletia.browser.webdownloader;

public interface DownloadListener {

    void onDownloadStart(DownloadTask task);

    void onDownloadUpdated(DownloadTask task, long completeSize, long trafficSpeed);

    void onDownloadSuccessed(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    void onDownloadPaused(DownloadTask task);

    void onDownloadRetry(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);

    void onDownloadResumed(DownloadTask task);
}
