/*
 * Holds descriptive data for one media item: title, size, duration, format, a file path, a
 * thumbnail file, a numeric length and an int size. It only stores and returns values set by
 * callers, with no checks or conversions between the string size, tempSize and length fields.
 */
package com.fenletia.piclock;

import java.io.File;

public class FileInformation {
	private String title, size, duration, formatt, video_path;
	private File thumb_path;
	private long length;
	private int tempSize;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getFormatt() {
		return formatt;
	}

	public void setFormatt(String formatt) {
		this.formatt = formatt;
	}

	public int getTempSize() {
		return tempSize;
	}

	public void setTempSize(int tempSize) {
		this.tempSize = tempSize;
	}

	public String getVideo_path() {
		return video_path;
	}

	public void setVideo_path(String video_path) {
		this.video_path = video_path;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public File getThumb_path() {
		return thumb_path;
	}

	public void setThumb_path(File thumb_path) {
		this.thumb_path = thumb_path;
	}

}
