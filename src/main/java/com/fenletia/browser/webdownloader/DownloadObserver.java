/*
 * Single callback that tells interested code a DownloadTask's status has changed.
 */
package com.fenletia.browser.webdownloader;

public interface DownloadObserver {

    void onDownloadTaskStatusChanged(DownloadTask task);
}
