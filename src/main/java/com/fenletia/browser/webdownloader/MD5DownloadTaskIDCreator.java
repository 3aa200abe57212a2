/*
 * The id is MD5.getMD5 of the task URL, so it depends on the URL alone and on no other field of
 * the task.
 */
package com.fenletia.browser.webdownloader;

import com.fenletia.browser.webdownloader.util.MD5;

/**
 * 根据下载链接生成ID，相同下载链接生成同样的ID
 */
public class MD5DownloadTaskIDCreator implements DownloadTaskIDCreator {

    @Override
    public String createId(DownloadTask task) {
        return MD5.getMD5(task.getUrl());
    }
}
