/*
 * Static helpers for the downloader: extract a file name from a URL, extract an extension from a
 * file name, and check that a path exists. Each one first tests its input with StringUtil.isEmpty
 * and returns null or false for empty input instead of processing it.
 */
package com.fenletia.browser.webdownloader.util;

import java.io.File;
import java.util.UUID;

public class FileUtil {

    public static String getFileNameByUrl(String url) {
        String fileName = null;
        if (StringUtil.isEmpty(url)) {
            fileName = null;
        } else {
            int index = url.lastIndexOf('?');
            int start = url.lastIndexOf("/");
            if (index > 0 && start >= index) {
                fileName = UUID.randomUUID().toString();
            } else {
                fileName = url.substring(start + 1, index < 0 ? url.length() : index);
            }
        }
        return fileName;
    }

    public static String getFileExtendName(String fileName) {
        String fileExtendName = null;
        if (StringUtil.isEmpty(fileName)) {
            fileExtendName = null;
        } else {
            // Returns the text after the last '.', so b.mp4 gives mp4. A name without a dot gives
            // the literal "unknown", and a trailing dot gives an empty string.
            int index = fileName.lastIndexOf('.');
            if (index < 0) {
                fileExtendName = "unknown";
            } else {
                fileExtendName = fileName.substring(index + 1);
            }
        }
        return fileExtendName;
    }

    public static boolean isFileExists(String fileFullName) {
        if (StringUtil.isEmpty(fileFullName)) {
            return false;
        }
        File file = new File(fileFullName);
        return file.exists();
    }
}
