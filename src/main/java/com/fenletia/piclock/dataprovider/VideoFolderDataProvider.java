package com.fenletia.piclock.dataprovider;

/**
 * One vault video folder: its name, the path of a video as thumbnail ("xcs" when empty), the
 * number of videos as text, and whether it is selected as an import target.
 */
public class VideoFolderDataProvider {
    private String folderName;
    private String folderThumbnail;
    private String noOfVideo;
    private boolean selected;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderThumbnail() {
        return folderThumbnail;
    }

    public void setFolderThumbnail(String folderThumbnail) {
        this.folderThumbnail = folderThumbnail;
    }

    public String getNoOfVideo() {
        return noOfVideo;
    }

    public void setNoOfVideo(String noOfVideo) {
        this.noOfVideo = noOfVideo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
