/*
 * Receives videos shared from other apps and moves them into the hidden vault. onCreate works out
 * the vault root and lists the album folders under .SafeBox1/Videos. When there is at least one,
 * it opens the folder chooser built by onCreateDialog with the first folder preselected. Pressing
 * OK calls GalleryMove, which moves each shared file into the chosen folder (or, for a non-video
 * item in a multiple share, into Photos/Default Folder), writes a thumbnail alongside, asks the
 * media scanner to drop the old path and then finishes. getRealPathFromURI turns each shared URI
 * into a file path and refuses paths inside the app's own data directory.
 */
package com.fenletia.piclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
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
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VideoGalleryIntent extends AppCompatActivity {
	File currentdir;
	int version;
	String[] items;
	Intent intent;
	/**
	 * Album chosen in the dialog; it starts as the first listed folder and is used by GalleryMove
	 * as the destination subfolder name.
	 */
	String folder_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		File rootdir = new File(Environment.getExternalStorageDirectory() + "/.AndroidLibs");
		if (!rootdir.exists()) {
			rootdir.mkdirs();
		}
		// The vault root that the lock screen stored, else this one.
		currentdir = new File(getSharedPreferences("CURRENT_PATH", MODE_PRIVATE).getString("PATH", rootdir + File.separator + convertPassMd5("28")));
		if (!currentdir.exists()) {
			currentdir.mkdirs();
		}
		File img_folder = new File(currentdir + "/.SafeBox1/Videos");
		if (!img_folder.exists()) {
			img_folder.mkdirs();
		}
		File f[] = img_folder.listFiles();
		// listFiles returns null when the folder cannot be read; with no entries, no dialog opens
		// and nothing is moved.
		if (f != null && f.length != 0) {
			items = new String[f.length];
			for (int i = 0; i < f.length; i++) {
				try {
					items[i] = f[i].getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Matches the dialog's preselected index 0, so pressing OK without touching the list
			// uses this folder.
			folder_name = items[0];
			showDialog(0);

		}

	}

	/**
	 * Returns the MD5 digest of pass as 32 lowercase hex digits, or null if MD5 is unavailable.
	 */
	public String convertPassMd5(String pass) {
		String password = null;
		MessageDigest mdEnc;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(pass.getBytes(), 0, pass.length());
			// BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
			// digits, and the loop below adds one "0" to restore the full 32.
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
	 * Moves the shared item or items into folder_name and reports the outcome; it must run only
	 * after onCreate has set currentdir and folder_name.
	 */
	private void GalleryMove() {
		version = Build.VERSION.SDK_INT;
		String action;
		Bitmap video_thumbnail = null;
		int id = 0, column_index;
		Cursor cursor;
		// Set when a shared item is not moved, so no success message is shown.
		boolean moveFailed = false;
		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
		if (intent != null) {
			action = intent.getAction();
			if (action.equalsIgnoreCase(android.content.Intent.ACTION_SEND)) {
				Uri gallery_image_uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				System.out.println("Uri of image is>>>>>>>>" + gallery_image_uri);
				try {
					// Reads the MediaStore _ID of the shared item; the id fetches the thumbnail
					// and prefixes a renamed file. A failure here only leaves id at 0 and the
					// thumbnail null.
					cursor = managedQuery(gallery_image_uri, projection, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
						id = cursor.getInt(column_index);
						// for thumbnail image
						video_thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// for thumbnail file
					File dirthumb = new File(currentdir + "/.SafeBox1/Videosthumb" + File.separator + folder_name);
					if (!dirthumb.exists()) {
						dirthumb.mkdirs();
					}
					// A null path from getRealPathFromURI makes this constructor throw, which the
					// outer catch turns into moveFailed.
					File afile = new File(getRealPathFromURI(gallery_image_uri));
					String filename = afile.getName();
					File bfile = new File(currentdir + "/.SafeBox1/Videos" + File.separator + folder_name + File.separator + filename);
					File bfilethumb = new File(currentdir + "/.SafeBox1/Videosthumb" + File.separator + folder_name + File.separator + filename + "" + ".jpg");
					boolean state = bfile.exists();
					boolean state_thumb = bfilethumb.exists();
					// On a name clash the id is prefixed: if clip.mp4 already exists and id is 42,
					// the file becomes pl42_clip.mp4 and its thumbnail pl42_clip.mp4.jpg.
					if (state) {
						bfile = new File(currentdir + "/.SafeBox1/Videos" + File.separator + folder_name + File.separator + "pl" + id + "_" + filename);
						bfilethumb = new File(currentdir + "/.SafeBox1/Videosthumb" + File.separator + folder_name + File.separator + "pl" + id + "_" + filename + "" + ".jpg");
					}
					// Renaming is tried first; when it fails, as across storage volumes, the bytes
					// are copied in 1 KB chunks and the source is deleted only after the copy loop
					// ends.
					if (afile.renameTo(bfile)) {

					} else {
						Toast.makeText(this, "Please Wait", Toast.LENGTH_SHORT).show();

						try (InputStream inStream = new FileInputStream(afile);
								OutputStream outStream = new FileOutputStream(bfile)) {

							byte[] buffer = new byte[1024];

							int length;
							// copy the file content in bytes
							while ((length = inStream.read(buffer)) > 0) {
								outStream.write(buffer, 0, length);
							}
							afile.delete();
						}

					}
					// The thumbnail is written in PNG format under the .jpg name; a null thumbnail
					// throws here and is caught, so the move still counts as successful.
					try (FileOutputStream out = new FileOutputStream(bfilethumb)) {
						video_thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The scan request targets the old path so the gallery drops its entry; it is
					// sent only above API 18.
					if (version > Build.VERSION_CODES.JELLY_BEAN_MR2) {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
					}
				} catch (Exception e) {
					System.out.println(e);
					moveFailed = true;
				}
			} else if (action.equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {

				for (Parcelable parcel : getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
					Uri uri = (Uri) parcel;

					ContentResolver cR = getContentResolver();
					String photo_type = cR.getType(uri);
					// Only video/* shares reach this screen, so an item of unknown type is a video.
					if (photo_type == null || photo_type.contains("video")) {
						String sourcepath = getRealPathFromURI(uri);

						try {
							cursor = managedQuery(uri, projection, null, null, null);
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
								id = cursor.getInt(column_index);
								// for thumbnail image
								video_thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// for thumbnail file
							File dirthumb = new File(currentdir + "/.SafeBox1/Videosthumb" + File.separator + folder_name);
							if (!dirthumb.exists()) {
								dirthumb.mkdirs();
							}
							File afile = new File(sourcepath);
							String filename = afile.getName();
							File bfile = new File(currentdir + "/.SafeBox1/Videos" + File.separator + folder_name + File.separator + filename);
							File bfilethumb = new File(currentdir + "/.SafeBox1/Videosthumb" + File.separator + folder_name + File.separator + filename + "" + ".jpg");
							boolean state = bfile.exists();
							boolean state_thumb = bfilethumb.exists();
							if (state) {
								// Same clash rule as a single share, but with a vl prefix.
								bfile = new File(currentdir + "/.SafeBox1/Videos" + File.separator + folder_name + File.separator + "vl" + id + "_" + filename);
								bfilethumb = new File(currentdir + "/.SafeBox1/Videosthumb" + File.separator + folder_name + File.separator + "vl" + id + "_" + filename + "" + ".jpg");
							}
							if (afile.renameTo(bfile)) {

							} else {
								Toast.makeText(this, "Please Wait", Toast.LENGTH_SHORT).show();
								try (InputStream inStream = new FileInputStream(afile);
										OutputStream outStream = new FileOutputStream(bfile)) {

									byte[] buffer = new byte[1024];

									int length;
									// copy the file content in bytes
									while ((length = inStream.read(buffer)) > 0) {
										outStream.write(buffer, 0, length);
									}
									afile.delete();
								}

							}
							try (FileOutputStream out = new FileOutputStream(bfilethumb)) {
								video_thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (version > Build.VERSION_CODES.JELLY_BEAN_MR2) {
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
							}
						} catch (Exception e) {
							System.out.println(e);
							moveFailed = true;
						}
					} else {
						// Non-video items go to Photos/Default Folder by copy, with no rename
						// attempt and no clash check, so a same-named file there is overwritten.
						String sourcepath = getRealPathFromURI(uri);
						try {
							File dir = new File(currentdir + "/.SafeBox1/Photos" + File.separator + "Default Folder");
							if (!dir.exists()) {
								dir.mkdirs();
							}

							File afile = new File(sourcepath);
							String filename = afile.getName();
							File bfile = new File(currentdir + "/.SafeBox1/Photos" + File.separator + "Default Folder" + File.separator + filename);
							try (InputStream inStream = new FileInputStream(afile);
									OutputStream outStream = new FileOutputStream(bfile)) {

								byte[] buffer = new byte[1024];

								int length;
								// copy the file content in bytes
								while ((length = inStream.read(buffer)) > 0) {

									outStream.write(buffer, 0, length);

								}

							}
							// The source is deleted only once the streams have closed without an
							// exception.
							afile.delete();
							if (version > Build.VERSION_CODES.JELLY_BEAN_MR2) {
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
							}
						} catch (Exception e) {
							System.out.println(e);
							moveFailed = true;
						}
					}

				}
			}

		}

		// Before KitKat, a media-mounted broadcast over the whole external storage makes the
		// system rescan it.
		if (version < Build.VERSION_CODES.KITKAT) {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}

		// Any failed item suppresses the success toast; the activity finishes either way.
		if (!moveFailed) {
			System.out.println("File is copied successful!");
			Toast.makeText(this, getResources().getString(R.string.Video_sucessfully_moved), Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/**
	 * Returns the file path behind a content URI, taken from the MediaStore DATA column when the
	 * provider gives one. Returns null when that path lies inside this app's data directory, which
	 * makes the caller fail that item.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA) < 0) { // no provider row or path, use the URI path itself
			result = contentURI.getPath();
		} else {
			int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
			result = cursor.getString(idx);
		}
		if (result != null && isInAppDataDir(new File(result))) {
			return null;
		}
		return result;
	}

	/**
	 * Compares canonical paths, so symlinks and .. segments are resolved first. With base
	 * /data/data/app, /data/data/app/files/x matches but /data/data/appx does not, because of the
	 * added separator. If either path cannot be resolved, the file is treated as inside.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Builds the folder chooser for every id; the list starts on index 0 and each tap stores the
	 * tapped name in folder_name.
	 */
	protected Dialog onCreateDialog(int id) {

		return new AlertDialog.Builder(VideoGalleryIntent.this).setTitle("Choose Folder").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// OK dismisses dialog 0, then runs the move, which finishes this activity.
				if (folder_name != null) {
					dismissDialog(0);
					GalleryMove();
				} else {
					Toast.makeText(VideoGalleryIntent.this, "Select at least one folder", Toast.LENGTH_SHORT).show();
				}
			}
		}).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				folder_name = items[which];
			}
		}).create();

	}
}
