/*
 * Queries the device's external audio media store and turns each row into an AlbumFile, grouping
 * the results into folders for the album picker. getAllAudio creates the catch-all folder and a
 * map keyed by bucket name, lets scanAudioFile fill both from one cursor pass, then sorts each
 * folder's files and returns the catch-all folder followed by the bucket folders. The three
 * optional filters and the visibility flag are fixed at construction and decide, per row, whether
 * a matching file is dropped or kept but disabled.
 */
package com.fenletia.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenletia.piclock.R;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Scan local audio file.</p>
 */
public class AudioReader {

    /**
     * scanAudioFile reads these columns by position, so its indices 0 to 5 must follow this order;
     * inserting a column here shifts every read.
     */
    private static final String[] AUDIOS = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};

    private Context mContext;

    private Filter<Long> mSizeFilter;
    private Filter<String> mMimeFilter;
    private Filter<Long> mDurationFilter;
    /**
     * When true, files caught by a filter stay listed but disabled; when false they are left out
     * of every folder.
     */
    private boolean mFilterVisibility;


    public AudioReader(Context context, Filter<Long> sizeFilter, Filter<String> mediaTypeFilter, Filter<Long> durationFilter, boolean filterVisibility) {
        this.mContext = context;
        this.mSizeFilter = sizeFilter;
        this.mMimeFilter = mediaTypeFilter;
        this.mDurationFilter = durationFilter;
        this.mFilterVisibility = filterVisibility;
    }

    /**
     * All audio files: the "all" folder first (checked), then one folder per bucket.
     */
    public ArrayList<AlbumFolder> getAllAudio() {
        Map<String, AlbumFolder> folderMap = new HashMap<>();
        AlbumFolder allAlbumFolder = new AlbumFolder();
        allAlbumFolder.setChecked(true);
        allAlbumFolder.setName(mContext.getString(R.string.album_all_audios));
        scanAudioFile(folderMap, allAlbumFolder);
        ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
        Collections.sort(allAlbumFolder.getAlbumFiles());
        albumFolders.add(allAlbumFolder);
        // HashMap gives no defined iteration order, so the bucket folders after the first entry
        // come in no particular sequence.
        for (AlbumFolder albumFolder : folderMap.values()) {
            Collections.sort(albumFolder.getAlbumFiles());
            albumFolders.add(albumFolder);
        }
        return albumFolders;
    }

    private void scanAudioFile(Map<String, AlbumFolder> folderMap, AlbumFolder allAlbumFolder) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // A null cursor skips the scan, leaving the catch-all folder empty and no bucket folders.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIOS, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String folderName = cursor.getString(1);
                String mimeType = cursor.getString(2);
                long addDate = cursor.getLong(3);
                long size = cursor.getLong(4);
                long duration = cursor.getLong(5);

                AlbumFile audioFile = new AlbumFile();
                audioFile.setMediaType(3);
                audioFile.setPath(path);
                audioFile.setBucketName(folderName);
                audioFile.setMimeType(mimeType);
                audioFile.setAddDate(addDate);
                audioFile.setSize(size);
                audioFile.setDuration(duration);

                // A null filter never excludes anything. The three checks run in turn, so with
                // visibility on, a file failing several is disabled and still added; with it off,
                // the first match skips the row.
                if (mSizeFilter != null && mSizeFilter.filter(size)) {
                    if (mFilterVisibility) {
                        audioFile.setDisable(true);
                    } else {
                        continue;
                    }
                }

                if (mMimeFilter != null && mMimeFilter.filter(mimeType)) {
                    if (mFilterVisibility) {
                        audioFile.setDisable(true);
                    } else {
                        continue;
                    }
                }

                if (mDurationFilter != null && mDurationFilter.filter(duration)) {
                    if (mFilterVisibility) {
                        audioFile.setDisable(true);
                    } else {
                        continue;
                    }
                }

                // The same AlbumFile instance goes into both the catch-all folder and its bucket
                // folder, so a change to it shows in both.
                allAlbumFolder.addAlbumFile(audioFile);

                // A folder is created on the first file of each bucket name; a null bucket name is
                // a valid HashMap key, so such rows share one folder whose name is null.
                AlbumFolder albumFolder = folderMap.get(folderName);
                if (albumFolder != null) {
                    albumFolder.addAlbumFile(audioFile);
                } else {
                    albumFolder = new AlbumFolder();
                    albumFolder.setName(folderName);
                    albumFolder.addAlbumFile(audioFile);
                    folderMap.put(folderName, albumFolder);
                }
            }
            cursor.close();
        }
    }

}
