/*
 * Id creator that returns the id already stored on the task instead of deriving a new one.
 */
package com.fenletia.browser.webdownloader.util;

import com.fenletia.browser.webdownloader.DownloadTask;
import com.fenletia.browser.webdownloader.DownloadTaskIDCreator;

public class IDCreate implements DownloadTaskIDCreator {

    @Override
    public String createId(DownloadTask task) {
        return task.getId();
    }
}
