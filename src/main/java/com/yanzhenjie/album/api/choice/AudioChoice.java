/*
 * Hands out audio pickers bound to one stored Context: each call builds a new wrapper, either for
 * choosing several audio files or for choosing just one, and nothing else is shared between calls.
 */
package com.yanzhenjie.album.api.choice;

import android.content.Context;

import com.yanzhenjie.album.api.AudioMultipleWrapper;
import com.yanzhenjie.album.api.AudioSingleWrapper;

public final class AudioChoice implements Choice<AudioMultipleWrapper, AudioSingleWrapper> {
    private Context mContext;

    public AudioChoice(Context context) {
        this.mContext = context;
    }

    @Override
    public AudioMultipleWrapper multipleChoice() {
        return new AudioMultipleWrapper(mContext);
    }

    @Override
    public AudioSingleWrapper singleChoice() {
        return new AudioSingleWrapper(mContext);
    }
}
