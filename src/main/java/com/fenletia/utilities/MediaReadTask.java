/*
 * Runs a media scan on the AsyncTask background thread and hands the result to a callback on the
 * main thread. doInBackground picks the MediaReader query by the function code. It then marks as
 * checked each file of the first folder that equals one in the given list, and collects those
 * files. onPostExecute passes the folders and the collected files to the callback. The collected
 * list is a field filled in the background and read afterwards, which fits AsyncTask's rule that
 * an instance executes only once.
 */
package com.fenletia.utilities;

import android.os.AsyncTask;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's media off the main thread, as Album's MediaReadTask does for images (0),
 * videos (1) and both (2), and also audio (3). The callback gets the folders, all files first,
 * and those of the given files that were found, now checked.
 */
public class MediaReadTask extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    public interface Callback {

        void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles);
    }

    private int mFunction;
    private List<AlbumFile> mCheckedFiles;
    private MediaReader mMediaReader;
    private Callback mCallback;
    private ArrayList<AlbumFile> mFoundCheckedFiles = new ArrayList<>();

    public MediaReadTask(int function, List<AlbumFile> checkedFiles, MediaReader mediaReader, Callback callback) {
        this.mFunction = function;
        this.mCheckedFiles = checkedFiles;
        this.mMediaReader = mediaReader;
        this.mCallback = callback;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... params) {
        ArrayList<AlbumFolder> albumFolders;
        // Code 3 has no Album constant and selects the audio query MediaReader adds. Any other
        // code ends the background run with an AssertionError.
        switch (mFunction) {
            case Album.FUNCTION_CHOICE_IMAGE:
                albumFolders = mMediaReader.getAllImage();
                break;
            case Album.FUNCTION_CHOICE_VIDEO:
                albumFolders = mMediaReader.getAllVideo();
                break;
            case Album.FUNCTION_CHOICE_ALBUM:
                albumFolders = mMediaReader.getAllMedia();
                break;
            case 3:
                albumFolders = mMediaReader.getAllAudio();
                break;
            default:
                throw new AssertionError("Unknown media function " + mFunction);
        }
        // A null list skips marking. Only folder 0 is searched, so each match is counted once per
        // equal entry; a file listed twice in mCheckedFiles is added to the result twice.
        if (mCheckedFiles != null) {
            for (AlbumFile checkedFile : mCheckedFiles) {
                for (AlbumFile albumFile : albumFolders.get(0).getAlbumFiles()) {
                    if (checkedFile.equals(albumFile)) {
                        albumFile.setChecked(true);
                        mFoundCheckedFiles.add(albumFile);
                    }
                }
            }
        }
        return albumFolders;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> albumFolders) {
        // Called on the main thread; mCallback must not be null.
        mCallback.onScanCallback(albumFolders, mFoundCheckedFiles);
    }
}
