package com.fenletia.utilities;

/** Told how far a backup upload is, from 0 to 100. */
public interface GDriveUploadProgressListener {
    void uploadProgress(int progress);
}
