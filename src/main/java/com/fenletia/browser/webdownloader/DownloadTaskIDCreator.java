/*
 * Strategy for deriving the identifier string of a DownloadTask.
 */
package com.fenletia.browser.webdownloader;

/**
 * 生成DownloadTask的ID
 */
public interface DownloadTaskIDCreator {

    String createId(DownloadTask task);
}
