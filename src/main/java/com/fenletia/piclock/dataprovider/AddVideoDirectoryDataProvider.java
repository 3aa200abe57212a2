package com.fenletia.piclock.dataprovider;

/** One device folder of videos: its name, the path of one video as thumbnail, and the count label. */
public class AddVideoDirectoryDataProvider {
    private String folderName;
    private String thumbnail;
    private String noOfVideos;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getNoOfVideos() {
        return noOfVideos;
    }

    public void setNoOfVideos(String noOfVideos) {
        this.noOfVideos = noOfVideos;
    }
}
