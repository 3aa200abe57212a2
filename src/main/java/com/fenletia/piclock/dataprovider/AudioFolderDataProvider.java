package com.fenletia.piclock.dataprovider;

/** One audio folder row: name, path of the file whose art it shows ("xcs" for none), file count. */
public class AudioFolderDataProvider {
    private String folderName;
    private String folderAlbumArt;
    private String noOfAudio;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderAlbumArt() {
        return folderAlbumArt;
    }

    public void setFolderAlbumArt(String folderAlbumArt) {
        this.folderAlbumArt = folderAlbumArt;
    }

    public String getNoOfAudio() {
        return noOfAudio;
    }

    public void setNoOfAudio(String noOfAudio) {
        this.noOfAudio = noOfAudio;
    }
}
