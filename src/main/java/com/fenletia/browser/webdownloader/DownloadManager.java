/*
 * Downloads tasks over HTTP, at most the configured number at once, into each task's save path.
 * A paused or failed task resumes from the bytes already saved where the server answers a Range
 * request. Every step is reported to the task's DownloadListener on the main thread:
 * onDownloadUpdated gets the bytes saved and the speed in bytes per second.
 */
package com.fenletia.browser.webdownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final int QUEUED = 1, DOWNLOADING = 2, PAUSED = 4, COMPLETED = 16, FAILED = 32;
    private static final int RETRIES = 1;

    private final List<DownloadTask> tasks = new ArrayList<>();
    private final Map<DownloadTask, DownloadListener> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadConfig config;
    private ExecutorService executor;

    public synchronized void init(DownloadConfig config) {
        if (executor == null || this.config.maxDownloadThread != config.maxDownloadThread) {
            executor = Executors.newFixedThreadPool(Math.max(1, config.maxDownloadThread));
        }
        this.config = config;
    }

    public synchronized List<DownloadTask> getAllDownloadTask() {
        return new ArrayList<>(tasks);
    }

    public synchronized void addDownloadTask(DownloadTask task, DownloadListener listener) {
        if (config.downloadTaskIDCreator != null) {
            task.setId(config.downloadTaskIDCreator.createId(task));
        }
        if (task.getDownloadSavePath() == null) {
            task.setDownloadSavePath(config.downloadSavePath + File.separator + task.getName());
        }
        tasks.add(0, task);
        listeners.put(task, listener);
        start(task);
    }

    public void updateDownloadTaskListener(DownloadTask task, DownloadListener listener) {
        listeners.put(task, listener);
    }

    public void pauseDownload(DownloadTask task, DownloadListener listener) {
        listeners.put(task, listener);
        if (task.getStatus() == QUEUED || task.getStatus() == DOWNLOADING) {
            task.setStatus(PAUSED);
            report(task, DownloadListener::onDownloadPaused);
        }
    }

    public void resumeDownload(DownloadTask task, DownloadListener listener) {
        listeners.put(task, listener);
        if (task.getStatus() != QUEUED && task.getStatus() != DOWNLOADING && task.getStatus() != COMPLETED) {
            report(task, DownloadListener::onDownloadResumed);
            start(task);
        }
    }

    /** Stops the task, forgets it and removes the part that was saved. */
    public synchronized void cancelDownload(DownloadTask task, DownloadListener listener) {
        boolean unfinished = task.getStatus() != COMPLETED;
        task.setStatus(0);
        tasks.remove(task);
        if (unfinished) {
            new File(task.getDownloadSavePath()).delete();
        }
        listener.onDownloadCanceled(task);
        listeners.remove(task);
    }

    /** Forgets the task of that name and deletes its file. */
    public synchronized void deleteFile(String taskName) {
        for (DownloadTask task : new ArrayList<>(tasks)) {
            if (task.getName().equals(taskName)) {
                task.setStatus(0);
                tasks.remove(task);
                listeners.remove(task);
                new File(task.getDownloadSavePath()).delete();
            }
        }
    }

    private void start(DownloadTask task) {
        task.setStatus(QUEUED);
        executor.execute(() -> run(task));
    }

    /** One run of a task at a time: a resume waits for the run that a pause is still ending. */
    private void run(DownloadTask task) {
        synchronized (task) {
            runLocked(task);
        }
    }

    private void runLocked(DownloadTask task) {
        for (int attempt = 0; task.getStatus() == QUEUED; attempt++) {
            try {
                download(task);
                if (task.getStatus() == DOWNLOADING) {
                    task.setStatus(COMPLETED);
                    report(task, DownloadListener::onDownloadSuccessed);
                }
            } catch (IOException e) {
                if (task.getStatus() != QUEUED && task.getStatus() != DOWNLOADING) {
                    return;
                }
                if (attempt < RETRIES) {
                    task.setStatus(QUEUED);
                    report(task, DownloadListener::onDownloadRetry);
                } else {
                    task.setStatus(FAILED);
                    report(task, DownloadListener::onDownloadFailed);
                }
            }
        }
    }

    /** Saves the body into the task's file, appending where the server sends the rest only. */
    private void download(DownloadTask task) throws IOException {
        File file = new File(task.getDownloadSavePath());
        long saved = file.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
        try {
            if (saved > 0) {
                connection.setRequestProperty("Range", "bytes=" + saved + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416) {
                task.setDownloadFinishedSize(saved);
                task.setDownloadTotalSize(saved);
                task.setStatus(DOWNLOADING);
                return;
            }
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long finished = append ? saved : 0;
            long length = connection.getContentLengthLong();
            task.setDownloadFinishedSize(finished);
            task.setDownloadTotalSize(length < 0 ? finished : finished + length);
            if (task.getStatus() != QUEUED) {
                return;
            }
            task.setStatus(DOWNLOADING);
            report(task, DownloadListener::onDownloadStart);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            byte[] buffer = new byte[8192];
            long lastReport = System.currentTimeMillis(), lastSize = finished;
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                for (int n; task.getStatus() == DOWNLOADING && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    finished += n;
                    task.setDownloadFinishedSize(finished);
                    if (length < 0) {
                        task.setDownloadTotalSize(finished);
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 500) {
                        long speed = (finished - lastSize) * 1000 / (now - lastReport);
                        long size = finished;
                        mainHandler.post(() -> listenerOf(task).onDownloadUpdated(task, size, speed));
                        lastReport = now;
                        lastSize = finished;
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private DownloadListener listenerOf(DownloadTask task) {
        DownloadListener listener = listeners.get(task);
        return listener != null ? listener : NO_LISTENER;
    }

    private void report(DownloadTask task, Callback callback) {
        mainHandler.post(() -> callback.call(listenerOf(task), task));
    }

    private interface Callback {
        void call(DownloadListener listener, DownloadTask task);
    }

    private static final DownloadListener NO_LISTENER = new DownloadListener() {
        public void onDownloadStart(DownloadTask task) {}
        public void onDownloadUpdated(DownloadTask task, long completeSize, long trafficSpeed) {}
        public void onDownloadSuccessed(DownloadTask task) {}
        public void onDownloadFailed(DownloadTask task) {}
        public void onDownloadPaused(DownloadTask task) {}
        public void onDownloadRetry(DownloadTask task) {}
        public void onDownloadCanceled(DownloadTask task) {}
        public void onDownloadResumed(DownloadTask task) {}
    };
}
