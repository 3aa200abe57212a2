package com.fenletia.piclock.dataprovider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a vault folder. Parcelable because VideoListNew hands the whole list to the manage
 * screen as an Intent extra.
 */
public class VideoDataProvider implements Parcelable {
    private String videoPath;
    private String videoName;
    private long videoSize;

    public VideoDataProvider() {
    }

    private VideoDataProvider(Parcel in) {
        videoPath = in.readString();
        videoName = in.readString();
        videoSize = in.readLong();
    }

    public static final Creator<VideoDataProvider> CREATOR = new Creator<VideoDataProvider>() {
        @Override
        public VideoDataProvider createFromParcel(Parcel in) {
            return new VideoDataProvider(in);
        }

        @Override
        public VideoDataProvider[] newArray(int size) {
            return new VideoDataProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
        dest.writeString(videoName);
        dest.writeLong(videoSize);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }
}
