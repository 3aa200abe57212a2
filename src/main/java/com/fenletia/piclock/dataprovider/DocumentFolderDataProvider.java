package com.fenletia.piclock.dataprovider;

/** One document folder row: name, path of the file whose type icon it shows ("xcs" for none), file count. */
public class DocumentFolderDataProvider {
    private String folderName;
    private String folderImage;
    private String numberOfDocument;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderImage() {
        return folderImage;
    }

    public void setFolderImage(String folderImage) {
        this.folderImage = folderImage;
    }

    public String getNumberOfDocument() {
        return numberOfDocument;
    }

    public void setNumberOfDocument(String numberOfDocument) {
        this.numberOfDocument = numberOfDocument;
    }
}
