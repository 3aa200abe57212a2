package com.fenletia.utilities;

/** Told how far a backup download is, from 0 to 100. */
public interface GDriveDownloadProgressListener {
    void downloadProgress(int progress);
}
