/*
 * Plain holder for one album: its name, an image path, a bitmap, a list of image paths and a
 * default-image flag.
 */
package com.fenletia.piclock;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PhotoAlbumClass{
	
	private String album_name;
	private String image_path;
	private Bitmap bit_map;
	/**
	 * Stored by reference, so changes the caller makes after setImageList also show through
	 * getImageList.
	 */
	private ArrayList<String> image_list;
	private boolean is_default_image;
	
	
	public Bitmap getBitMap(){
		return bit_map;
	}
	
	public void setBitMap(Bitmap bMap){
		bit_map = bMap;
	}
	
	public ArrayList<String> getImageList(){
		return image_list;
	}
	
	public void setImageList(ArrayList<String> list){
		image_list = list;
	}
	
	public String getAlbumName(){
		return album_name;
	}
	
	public void setAlbumName(String name){
		album_name = name;
	}
	
	public String getImagePath(){
		return image_path;
	}
	
	public void setImagePath(String path){
		image_path = path;
	}
	
	public boolean getIsDefault(){
		return is_default_image;
	}
	
	public void setIsDefaul(boolean defaultImg){
		is_default_image = defaultImg;
	}


}
