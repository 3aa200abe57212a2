/*
 * Storage contract for download tasks: find one by query arguments or by id, list all, save,
 * update and delete, plus a hook that announces a task's status change.
 */
package com.fenletia.browser.webdownloader;

import java.util.List;

/**
 * 数据提供类，用于保存下载任务
 */
public interface DownloadProvider {

    DownloadTask findDownloadTask(String[] projection, String selection, String[] selectionArgs, String sortOrder, String pageToken, String pageSize);
    
    DownloadTask findDownloadTaskById(String task_id);

    List<DownloadTask> getAllDownloadTask();

    boolean deleteDownload(String taskId);

    void saveDownloadTask(DownloadTask task);

    void updateDownloadTask(DownloadTask task);

    void deleteDownloadTask(DownloadTask task);

    void notifyDownloadStatusChanged(DownloadTask task);
}
