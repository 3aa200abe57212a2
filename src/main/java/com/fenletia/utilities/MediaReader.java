/*
 * Extends Album's media reader with an audio query. The same size, MIME and duration filters and
 * the visibility flag go both to the parent and to an AudioReader, and getAllAudio returns that
 * reader's folders. Images and videos still come from the parent.
 */
package com.fenletia.utilities;

import android.content.Context;

import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.Filter;

import java.util.ArrayList;

/**
 * Album's media reader (images and videos) with the device's audio files added through AudioReader.
 */
public class MediaReader extends com.yanzhenjie.album.app.album.data.MediaReader {

    private AudioReader mAudioReader;

    public MediaReader(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter, Filter<Long> durationFilter, boolean filterVisibility) {
        super(context, sizeFilter, mimeFilter, durationFilter, filterVisibility);
        this.mAudioReader = new AudioReader(context, sizeFilter, mimeFilter, durationFilter, filterVisibility);
    }

    public ArrayList<AlbumFolder> getAllAudio() {
        return mAudioReader.getAllAudio();
    }
}
