/*
 * Holds one video album: a name, a cover bitmap, a list of video paths, and several per-video
 * lists of thumbnails, names, sizes, durations, bare names and ids. Each setter stores the
 * caller's list reference and each getter hands the same reference back, so a change made through
 * either side shows up in the album. Nothing here keeps the per-video lists the same length or in
 * step; whoever fills them must do so.
 */
package com.fenletia.piclock;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoAlbumClass implements Serializable {
	private ArrayList<String> video_path_list;
	/**
	 * Cover bitmap, which is null until setBitMap is called.
	 */
	private Bitmap bit_map;
	private String album_name;
	public Bitmap getBitMap(){
		return bit_map;
	}
	public void setBitMap(Bitmap bMap) {
		bit_map=bMap;
	}
	public ArrayList<String> getVideopathList(){
		return video_path_list;
	}
	public void setVideopathList(ArrayList<String> path_list) {
		video_path_list=path_list;
	
	}
	public String getAlbumName(){
		return album_name;
	}
	public void setAlbumName(String name) {
		album_name=name;
	}
	/**
	 * Each of these lists is null until its setter is called, and its getter returns that null as
	 * is.
	 */
	private ArrayList<Bitmap> video_bitmap_list;
	private ArrayList<String> video_name_list;
	private ArrayList<String> video_size_list;
	private ArrayList<String> video_dur_list;
	private ArrayList<String> video_name_only_list;
	private ArrayList<Integer> video_id;
	
	public ArrayList<Bitmap> getVideo_bitmap_list() {
		return video_bitmap_list;
	}
	public void setVideo_bitmap_list(ArrayList<Bitmap> video_bitmap_list) {
		this.video_bitmap_list = video_bitmap_list;
	}
	public ArrayList<String> getVideo_name_list() {
		return video_name_list;
	}
	public void setVideo_name_list(ArrayList<String> video_name_list) {
		this.video_name_list = video_name_list;
	}
	public ArrayList<String> getVideo_size_list() {
		return video_size_list;
	}
	public void setVideo_size_list(ArrayList<String> video_size_list) {
		this.video_size_list = video_size_list;
	}
	public ArrayList<String> getVideo_dur_list() {
		return video_dur_list;
	}
	public void setVideo_dur_list(ArrayList<String> video_dur_list) {
		this.video_dur_list = video_dur_list;
	}
	public ArrayList<String> getVideo_name_only_list() {
		return video_name_only_list;
	}
	public void setVideo_name_only_list(ArrayList<String> video_name_only_list) {
		this.video_name_only_list = video_name_only_list;
	}
	public ArrayList<Integer> getVideo_id() {
		return video_id;
	}
	public void setVideo_id(ArrayList<Integer> video_id) {
		this.video_id = video_id;
	}
}
