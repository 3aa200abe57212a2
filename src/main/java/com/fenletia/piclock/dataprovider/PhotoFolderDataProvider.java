package com.fenletia.piclock.dataprovider;

/**
 * One photo folder of the vault: its name, how many photos it holds, and the path of its cover
 * photo (null when it is empty).
 */
public class PhotoFolderDataProvider {

    private String folderName;
    private String numberOfPhoto;
    private String folderImage;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getNumberOfPhoto() {
        return numberOfPhoto;
    }

    public void setNumberOfPhoto(String numberOfPhoto) {
        this.numberOfPhoto = numberOfPhoto;
    }

    public String getFolderImage() {
        return folderImage;
    }

    public void setFolderImage(String folderImage) {
        this.folderImage = folderImage;
    }
}
