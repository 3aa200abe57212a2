/*
 * Settings of the download manager: the folder that tasks without a save path go to, how many
 * downloads run at once, and how a task's id is made.
 */
package com.fenletia.browser.webdownloader;

import android.content.Context;

public class DownloadConfig {

    String downloadSavePath;
    int maxDownloadThread = 1;
    DownloadTaskIDCreator downloadTaskIDCreator;

    public static class Builder {

        private final DownloadConfig config = new DownloadConfig();

        public Builder(Context context) {
        }

        public Builder setDownloadSavePath(String downloadSavePath) {
            config.downloadSavePath = downloadSavePath;
            return this;
        }

        public Builder setMaxDownloadThread(int maxDownloadThread) {
            config.maxDownloadThread = maxDownloadThread;
            return this;
        }

        public Builder setDownloadTaskIDCreator(DownloadTaskIDCreator downloadTaskIDCreator) {
            config.downloadTaskIDCreator = downloadTaskIDCreator;
            return this;
        }

        public DownloadConfig build() {
            return config;
        }
    }
}
