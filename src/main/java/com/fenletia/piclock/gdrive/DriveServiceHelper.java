/*
 * Backups in the Drive app-data folder of the signed-in account, through the Drive REST client:
 * list, upload, download and delete. Each call runs off the main thread and answers with a Task.
 * Upload and download progress (0 to 100) goes to the listeners that YTD holds. The client's root
 * URL is the default preference "drive_root_url" when set, else Google's.
 */
package com.fenletia.piclock.gdrive;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ammarptn.gdriverest.GoogleDriveFileHolder;
import com.fenletia.piclock.YTD;
import com.fenletia.utilities.GDriveDownloadProgressListener;
import com.fenletia.utilities.GDriveUploadProgressListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {

    public static String EXPORT_TYPE_HTML_ZIPPED = "application/zip";
    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final String FIELDS = "id, name, size, createdTime";

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final Drive mDriveService;

    public DriveServiceHelper(Context context, Drive driveService) {
        this.context = context.getApplicationContext();
        this.mDriveService = driveService;
    }

    public static Drive getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        String rootUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("drive_root_url", Drive.DEFAULT_ROOT_URL);
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(rootUrl)
                .setApplicationName(appName)
                .build();
    }

    public Task<List<GoogleDriveFileHolder>> queryFiles() {
        return Tasks.call(mExecutor, () -> {
            List<GoogleDriveFileHolder> holders = new ArrayList<>();
            for (File file : mDriveService.files().list().setSpaces(APP_DATA_FOLDER)
                    .setFields("files(" + FIELDS + ")").execute().getFiles()) {
                holders.add(holder(file));
            }
            return holders;
        });
    }

    /** Uploads the file under the given name into the folder, the app-data folder when null. */
    public Task<GoogleDriveFileHolder> uploadFile(final java.io.File localFile, final String mimeType,
                                                  final String folderId, final String name) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setName(name)
                    .setParents(Collections.singletonList(folderId == null ? APP_DATA_FOLDER : folderId));
            final long total = localFile.length();
            InputStreamContent content = new InputStreamContent(mimeType,
                    new CountingInputStream(new FileInputStream(localFile), total, true)).setLength(total);
            uploadProgress(0);
            Drive.Files.Create create = mDriveService.files().create(metadata, content).setFields(FIELDS);
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            GoogleDriveFileHolder holder = holder(create.execute());
            uploadProgress(100);
            return holder;
        });
    }

    public Task<Void> downloadFile(final java.io.File target, final String fileId) {
        return Tasks.call(mExecutor, () -> {
            long total = mDriveService.files().get(fileId).setFields("size").execute().getSize();
            downloadProgress(0);
            try (InputStream in = new CountingInputStream(mDriveService.files().get(fileId).executeMediaAsInputStream(), total, false);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            downloadProgress(100);
            return null;
        });
    }

    public Task<Void> deleteFolderFile(final String fileId) {
        return Tasks.call(mExecutor, () -> {
            mDriveService.files().delete(fileId).execute();
            return null;
        });
    }

    private static GoogleDriveFileHolder holder(File file) {
        GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
        holder.setId(file.getId());
        holder.setName(file.getName());
        holder.setSize(file.getSize() == null ? 0 : file.getSize());
        holder.setCreatedTime(file.getCreatedTime());
        return holder;
    }

    private void uploadProgress(int percent) {
        GDriveUploadProgressListener listener = ((YTD) context).getgDriveUploadProgressListener();
        if (listener != null) {
            listener.uploadProgress(percent);
        }
    }

    private void downloadProgress(int percent) {
        GDriveDownloadProgressListener listener = ((YTD) context).getgDriveDownloadProgressListener();
        if (listener != null) {
            listener.downloadProgress(percent);
        }
    }

    /** Reports each whole percent of the stream read, short of 100, which the caller reports when done. */
    private class CountingInputStream extends FilterInputStream {

        private final long total;
        private final boolean upload;
        private long read;
        private int reported;

        CountingInputStream(InputStream in, long total, boolean upload) {
            super(in);
            this.total = total;
            this.upload = upload;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            count(b < 0 ? 0 : 1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            count(Math.max(n, 0));
            return n;
        }

        private void count(int n) {
            read += n;
            int percent = total > 0 ? (int) Math.min(99, read * 100 / total) : 0;
            if (percent > reported) {
                reported = percent;
                if (upload) {
                    uploadProgress(percent);
                } else {
                    downloadProgress(percent);
                }
            }
        }
    }
}
