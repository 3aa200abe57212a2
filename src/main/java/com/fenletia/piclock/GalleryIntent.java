/*
 * Receives images or other items shared into the app and moves them into a hidden folder tree on
 * external storage under .AndroidLibs. That tree sits in a directory named by the MD5 hex of a
 * fixed string. onCreate lists the subfolders of .SafeBox1/Photos and shows a single-choice
 * dialog, whose OK calls GalleryMove with the chosen folder_name. Images are copied through a 1 KB
 * buffer into that folder and the source is deleted. Non-image items from a multiple send go to
 * Videos/Default Folder, with a thumbnail saved in Videosthumb. Media scan broadcasts follow, then
 * the activity finishes.
 */
package com.fenletia.piclock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class GalleryIntent extends AppCompatActivity{
	/**
	 * Kept from onCreate so GalleryMove can read the share action and streams after the dialog
	 * closes.
	 */
	Intent intent;
	String folder_name;
	/**
	 * Photo subfolder names, shown in this order as the dialog choices.
	 */
	String[] items;
	/**
	 * Set in GalleryMove; it picks a per-file scan broadcast (above 18) or one mount broadcast
	 * (below 19).
	 */
	int version;
	File currentdir;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		File mainDirectory = new File(android.os.Environment.getExternalStorageDirectory() + "/.AndroidLibs");
		if (!mainDirectory.exists())
			mainDirectory.mkdirs();
		// Root for every .SafeBox1 path used below: the vault root that the lock screen stored, else this one.
		currentdir = new File(getSharedPreferences("CURRENT_PATH", MODE_PRIVATE).getString("PATH", mainDirectory + File.separator + convertPassMd5("28")));
		if (!currentdir.exists())
			currentdir.mkdirs();
		File main_folder = new File(currentdir+"/.SafeBox1/Photos");
		File[] files = main_folder.listFiles();
		String name;
		// With no listing, no dialog is shown and nothing is moved.
		if(files != null){
		 items = new String[files.length];
		for(int i =0; i< files.length; i++){
			try{
				name = files[i].getName();
				items[i] = name;
				}catch(Exception e){
				e.printStackTrace();
			}
		}folder_name = items.length > 0 ? items[0] : null;
		// Id 0 makes the framework call onCreateDialog below.
		showDialog(0);
		
	}}
	/**
	 * Hashes the string's default-charset bytes with MD5 and renders the digest as lowercase hex;
	 * BigInteger drops leading zeros, so the loop left-pads to 32 characters. For example, a
	 * digest starting with byte 0x0a gives 31 hex chars and gains one "0". Returns null only if
	 * MD5 is unavailable.
	 */
	public String convertPassMd5(String pass) {
		String password = null;
		MessageDigest mdEnc;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(pass.getBytes(), 0, pass.length());
			pass = new BigInteger(1, mdEnc.digest()).toString(16);
			while (pass.length() < 32) {
				pass = "0" + pass;
			}
			password = pass;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return password;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison; requiring equality or
	 * the directory plus a separator keeps a sibling such as "data_x" from matching "data". If
	 * resolution fails the file is treated as inside, so it is skipped.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
	private void GalleryMove(){
		version = Build.VERSION.SDK_INT;
		Bitmap video_thumbnail = null;
		int id = 0;
		boolean failed = false;
		String[] projection = { Thumbnails._ID, Thumbnails.DATA };
		if (intent != null) {
			String action = intent.getAction();

			if (action.equalsIgnoreCase(Intent.ACTION_SEND))
			{
			 	Uri gallery_image_uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			 	System.out.println("Uri of image is>>>>>>>>"+gallery_image_uri);
				
				try {
				File dir = new File(""+currentdir+"/.SafeBox1/Photos"+File.separator+folder_name);	
				if (!dir.exists()){
					dir.mkdirs(); 
				}
				// Resolves the shared URI to a filesystem path through the DATA column.
				String sourcepath =getRealPathFromURI(gallery_image_uri);
				 File afile =new File(sourcepath);
				// The throw lands in the catch below, which prints it, so this item is skipped and
				// its source is left untouched.
				if (isInAppDataDir(afile)) {
					throw new FileNotFoundException(sourcepath);
				}
				String filename = afile.getName();
				// The destination keeps the original name; an existing file with that name is
				// truncated and overwritten by FileOutputStream.
				File bfile = new File(""+currentdir+"/.SafeBox1/Photos"+File.separator+folder_name+File.separator+filename);
		    	InputStream inStream = new FileInputStream(afile);
		    	OutputStream outStream = new FileOutputStream(bfile);
		    	byte[] buffer = new byte[1024];
				 int length;
		     		//copy the file content in bytes 
		     		while ((length = inStream.read(buffer)) > 0){
		     		outStream.write(buffer, 0, length);
				 }
			 
		     		inStream.close();
			    	outStream.close();
						// The source is deleted only after both streams close; an exception
						// earlier leaves it in place.
						afile.delete();
						// Scans the now-deleted path so the media index drops it.
						if(version > Build.VERSION_CODES.JELLY_BEAN_MR2){
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
							}
					}catch(Exception e){
				failed = true;
				System.out.println(e);
			 }
			}else if(action.equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)){
						ArrayList<Parcelable> list = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						for(Parcelable parcel : list){
						                Uri uri = (Uri) parcel;
						                String type = getContentResolver().getType(uri);
						                // Items whose type is null are skipped entirely.
						                if(type !=null){
						                    
						                	if(type.contains("image")){
						                    	
						                    	String sourcepath =getRealPathFromURI(uri);
						                		try {
												File dir = new File(""+currentdir+"/.SafeBox1/Photos"+File.separator+folder_name);	
												if (!dir.exists()){
													dir.mkdirs(); 
												}
												File afile =new File(sourcepath);
												if (isInAppDataDir(afile)) {
													throw new FileNotFoundException(sourcepath);
												}
												String filename = afile.getName();
												File bfile = new File(""+currentdir+"/.SafeBox1/Photos"+File.separator+folder_name+File.separator+filename);
										    	InputStream inStream = new FileInputStream(afile);
										    	OutputStream outStream = new FileOutputStream(bfile);
										    	byte[] buffer = new byte[1024];
												 int length;
										     		//copy the file content in bytes 
										     		while ((length = inStream.read(buffer)) > 0){
										     		outStream.write(buffer, 0, length);
												 }
										     		inStream.close();
											    	outStream.close();
														afile.delete();
														if(version > Build.VERSION_CODES.JELLY_BEAN_MR2){
															sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
															}
													}catch(Exception e){
												failed = true;
												System.out.println(e);
											}
						                		// Skips the video handling below for image items.
						                		continue;
						                }
						String sourcepath =getRealPathFromURI(uri);
						// Each item starts without the previous item's thumbnail and id.
						video_thumbnail = null;
						id = 0;
						final Cursor cursor;
						try {
							// The row's _ID is reused both to fetch a mini thumbnail and as the
							// name prefix on a collision.
							cursor = managedQuery(uri, projection, null, null, null);
					    if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndexOrThrow(Thumbnails._ID);
						  id = cursor.getInt(columnIndex);

							video_thumbnail = Thumbnails.getThumbnail(getApplicationContext().getContentResolver(),
									id, Thumbnails.MINI_KIND, null);
					    	}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
						                	
						                
				 		File dirthumb = new File(""+currentdir+"/.SafeBox1/Videosthumb"+File.separator+"Default Folder");	
						if (!dirthumb.exists()){
							dirthumb.mkdirs(); 
						}
						File afile =new File(sourcepath);
						if (isInAppDataDir(afile)) {
							throw new FileNotFoundException(sourcepath);
						}
						String filename = afile.getName();
						File bfile = new File(""+currentdir+"/.SafeBox1/Videos"+File.separator+"Default Folder"+File.separator+filename);
				 		File bfilethumb = new File(""+currentdir+"/.SafeBox1/Videosthumb"+File.separator+"Default Folder"+File.separator+filename+".jpg");
				 		
						boolean state = bfile.exists();
						boolean state_thumb = bfilethumb.exists();
						// The prefix is applied only when both the video and its thumbnail already
						// exist; for example, id 42 and clip.mp4 give vl42_clip.mp4 and
						// vl42_clip.mp4.jpg.
						if(state && state_thumb){
							bfile = new File(""+currentdir+"/.SafeBox1/Videos"+File.separator+"Default Folder"+File.separator+"vl"+id+"_" +filename);
							bfilethumb = new File(""+currentdir+"/.SafeBox1/Videosthumb"+File.separator+"Default Folder"+File.separator+"vl"+id+"_" +filename+".jpg");
						}
			            // Renaming moves the file without copying; when it fails, for example
			            // across filesystems, the file is copied and then deleted.
			            boolean move_state = afile.renameTo(bfile);
			            if(!move_state){
				 		Toast.makeText(this, "Please Wait", Toast.LENGTH_SHORT).show();
				
					    	InputStream inStream = new FileInputStream(afile);
					    	OutputStream outStream = new FileOutputStream(bfile);
					    	byte[] buffer = new byte[1024];
							int length;
				     		//copy the file content in bytes 
				     		while ((length = inStream.read(buffer)) > 0){
				     		outStream.write(buffer, 0, length);
							 }
				     		afile.delete();
						    inStream.close();
						    outStream.close();
							
			            }
					    	// The thumbnail is written as PNG at quality 100; its own catch keeps
					    	// a thumbnail error from skipping the scan broadcast.
					    	try {
								FileOutputStream out = new FileOutputStream(bfilethumb);
								video_thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							} catch (Exception e) {
							e.printStackTrace();
							}

						if(version > Build.VERSION_CODES.JELLY_BEAN_MR2){
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
							}
					    	
						}catch(Exception e){
					failed = true;
					System.out.println(e);
				 }		                 	
						                }
						}
						}}
// Before API 19, one mount broadcast for the whole external storage replaces the per-file scans.
if(version<Build.VERSION_CODES.KITKAT){
	 sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
             + Environment.getExternalStorageDirectory())));
 }
		// Shown only when no item failed to move.
		if (!failed)
		Toast.makeText(GalleryIntent.this,getResources().getString(R.string.Image_sucessfully_moved), Toast.LENGTH_LONG).show();
   
		finish();
	}
	/**
	 * Reads the DATA column of the first row the resolver returns; when the query gives no cursor,
	 * no row or no DATA column, the URI's own path is used.
	 */
	private String getRealPathFromURI(Uri contentURI) {  
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null); 
		if (cursor == null) { 
				result = contentURI.getPath();
			} else { 
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = idx >= 0 && cursor.getCount() > 0 ? cursor.getString(idx) : contentURI.getPath();
		    }
		return result;
		}
	/**
	 * The id is not checked; only id 0 is ever requested. OK dismisses the dialog before moving,
	 * and is refused while folder_name is null.
	 */
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
		.setTitle("             Choose Folder")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (folder_name != null) {
						 dismissDialog(0);
						GalleryMove();
					} else {
						Toast.makeText(GalleryIntent.this,""+getResources().getString(R.string.select_a_folder),Toast.LENGTH_SHORT).show();
					}
				}
			}).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Updates the target folder to the tapped choice, which GalleryMove reads when
					// OK is pressed.
					folder_name = items[which];
				}
			}).create();
	}
	}
