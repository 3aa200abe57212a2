/*
 * Shows the user's video folders as a list, reading either the ".SafeBoxfake" or the ".SafeBox1"
 * tree under the app's main directory, chosen by whether fake_state equals "true1" (ignoring
 * case). On start, a background task makes sure a "Private videos" folder exists, rebuilds each
 * folder's thumbnails when their count differs from its video count, and fills four parallel lists
 * that ListAdapter1 renders. Rename, delete and create-folder actions change the directories, then
 * rebuild the lists the same way: clear them, call listEntry, set a new adapter. A
 * "videofolderclass" int in the "finish" preferences is 1 when the activity leaves through its own
 * navigation and 0 otherwise, and onStop uses it to decide whether to finish and set
 * "cleartasknew", which the next onCreate turns into a restart at Splash1. Storage permission
 * requests record where they came from in three flags, so the result callback can resume the
 * interrupted work.
 */
package com.fenletia.piclock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoFolderClass extends AppCompatActivity implements OnCheckedChangeListener,OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback{
	/**
	 * Filled by listEntry with one entry per subfolder of the Videos directory. ListAdapter1 reads
	 * it by row position, so it must be cleared before every listEntry call, or folders appear
	 * twice.
	 */
	ArrayList<String> folder_name=new ArrayList<String>();
	/**
	 * The video count of each folder as a string, in the same order as folder_name; an empty or
	 * unreadable folder gets "0".
	 */
	ArrayList<String> no_of_videos_folder=new ArrayList<String>();
	/**
	 * One entry per subfolder: the .jpg thumbnail of the last video listed, if that file exists
	 * and is non-empty; f_blank if not; null for a folder with no videos.
	 */
	ArrayList<File> folder_videos_thumb_path=new ArrayList<File>();
	/**
	 * One entry per subfolder: the last file listFiles returned for that folder, or f_blank for an
	 * empty one. ListAdapter1 passes this path to Glide as the row image.
	 */
	List<File> folder_videos_video_path = new ArrayList<File>();
	Bitmap bmThumbnail;
	/**
	 * Item ids for the context menu built in onCreateContextMenu and dispatched in
	 * onContextItemSelected.
	 */
	private static final int CMD_RENAME = 3;
	private static final int CMD_DELETE = 4;
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	/**
	 * Replaced, never updated in place: every change to the folders builds a new ListAdapter1 with
	 * the fresh count.
	 */
	ListAdapter1 adapter;
	File video_file_name;
	String filePath;
		
	EditText edit_name;
	EditText et_name2;
	/**
	 * Set by a long press on a row; the rename and delete actions of the context menu act on the
	 * folder with this name.
	 */
	String folder_name1;
	ListView gv;
	Dialog dial;
	Boolean helpChecked=false;
	CheckBox chb;
	Button b3;
	/**
	 * Number of subfolders found by the last listEntry call (0 when the directory is missing or
	 * empty); it becomes the adapter's row count.
	 */
	int count;
	int new_position;
	YTD myapp;
	/**
	 * Each flag records which path asked for storage permission, so onRequestPermissionsResult can
	 * resume that work. The result callback clears the flag once it has acted on it, and clears
	 * all three on denial.
	 */
	private boolean IS_COMING_FROM_ONCREATE = false;
	private boolean  IS_COMING_FROM_ONRESTART = false;
	private boolean  IS_COMING_FROM_CREATE_FOLDER = false;
	/**
	 * Request codes matched in onRequestPermissionsResult; only the storage code has handling
	 * there beyond the super call.
	 */
	private int WRITE_EXTERNAL_STORAGE_PERMISSION = 40;
	private int CAMERA_PERMISSION_CODE = 101;

	/**
	 * Both are copied from the YTD application object in onCreate. A fake_state of "true1" sends
	 * every file operation in this class to the .SafeBoxfake tree.
	 */
	Boolean shake_state;
	String fake_state;
	File mainDirectory,dir,dirthumb,main_folder_videos,f_blank,dir_fake,dirthumb_fake;


	int run_once;
	Toolbar toolbar;
	/**
	 * Handles the pending restart flag, then builds the toolbar, the optional ads and the shake
	 * listener, and finally loads the folder data. The load runs at once through
	 * FileCompleteInformation, or waits for the storage permission result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp_finish.edit();

		// onStop sets cleartasknew when the activity was left other than through its own
		// navigation. Here the flag is reset and committed before the activity finishes and
		// Splash1 starts.
		boolean b1 = sp_finish.getBoolean("cleartasknew", false);
		if (b1) {
			Intent i = new Intent(VideoFolderClass.this, Splash1.class);
			editor.putBoolean("cleartasknew", false);
			editor.commit();
			this.finish();
			startActivity(i);
		}


		setContentView(R.layout.main1);
		Utils.langInit(this);

		// The cast needs the application class to be YTD; the main directory and the feature
		// switches are read from it.
		myapp = (YTD)getApplicationContext();
		if(myapp.isIn_app()){
			SetupAds();
		}

		gv=findViewById(R.id.Folder_list);
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Pic Lock");
		toolbar.setSubtitle("My Folders");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		InitializeUIL();
		mainDirectory=myapp.getMain_dir();
		shake_state=myapp.isShake_state();
		fake_state=myapp.getFake();
		// The listener exists only when shaking is enabled. onResume and onPause check the same
		// flag, so they never touch the null mSensorManager.
		if(shake_state){
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mSensorListener = new ShakeEventListener();       

			mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

				// A detected shake sends the user to the home screen.
				public void onShake() {
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory( Intent.CATEGORY_HOME );
					startActivity(homeIntent);
				}
			});
		}
		// placeholder path for folders whose thumbnail is missing
		f_blank=new File("Robin");
		// A 0 means "not leaving through in-app navigation". Every in-app exit sets 1 before it
		// leaves, so onStop finishes the activity only on other exits, such as the Home button.
		editor.putInt("videofolderclass", 0);
		editor.commit();
		// On Android M and later, storage permission is checked first. If it is missing, the
		// folder load moves to onRequestPermissionsResult through IS_COMING_FROM_ONCREATE. When
		// storage is already granted, the camera permission is asked here too.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			boolean hasNotPermission = (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(VideoFolderClass.this,Manifest.permission.WRITE_EXTERNAL_STORAGE));
			System.out.println("hasNotPermission : "+hasNotPermission);
			if(hasNotPermission){
				IS_COMING_FROM_ONCREATE = true;
				requestReadWritePermission();
			} else{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					if(ContextCompat.checkSelfPermission(VideoFolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
						requestForCameraPermission();
					}
				}
				// The string argument is not read by doInBackground.
				new FileCompleteInformation().execute("Casey");
			}
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(ContextCompat.checkSelfPermission(VideoFolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
					requestForCameraPermission();
				}
			}
			new FileCompleteInformation().execute("Casey");
		}

		// Sets 1 before starting VideoList, so onStop does not treat this as leaving the app. The
		// folder name travels in the "foldr" extra.
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3)
			{


				SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_finish.edit();
				editor.putInt("videofolderclass", 1);
				editor.commit();
				String Folder_name=folder_name.get(position);

				Intent i= new Intent(VideoFolderClass.this,VideoList.class);
				i.putExtra("foldr", Folder_name);
				startActivity(i);
			}
		});
		// A long press on "Private videos" (ignoring case) shows an error and returns true, which
		// consumes the event so the context menu does not open. Any other folder returns false, so
		// the registered context menu opens with folder_name1 already set.
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> l, View v, int position, long arg3) {
				boolean consume=false;
				folder_name1=folder_name.get(position);
				System.out.println("Name of folder>>>>>>>>"+folder_name1);

				if(folder_name1.equalsIgnoreCase("Private videos"))

				{
					final AlertDialog ad = new AlertDialog.Builder(VideoFolderClass.this).create();
					ad.setTitle(getResources().getString(R.string.Error));
					ad.setMessage(getResources().getString(R.string.Root_folder));
					ad.setButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ad.dismiss();                    
						}
					});

					ad.show();
					consume=true;
				}
				else{
					new_position=position;
				}
				return  consume;
			}
		});
	}

	/**
	 * Shows an explanation dialog first when the system asks for one; OK then makes the request.
	 * Cancel skips storage and moves on to the camera request. The grant or denial arrives in
	 * onRequestPermissionsResult with WRITE_EXTERNAL_STORAGE_PERMISSION.
	 */
	public void requestReadWritePermission() {
		if(ActivityCompat.shouldShowRequestPermissionRationale(VideoFolderClass.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			String need_permission_title = getResources().getString(R.string.need_permission_title);
			String need_permission_message = getResources().getString(R.string.need_permission_message_storage);
			String ok = getResources().getString(R.string.OK);
			String cancel = getResources().getString(R.string.cancel);

			AlertDialog.Builder builder = new AlertDialog.Builder(VideoFolderClass.this);
			builder.setTitle(need_permission_title);
			builder.setMessage(need_permission_message);
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(VideoFolderClass.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
				}
			});

			builder.setCancelable(true);
			builder.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						if(ContextCompat.checkSelfPermission(VideoFolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
							requestForCameraPermission();
						}
					}
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}else{
			ActivityCompat.requestPermissions(VideoFolderClass.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);

		}
	}
	private  void InitializeUIL() {
	}
	/**
	 * Registers the accelerometer at UI rate while the activity is in front; onPause removes it
	 * again.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(shake_state){
			mSensorManager.registerListener(mSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		if(shake_state){
			mSensorManager.unregisterListener(mSensorListener);
		}   
		super.onPause();
	}
	/**
	 * For each subfolder of Videos, this makes sure the matching Videosthumb subfolder exists.
	 * When the folder holds videos and its thumbnail count differs from its video count, it
	 * deletes every thumbnail and writes one per video as "<video name>.jpg". Only the counts are
	 * compared. For example, 3 videos and 2 thumbnails gives 2 deletions and 3 new files, while 3
	 * and 3 changes nothing, even if the names differ.
	 */
	public void CheckForThumbnail(){
		if(fake_state.equalsIgnoreCase("true1"))
		{
			File main_folder=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos");
			File f[]=main_folder.listFiles();
			if(f!=null){
				for(int i=0;i<f.length;i++){
					File file_thumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+f[i].getName());
					if(file_thumb.exists()){

					}else{
						// The thumbnail folder must exist before FileOutputStream writes into it,
						// because the stream does not create parent directories.
						file_thumb.mkdirs();
					}
					main_folder_videos=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos"+File.separator+f[i].getName());
					File[] videos=main_folder_videos.listFiles();
					if(videos!=null&&videos.length!=0){
						File main_folder_videos_thumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+f[i].getName());
						File[] videos_thumd=main_folder_videos_thumb.listFiles();

						int videothumblen=0;
						if(videos_thumd!=null&&videos_thumd.length!=0){
							videothumblen=videos_thumd.length;
						}
						int videoslen=videos.length;
						if(videothumblen!=videoslen){
							// With no thumbnails yet there is nothing to delete, so this branch
							// only generates them.
							if(videothumblen==0){
								for(int z=0;z<videos.length;z++){
									// The frame is written in PNG format although the file name
									// ends in ".jpg". If createVideoThumbnail gives null for a
									// file it cannot read, compress throws, the catch prints the
									// error, and the loop moves on to the next video.
									Bitmap bm=ThumbnailUtils.createVideoThumbnail(videos[z].toString(), MediaStore.Video.Thumbnails.MINI_KIND);
									File main_folder_videos_thumb1=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+f[i].getName()+File.separator+videos[z].getName()+".jpg");
									try {
										FileOutputStream out = new FileOutputStream(main_folder_videos_thumb1);
										bm.compress(Bitmap.CompressFormat.PNG, 100, out);
										out.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}else{
								// Every existing thumbnail is deleted before regeneration, so a
								// stale file whose video is gone does not stay in the folder.
								for(int j=0;j<videothumblen;++j)
								{
									File fthumb=videos_thumd[j];
									try{
										fthumb.delete();
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

								}
								for(int z=0;z<videos.length;z++){
									Bitmap bm=ThumbnailUtils.createVideoThumbnail(videos[z].toString(), MediaStore.Video.Thumbnails.MINI_KIND);
									File main_folder_videos_thumb1=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+f[i].getName()+File.separator+videos[z].getName()+".jpg");
									try {
										FileOutputStream out = new FileOutputStream(main_folder_videos_thumb1);
										bm.compress(Bitmap.CompressFormat.PNG, 100, out);
										out.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						}
					}
				}
			}}
		else
		{
			// The same procedure for the regular ".SafeBox1" tree.
			File main_folder=new File(mainDirectory.toString()+"/.SafeBox1/Videos");
			File f[]=main_folder.listFiles();
			if(f!=null){
				for(int i=0;i<f.length;i++){
					File file_thumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb"+File.separator+f[i].getName());
					if(file_thumb.exists()){

					}else{
						file_thumb.mkdirs();
					}

					main_folder_videos=new File(mainDirectory.toString()+"/.SafeBox1/Videos"+File.separator+f[i].getName());
					File[] videos=main_folder_videos.listFiles();
					if(videos!=null&&videos.length!=0){
						File main_folder_videos_thumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb"+File.separator+f[i].getName());
						File[] videos_thumd=main_folder_videos_thumb.listFiles();

						int videothumblen=0;
						if(videos_thumd!=null&&videos_thumd.length!=0){
							videothumblen=videos_thumd.length;
						}
						int videoslen=videos.length;
						if(videothumblen!=videoslen){
							if(videothumblen==0){
								for(int z=0;z<videos.length;z++){
									Bitmap bm=ThumbnailUtils.createVideoThumbnail(videos[z].toString(), MediaStore.Video.Thumbnails.MINI_KIND);
									File main_folder_videos_thumb1=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb"+File.separator+f[i].getName()+File.separator+videos[z].getName()+".jpg");
									try {
										FileOutputStream out = new FileOutputStream(main_folder_videos_thumb1);
										bm.compress(Bitmap.CompressFormat.PNG, 100, out);
										out.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}else{
								for(int j=0;j<videothumblen;++j)
								{
									File fthumb=videos_thumd[j];
									try{
										fthumb.delete();
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

								}
								for(int z=0;z<videos.length;z++){
									Bitmap bm=ThumbnailUtils.createVideoThumbnail(videos[z].toString(), MediaStore.Video.Thumbnails.MINI_KIND);
									File main_folder_videos_thumb1=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb"+File.separator+f[i].getName()+File.separator+videos[z].getName()+".jpg");
									try {
										FileOutputStream out = new FileOutputStream(main_folder_videos_thumb1);
										bm.compress(Bitmap.CompressFormat.PNG, 100, out);
										out.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						}
					}
				}
			}
		}
	}
	/**
	 * Builds the rename/delete menu for the long-pressed row. It only appears for non-private
	 * folders, because the long-click handler consumes presses on "Private videos".
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.Menu));
		menu.add(0, CMD_RENAME, 0, getResources().getString(R.string.Rename));
		menu.add(0, CMD_DELETE, 0, getResources().getString(R.string.Delete));
	}
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case CMD_RENAME:
				// Renames both the Videos subfolder and the Videosthumb subfolder named
				// folder_name1 to the typed name. The results of renameTo are only printed, and
				// the list is reloaded from disk either way.
				final Dialog dialog1 = new Dialog(VideoFolderClass.this);
				dialog1.setContentView(R.layout.rename_dialog);
				dialog1.setTitle(R.string.Rename);
				et_name2 = dialog1.findViewById(R.id.editText_Folder_name1);
				Button ok1=dialog1.findViewById(R.id.button_ok1);
				Button folder_cancel1=dialog1.findViewById(R.id.button_folder_cancel1);
				ok1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String new_name=et_name2.getText().toString();
						if(new_name.length()==0){
							Toast.makeText(VideoFolderClass.this, "FC", Toast.LENGTH_SHORT).show();
						}
						if(fake_state.equalsIgnoreCase("true1"))
						{
							File oldfile = new File(mainDirectory.toString() + "/.SafeBoxfake/Videos" + File.separator
									+ folder_name1);
							File oldfile_thumb = new File(mainDirectory.toString() + "/.SafeBoxfake/Videosthumb"
									+ File.separator + folder_name1);
							File newfile = new File(mainDirectory.toString() + "/.SafeBoxfake/Videos" + File.separator
									+ new_name);
							File newfile_thumb = new File(mainDirectory.toString() + "/.SafeBoxfake/Videosthumb"
									+ File.separator + new_name);
							System.out.println(newfile.getName());

							// Because the folder is renamed with its contents, the thumbnails
							// inside keep their "<video name>.jpg" names and still match.
							if (oldfile.renameTo(newfile))
							{
								System.out.println("Rename succesful");
							} else
							{
								System.out.println("Rename failed");

							}

							if (oldfile_thumb.renameTo(newfile_thumb))
							{
								System.out.println("Rename succesful");
							} else
							{
								System.out.println("Rename failed");

							}

						}
						else
						{
							File oldfile = new File(mainDirectory.toString() + "/.SafeBox1/Videos" + File.separator
									+ folder_name1);
							File oldfile_thumb = new File(mainDirectory.toString() + "/.SafeBox1/Videosthumb"
									+ File.separator + folder_name1);
							File newfile = new File(mainDirectory.toString() + "/.SafeBox1/Videos" + File.separator
									+ new_name);
							File newfile_thumb = new File(mainDirectory.toString() + "/.SafeBox1/Videosthumb"
									+ File.separator + new_name);
							System.out.println(newfile.getName());

							if (oldfile.renameTo(newfile))
							{
								System.out.println("Rename succesful");
							} else
							{
								System.out.println("Rename failed");

							}

							if (oldfile_thumb.renameTo(newfile_thumb))
							{
								System.out.println("Rename succesful");
							} else
							{
								System.out.println("Rename failed");

							}



						}

						// Rebuilds the list from disk so the new name appears and the row count
						// stays in line with the folder list.
						folder_name.clear();
						no_of_videos_folder.clear();
						folder_videos_thumb_path.clear();
						folder_videos_video_path.clear();
						listEntry();
						adapter=null;
						adapter=new ListAdapter1(count);
						gv.setAdapter(adapter);
						dialog1.dismiss();
					}
				});
				folder_cancel1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
				dialog1.show();
				return true;

			// After the user confirms, deletes each video file, then every thumbnail, then the
			// two folders. File.delete removes only empty directories, so the files must go
			// first.
			case CMD_DELETE:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.Conform));
				alert.setMessage(getResources().getString(R.string.Are_u_sure));
				alert.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						File f,f_thumb;
						if(fake_state.equalsIgnoreCase("true1"))
						{
							f =new File(mainDirectory.toString()+"/.SafeBoxfake/Videos"+File.separator+folder_name1);
							f_thumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+folder_name1);
							File files[]=f.listFiles();
							File files_thumb[]=f_thumb.listFiles();
							for(int i=0;files!=null&&i<files.length;++i)
							{
								File file=files[i];
								file.delete();
							}
							if(files_thumb!=null)
								for(File file_thumb:files_thumb)
									file_thumb.delete();
							f.delete();
							f_thumb.delete();
						}
						else
						{
							f =new File(mainDirectory.toString()+"/.SafeBox1/Videos"+File.separator+folder_name1);
							f_thumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb"+File.separator+folder_name1);
							File files[]=f.listFiles();
							File files_thumb[]=f_thumb.listFiles();
							for(int i=0;files!=null&&i<files.length;++i)
							{
								File file=files[i];
								file.delete();
							}
							if(files_thumb!=null)
								for(File file_thumb:files_thumb)
									file_thumb.delete();
							f.delete();
							f_thumb.delete();
						}
						// All four parallel lists are cleared before listEntry refills them, which
						// keeps every list indexed by row position.
						folder_name.clear();
						no_of_videos_folder.clear();
						folder_videos_thumb_path.clear();
						folder_videos_video_path.clear();
						listEntry();
						adapter=null;
						adapter=new ListAdapter1(count);
						gv.setAdapter(adapter);
						dialog.cancel();
					}
				});
				alert.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alertdialog = alert.create();
				alertdialog.show();
				return true;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainclass, menu);
		menu.removeItem(R.id.item_sort);
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Every branch that leaves the activity sets "videofolderclass" to 1 first, so onStop does not
	 * finish the activity or mark the task for a restart.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
	final SharedPreferences.Editor editor = sp_finish.edit();


		switch(item.getItemId())
			{
			case android.R.id.home:
			editor.putInt("videofolderclass",1);
			editor.commit();
			VideoFolderClass.this.finish();
			break;
			// If findFrontFacingCamera returns a negative id, the toast branch runs and no
			// activity starts.
			case R.id.intrudor:
			CheckCamera cc=new CheckCamera();
			int cameraID=cc.findFrontFacingCamera();
			if(cameraID<0){
				Toast.makeText(VideoFolderClass.this,R.string.intruder_feature, Toast.LENGTH_LONG)
				.show();
				break;	
			}
			else{
				editor.putInt("videofolderclass", 1);
				editor.commit();
				Intent i=new Intent(VideoFolderClass.this,IntruderActivity.class);
				startActivity(i);
			break;
			}
			case R.id.settings:
			editor.putInt("videofolderclass", 1);
			editor.commit();
			// The settings screen depends on the fake mode; both API branches open the same screen.
			if (fake_state.equalsIgnoreCase("true1") ){
				if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
					startActivity(new Intent(this,PicLockSettingsFakeLowerApi.class));
				else{
					startActivity(new Intent(this,PicLockSettingsFakeLowerApi.class));
				}	
			}
			else{
				if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
					startActivity(new Intent(this,PicLockSettings.class));
				else{
					startActivity(new Intent(this,PicLockSettings.class));
				}	
			}
		break;
			// The create-folder dialog. An empty name shows a toast and keeps the dialog open. On
			// Android M and later without storage permission, the dialog is dismissed and creation
			// resumes in onRequestPermissionsResult, which reads the text from edit_name.
			case R.id.newfolder:
			final Dialog dialog = new Dialog(VideoFolderClass.this);
			dialog.setContentView(R.layout.alert_dialog_layout);
			dialog.setTitle(getResources().getString(R.string.Create_Folder));
			edit_name = dialog.findViewById(R.id.editText_Folder_name);
			Button ok=dialog.findViewById(R.id.button_ok);
			Button folder_cancel=dialog.findViewById(R.id.button_folder_cancel);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(edit_name.length()==0)
					{
						Toast.makeText(VideoFolderClass.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT).show();

					}
					else{
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							boolean hasNotPermission = (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(VideoFolderClass.this,Manifest.permission.WRITE_EXTERNAL_STORAGE));
							System.out.println("hasNotPermission : "+hasNotPermission);
							if(hasNotPermission){
								dialog.dismiss();
								IS_COMING_FROM_CREATE_FOLDER = true;
								requestReadWritePermission();
							} else{
								// This local variable hides the field of the same name, so
								// creating a folder does not change the long-pressed selection
								// used by rename and delete.
								String folder_name1=edit_name.getText().toString();
								if(fake_state.equalsIgnoreCase("true1")){
									File f=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos"+File.separator+folder_name1);
									File f_thumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+folder_name1);
									// Folders that already exist are left as they are. Typing an
									// existing name therefore only refreshes the list.
									if(f.exists()){

									}
									else{
										f.mkdirs();
									}
									if(f_thumb.exists()){

									}
									else{
										f_thumb.mkdirs();
									}
								}else{

									File f=new File(mainDirectory.toString()+"/.SafeBox1/Videos"+File.separator+folder_name1);
									File f_thumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb"+File.separator+folder_name1);
									if(f.exists()){

									}
									else{
										f.mkdirs();
									}
									if(f_thumb.exists()){

									}
									else{
										f_thumb.mkdirs();
									}
								}
								dialog.dismiss();
								folder_name.clear();
								no_of_videos_folder.clear();
								folder_videos_thumb_path.clear();
								folder_videos_video_path.clear();
								listEntry();
								adapter=null;
								adapter=new ListAdapter1(count);
								gv.setAdapter(adapter);
							}
						} else{
							String folder_name1=edit_name.getText().toString();
							if(fake_state.equalsIgnoreCase("true1")){
								File f=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos"+File.separator+folder_name1);
								File f_thumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+folder_name1);
								if(f.exists()){

								}
								else{
									f.mkdirs();
								}
								if(f_thumb.exists()){

								}
								else{
									f_thumb.mkdirs();
								}
							}else{

								File f=new File(mainDirectory.toString()+"/.SafeBox1/Videos"+File.separator+folder_name1);
								File f_thumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb"+File.separator+folder_name1);
								if(f.exists()){

								}
								else{
									f.mkdirs();
								}
								if(f_thumb.exists()){

								}
								else{
									f_thumb.mkdirs();
								}
							}
							dialog.dismiss();
							folder_name.clear();
							no_of_videos_folder.clear();
							folder_videos_thumb_path.clear();
							folder_videos_video_path.clear();
							listEntry();
							adapter=null;
							adapter=new ListAdapter1(count);
							gv.setAdapter(adapter);
						}			
					}
				}
			});
			folder_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Requests the soft keyboard once the dialog is on screen, so the user can type the
			// folder name at once.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit_name, InputMethodManager.SHOW_IMPLICIT);
					
				}
			});       

			dialog.show();
		break;
		}
		// The super result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inflates the ad layout into ad_layout and loads one request; it runs only when isIn_app() is
	 * true.
	 */
	private void SetupAds(){
		RelativeLayout ad_layout = this.findViewById(R.id.ad_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View ad_view =  inflater.inflate(R.layout.ad_layout, null);
		ad_layout.addView(ad_view);

		AdView mAdView = ad_view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	/**
	 * Appends one entry per subfolder to the four lists and sets count. Callers must clear the
	 * lists first. Example: Videos holds "Private videos" (empty) and "Trip" (2 files). The result
	 * is folder_name [Private videos, Trip], no_of_videos_folder ["0","2"],
	 * folder_videos_thumb_path [null, Trip's thumbnail or f_blank], folder_videos_video_path
	 * [f_blank, Trip's last file] and count 2. The order is whatever listFiles returns.
	 */
	private void listEntry(){
		File main_folder,f[],videos[],main_folder_videos_thumb;
		String name,no_of_videos;
		if (fake_state.equalsIgnoreCase("true1") ){
			main_folder=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos");
			f=main_folder.listFiles();


			// A missing directory gives a null listing and an empty one gives length 0; both leave
			// the lists untouched and set count to 0.
			if(f==null||f.length==0){
				count=0;
			}else{
				for(int i=0;i<f.length;i++){
					folder_name.add(f[i].getName());
					main_folder_videos=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos"+File.separator+f[i].getName());
					videos=main_folder_videos.listFiles();
					if(videos!=null&&videos.length!=0){
						// The representative video is whichever entry listFiles returns last, so
						// it follows the listing order rather than any date or name.
						name=videos[videos.length-1].getName();
						main_folder_videos_thumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+f[i].getName()+File.separator+name+".jpg");
						File last_video=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos"+File.separator+f[i].getName()+File.separator+name);
						boolean state=main_folder_videos_thumb.exists();
						long l=main_folder_videos_thumb.length();

						System.out.println("folder_videos_thumb_path : "+last_video.getAbsolutePath());

						folder_videos_video_path.add(last_video);

						// A thumbnail counts only if it exists and has a non-zero length; an empty
						// file from a failed write falls back to f_blank.
						if(state&&l!=0){
							folder_videos_thumb_path.add(main_folder_videos_thumb);
						}else{

							folder_videos_thumb_path.add(f_blank);
						}

						no_of_videos=String.valueOf(videos.length);
						no_of_videos_folder.add(no_of_videos);
					}else{
						no_of_videos_folder.add("0");
						folder_videos_thumb_path.add(null);
						folder_videos_video_path.add(f_blank);
					}
				}
				count=f.length;
			}}
		else
		{
			// The "+" concatenation calls mainDirectory.toString() implicitly, so these paths
			// match the fake branch's form.
			main_folder=new File(mainDirectory+"/.SafeBox1/Videos");

			f=main_folder.listFiles();
			if(f==null||f.length==0){
				count=0;
			}else{			
				for(int i=0;i<f.length;i++){
					folder_name.add(f[i].getName());
					main_folder_videos=new File(mainDirectory+"/.SafeBox1/Videos"+File.separator+f[i].getName());
					videos=main_folder_videos.listFiles();
					if(videos!=null&&videos.length!=0){
						name=videos[videos.length-1].getName();
						main_folder_videos_thumb=new File(mainDirectory+"/.SafeBox1/Videosthumb"+File.separator+f[i].getName()+File.separator+name+".jpg");
						boolean state=main_folder_videos_thumb.exists();
						long l=main_folder_videos_thumb.length();

						File last_video=new File(mainDirectory+"/.SafeBox1/Videos"+File.separator+f[i].getName()+File.separator+name);
						System.out.println("folder_videos_thumb_path else block : "+last_video.getAbsolutePath());

						folder_videos_video_path.add(last_video);

						if(state&&l!=0){
							folder_videos_thumb_path.add(main_folder_videos_thumb);
						}else{

							folder_videos_thumb_path.add(f_blank);
						}

						no_of_videos=String.valueOf(videos.length);
						no_of_videos_folder.add(no_of_videos);
					}else{
						no_of_videos_folder.add("0");
						folder_videos_thumb_path.add(null);
						folder_videos_video_path.add(f_blank);
					}
				}
				count=f.length;
			}
		}
	}

	/**
	 * Finishes when the screen is off. It also finishes when the flag is still 0, meaning the
	 * activity was left without in-app navigation, and sets cleartasknew so the next onCreate goes
	 * to Splash1. The default of 2 for a missing key matches neither condition.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		int f = sp_finish.getInt("videofolderclass", 2);

		{
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			boolean isScreenOn;
			isScreenOn = powerManager.isScreenOn();

			if (!isScreenOn)
			{
				finish();
			}
		}
		if (f == 0){
			SharedPreferences.Editor editor = sp_finish.edit();
			editor.putBoolean("cleartasknew", true);
			editor.commit();
			finish();


		}
	}

	/**
	 * Coming back, the flag returns to 0 and the folder list is reloaded from disk, so changes
	 * made in other screens show up. If storage permission is now missing, the reload waits for
	 * the permission result.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_finish.edit();
		editor.putInt("videofolderclass", 0);
		editor.commit();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			boolean hasNotPermission = (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(VideoFolderClass.this,Manifest.permission.WRITE_EXTERNAL_STORAGE));
			System.out.println("hasNotPermission : "+hasNotPermission);
			if(hasNotPermission){
				IS_COMING_FROM_ONRESTART = true;
				requestReadWritePermission();
			} else{
				folder_name.clear();
				no_of_videos_folder.clear();
				folder_videos_thumb_path.clear();
				folder_videos_video_path.clear();
				listEntry();
				adapter=null;
				adapter=new ListAdapter1(count);
				gv.setAdapter(adapter);
			}
		} else{
			folder_name.clear();
			no_of_videos_folder.clear();
			folder_videos_thumb_path.clear();
			folder_videos_video_path.clear();
			listEntry();
			adapter=null;
			adapter=new ListAdapter1(count);
			gv.setAdapter(adapter);
		}


	}
	/**
	 * Marks in-app navigation with 1 before the activity stops. The commit completes here, before
	 * onStop reads the value.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp_finish.edit();
		editor.putInt("videofolderclass", 1);
		editor.commit();
		VideoFolderClass.this.finish();
	}
	/**
	 * The Back key also writes 1 and finishes. The event then passes to the super class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);

			SharedPreferences.Editor editor = sp_finish.edit();
			editor.putInt("videofolderclass", 1);
			editor.commit();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Flips helpChecked on every call and stores it under "key" in the "help" preferences. isChecked
	 * is not read, so the stored value alternates starting from false and can drift from the check
	 * box's real state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences pre;
		SharedPreferences.Editor editor;
		if (helpChecked==false) {
			helpChecked=true;
			pre=getSharedPreferences("help", MODE_PRIVATE);
			editor=pre.edit();
			editor.putBoolean("key", helpChecked);
			editor.commit();

		}
		else{
			helpChecked=false;
			pre=getSharedPreferences("help", MODE_PRIVATE);
			editor=pre.edit();
			editor.putBoolean("key", helpChecked);
			editor.commit();

		}
	}
	@Override
	public void onClick(View v) {
		dial.dismiss();
	}
	/**
	 * Moves every entry directly under .SafeBox1/Videos and .SafeBoxfake/Videos into that tree's
	 * "Private videos" folder. It deletes the top-level thumbnails, writes new ones into the
	 * matching "Private videos" thumbnail folder, and finally records "previous_version" = "1".
	 */
	private void ForPreviousVersion()
	{
		// The listings are taken before the "Private videos" folders are created, so a newly
		// created folder is not in the arrays and is not moved into itself.
		dir_fake=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos");
		File fakevideos[]=dir_fake.listFiles();
		dirthumb_fake=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb");
		File fake_video_thumb[]=dirthumb_fake.listFiles();

		dir=new File(mainDirectory.toString()+"/.SafeBox1/Videos");
		File videos[]=dir.listFiles();
		dirthumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb");
		File video_thumb[]=dirthumb.listFiles();

		File private_folder=new File (mainDirectory.toString()+"/.SafeBox1/Videos/Private videos");
		private_folder.mkdirs();
		File private_folder_thumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb/Private videos");
		private_folder_thumb.mkdirs();

		File fake_private=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos/Private videos");
		fake_private.mkdirs();
		File fake_private_thumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb/Private videos");
		fake_private_thumb.mkdirs();

		if(video_thumb==null||video_thumb.length==0)
		{

		}
		else{
			for(int i=0;i<video_thumb.length;++i){
				File has_video_thumb=video_thumb[i];
				has_video_thumb.delete();
			}
		}
		if(fake_video_thumb==null|| fake_video_thumb.length==0)
		{

		}
		else{
			for(int i=0;i< fake_video_thumb.length;++i){
				File has_video_thumb= fake_video_thumb[i];
				has_video_thumb.delete();
			}
		}
		if(videos==null||videos.length==0)
		{

		}
		else{
			for(int i=0;i<videos.length;++i){
				File original_path=videos[i];
				Bitmap bm=ThumbnailUtils.createVideoThumbnail(original_path.toString(), MediaStore.Video.Thumbnails.MINI_KIND);
				File bfilethumb=new File(private_folder_thumb+File.separator+original_path.getName()+".jpg");
				File new_path=new File(private_folder+File.separator+original_path.getName());
				// The thumbnail was already made from the old path before the rename; its name
				// uses the same file name, so it matches the moved video.
				original_path.renameTo(new_path);
				try {
					FileOutputStream out = new FileOutputStream(bfilethumb);
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		if(fakevideos==null||fakevideos.length==0)
		{

		}
		else{
			for(int i=0;i<fakevideos.length;++i){
				File original_path=fakevideos[i];
				Bitmap bm=ThumbnailUtils.createVideoThumbnail(original_path.toString(), MediaStore.Video.Thumbnails.MINI_KIND);
				File bfilethumb=new File(fake_private_thumb+File.separator+original_path.getName()+".jpg");
				File new_path=new File(fake_private+File.separator+original_path.getName());
				original_path.renameTo(new_path);
				try {
					FileOutputStream out = new FileOutputStream(bfilethumb);
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_finish.edit();
		editor.putString("previous_version", "1");
		editor.commit();

	}

	/**
	 * Caches a row's views through setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imageview;
		TextView Folder_Name;
		TextView Folder_count;
	}

	/**
	 * The row count is fixed when the adapter is built. Row contents are read from the outer lists
	 * each time getView runs, so those lists must stay filled while the adapter is attached.
	 * getItem and getItemId return null and 0, and the click handlers index folder_name by
	 * position instead.
	 */
	public class ListAdapter1 extends BaseAdapter
	{
		int count;
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		public ListAdapter1(int count) {
			this.count = count;
		}
		@Override
		public int getCount() {
			return count;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;     
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_row1,null);
				holder.imageview = convertView.findViewById(R.id.folder_image);
				holder.Folder_Name=convertView.findViewById(R.id.folder_name);
				holder.Folder_count=convertView.findViewById(R.id.folder_image_count);

				convertView.setTag(holder); 
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The row image is the folder's chosen video file, given to Glide as a file URI. When
			// position equals the list size, an empty path is loaded so the no_thumbnail error
			// drawable shows.
			if(folder_videos_video_path.size()>0)
			{
				if(position==folder_videos_video_path.size())
				{
					Glide.with(VideoFolderClass.this)
							.load(Uri.fromFile(new File("")))
							.error(R.drawable.no_thumbnail)
							.fallback(R.drawable.no_thumbnail)
							.into(holder.imageview);
				}
				else
				{
					Glide.with(VideoFolderClass.this)
							.load(Uri.fromFile(new File(folder_videos_video_path.get(position).getPath())))
							.error(R.drawable.default120)
							.fallback(R.drawable.default120)
							.into(holder.imageview);
				}

			}
			holder.Folder_Name.setText(folder_name.get(position));
			// Shows, for example, "2 videos" for a folder whose entry is "2".
			holder.Folder_count.setText(no_of_videos_folder.get(position)+" videos");
			return convertView;
		}
	}
	/**
	 * Shows a progress dialog that cannot be cancelled. Off the UI thread, it ensures the "Private
	 * videos" folders exist, regenerates thumbnails and fills the lists. It then attaches the
	 * adapter and registers the context menu on the UI thread. Exceptions are printed and
	 * swallowed, so the list still shows whatever listEntry gathered.
	 */
	private class FileCompleteInformation extends AsyncTask<String, Void, String> {
		private ProgressDialog mDialog;

		@Override
		protected String doInBackground(String... params) {
			try {
				if(fake_state.equalsIgnoreCase("true1")){
					File f=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos/Private videos");
					if(f.exists()){

					}
					else{
						f.mkdirs();
					}
					File fthumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb/Private videos");
					if(fthumb.exists()){

					}
					else{
						fthumb.mkdirs();
					}
					
				}else{
					File f=new File(mainDirectory.toString()+"/.SafeBox1/Videos/Private videos");
					if(f.exists()){

					}
					else{
						f.mkdirs();
					}
					File fthumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb/Private videos");
					if(fthumb.exists()){

					}
					else{
						fthumb.mkdirs();
					}
				}
				// Thumbnails are rebuilt before listEntry, so listEntry sees the new files and
				// picks a real thumbnail instead of f_blank.
				CheckForThumbnail();

				listEntry();
			} catch (Exception e) {


				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			try {
				mDialog = new ProgressDialog(VideoFolderClass.this);
				String mString = getString(R.string.Loading);
				mDialog.setMessage(mString);
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mDialog.cancel();
				adapter = new ListAdapter1(count);
				gv.setAdapter(adapter);
				// The context menu is registered only here, so when loading waits for permission,
				// the menu becomes available after the grant.
				registerForContextMenu(gv);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows an explanation dialog when the system asks for one; its cancel button does nothing.
	 * Otherwise it requests the camera permission directly. Results with CAMERA_PERMISSION_CODE
	 * reach only the super call.
	 */
	public void requestForCameraPermission(){
		if (ActivityCompat.shouldShowRequestPermissionRationale(VideoFolderClass.this,Manifest.permission.CAMERA)) {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VideoFolderClass.this, R.style.AppCompatAlertDialogStyle);
			String need_permission_title = getResources().getString(R.string.need_permission_title);
			String need_permission_message = getResources().getString(R.string.need_permission_message_camera);
			builder.setTitle(need_permission_title);
			builder.setMessage(need_permission_message);
			String ok = getResources().getString(R.string.OK);

			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(VideoFolderClass.this, new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_CODE);
				}
			});
			String cancel = getResources().getString(R.string.cancel);
			builder.setNegativeButton(cancel, null);
			builder.show();

		} else{
			ActivityCompat.requestPermissions(VideoFolderClass.this, new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_CODE);
		}
	}

	/**
	 * Handles only the storage request code. A single grant resumes whichever flagged work is
	 * pending, and the flags are checked independently, so more than one can run.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION){
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				if(IS_COMING_FROM_ONCREATE){
					IS_COMING_FROM_ONCREATE = false;
					new FileCompleteInformation().execute("Casey");
				}
				if(IS_COMING_FROM_ONRESTART){
					IS_COMING_FROM_ONRESTART = false;
					folder_name.clear();
					no_of_videos_folder.clear();
					folder_videos_thumb_path.clear();
					folder_videos_video_path.clear();
					listEntry();
					adapter=null;
					adapter=new ListAdapter1(count);
					gv.setAdapter(adapter);
				}
				if(IS_COMING_FROM_CREATE_FOLDER){
					IS_COMING_FROM_CREATE_FOLDER = false;
					// Reads the name from the create-folder dialog's field, which still holds the
					// text after the dialog was dismissed, and repeats that dialog's
					// create-and-reload steps.
					String folder_name1=edit_name.getText().toString();
					if(fake_state.equalsIgnoreCase("true1")){
						File f=new File(mainDirectory.toString()+"/.SafeBoxfake/Videos"+File.separator+folder_name1);
						File f_thumb=new File(mainDirectory.toString()+"/.SafeBoxfake/Videosthumb"+File.separator+folder_name1);
						if(f.exists()){

						}
						else{
							f.mkdirs();
						}
						if(f_thumb.exists()){

						}
						else{
							f_thumb.mkdirs();
						}
					}else{

						File f=new File(mainDirectory.toString()+"/.SafeBox1/Videos"+File.separator+folder_name1);
						File f_thumb=new File(mainDirectory.toString()+"/.SafeBox1/Videosthumb"+File.separator+folder_name1);
						if(f.exists()){

						}
						else{
							f.mkdirs();
						}
						if(f_thumb.exists()){

						}
						else{
							f_thumb.mkdirs();
						}
					}
					folder_name.clear();
					no_of_videos_folder.clear();
					folder_videos_thumb_path.clear();
					folder_videos_video_path.clear();
					listEntry();
					adapter=null;
					adapter=new ListAdapter1(count);
					gv.setAdapter(adapter);
					// The camera permission is asked only after the folder is created and the list
					// reloaded.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						if(ContextCompat.checkSelfPermission(VideoFolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
							requestForCameraPermission();
						}
					}
				}
			}else{
				// On denial, all origin flags are cleared, so a later grant does not replay old
				// requests. The camera permission is still asked.
				IS_COMING_FROM_ONCREATE = false;
				IS_COMING_FROM_ONRESTART = false;
				IS_COMING_FROM_CREATE_FOLDER = false;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					if(ContextCompat.checkSelfPermission(VideoFolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
						requestForCameraPermission();
					}
				}
			}
		}
	}
}
