package com.fenletia.piclock.dataprovider;

import android.os.Parcel;
import android.os.Parcelable;

/** One audio file of a vault folder; travels to ManageAudioActivity in the AUDIO_LIST extra. */
public class AudioDataProvider implements Parcelable {
    private String audioPath;
    private String audioName;
    private long audioSize;

    public AudioDataProvider() {
    }

    protected AudioDataProvider(Parcel in) {
        audioPath = in.readString();
        audioName = in.readString();
        audioSize = in.readLong();
    }

    public static final Creator<AudioDataProvider> CREATOR = new Creator<AudioDataProvider>() {
        @Override
        public AudioDataProvider createFromParcel(Parcel in) {
            return new AudioDataProvider(in);
        }

        @Override
        public AudioDataProvider[] newArray(int size) {
            return new AudioDataProvider[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioPath);
        dest.writeString(audioName);
        dest.writeLong(audioSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public long getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }
}
