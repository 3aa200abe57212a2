/*
 * Stand-in for gdriverest's GoogleDriveFileHolder (not served): one Drive file as the backup list
 * shows it.
 */
package com.ammarptn.gdriverest;

import com.google.api.client.util.DateTime;

public class GoogleDriveFileHolder {

    private String id;
    private String name;
    private long size;
    private DateTime createdTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public DateTime getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(DateTime createdTime) {
        this.createdTime = createdTime;
    }
}
