/*
 * Lists hidden videos as tap-to-select rows and lets the user delete the selected files or move
 * them back into a folder they choose. Rows come either from a VIDEO_LIST extra of
 * VideoDataProvider items, which are converted into FileInformation with size, type, thumbnail
 * path and duration, or from VideoList's shared list. A boolean array indexed like rows records
 * the selection: the adapter flips it on row taps, and the menu handlers check it before
 * confirming and starting a Delete_video or Restore_video task. Both tasks read that same array
 * and rows, show progress1, and finish the activity when done. Exits through back, home or a
 * finished task set leftOnPurpose, so onStop can tell them apart from leaving any other way.
 */
package com.fenletia.piclock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.Formatter;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenletia.piclock.dataprovider.VideoDataProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ManageVideo extends AppCompatActivity {
	
	ListView lv_manage_video;
	
	/**
	 * Static flag set to true as soon as the user confirms a delete or restore, before any file is
	 * touched; nothing in this class resets it.
	 */
	public static boolean restore_delete_update_list = false;
	int video_id;
	
	/**
	 * Read once in onCreate; when true, the shake listener is built here, registered in onResume
	 * and unregistered in onPause.
	 */
	boolean shake_state;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	Toolbar toolbar;
	YTD myapp;
	int videocount2;
	private VideoAdapter2 videoAdapter2;
	
	ProgressDialog progress1;
	
	/**
	 * Selection state with one entry per row, at the same index as rows; row taps flip entries,
	 * and both tasks read it to pick their files.
	 */
	private boolean[] thumbnailvideosselection1;
	/** The rows shown: VideoListNew's VIDEO_LIST extra when sent, else VideoList's list. */
	private ArrayList<FileInformation> rows;

	int video_state = 0;
	/**
	 * Stays 0 unless the user leaves through back, home or a finished delete or restore; onStop
	 * writes the cleartasknew preference only while it is still 0.
	 */
	int leftOnPurpose = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_manage_video);
		
		Utils.langInit(this);
		
		myapp=(YTD)getApplicationContext();
		
		// Ads are set up only when the application object reports isIn_app.
		if(myapp.isIn_app()){
			SetupAds();
		}
		
		lv_manage_video = findViewById(R.id.listView_manage_video1);
		
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Pic Lock");
		toolbar.setSubtitle("Hide Photos / Videos");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		shake_state = myapp.isShake_state();
		if(shake_state){
			//SensorManager declaration
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mSensorListener = new ShakeEventListener();
					
			//SensorListener
			mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				// A shake launches the HOME category intent, which leaves this activity in the
				// background.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(homeIntent);
			}
								
			});
		}
		
		// Defaults to VideoList's shared list, used by reference; it is replaced only when the
		// launching intent carries a VIDEO_LIST extra.
		rows = VideoList.arrayList;
		ArrayList<VideoDataProvider> videos = getIntent().getParcelableArrayListExtra("VIDEO_LIST");
		if(videos != null){
			rows = new ArrayList<FileInformation>();
			for(VideoDataProvider video : videos){
				File afile = new File(video.getVideoPath());
				FileInformation info = new FileInformation();
				info.setVideo_path(video.getVideoPath());
				info.setTitle(video.getVideoName());
				// The size column is the formatted size, a bar, then the text after the last dot
				// of the name, e.g. clip.mp4 gives "<formatted size> | mp4"; a name with no dot
				// yields the whole name, since lastIndexOf returns -1 and adding 1 gives 0.
				info.setSize(Formatter.formatFileSize(this, video.getVideoSize()) + " | " + afile.getName().substring(afile.getName().lastIndexOf('.') + 1));
				// The thumbnail sits in a Videosthumb folder beside the video's grandparent
				// folder: for /a/b/Videos/Album/clip.mp4 this gives
				// /a/b/Videosthumb/Album/clip.mp4.jpg.
				info.setThumb_path(new File(afile.getParentFile().getParentFile().getParent(), "Videosthumb/" + afile.getParentFile().getName() + "/" + afile.getName() + ".jpg"));
				// Stays "unknown" if the retriever cannot open the file, reports no duration, or
				// the value does not parse as an int.
				info.setDuration("unknown");
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(video.getVideoPath());
					// The duration metadata comes back as text holding milliseconds; it is parsed
					// and then formatted by TimeUtils for display.
					info.setDuration(TimeUtils.toFormattedTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Release happens in finally, so each row's retriever is freed even when
					// reading metadata failed; a failure to release is only logged.
					try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
				}
				rows.add(info);
			}
		}
		// Fixes the row count for both the selection array and the adapter, which copies it when
		// it is built.
		videocount2 = rows.size();
		
		thumbnailvideosselection1 = new boolean[videocount2];
		videoAdapter2 = new VideoAdapter2();
		
		lv_manage_video.setAdapter(videoAdapter2);
		
	}
	
		@Override	  
	public boolean onCreateOptionsMenu(Menu menu) {     
	  getMenuInflater().inflate(R.menu.main, menu);
	  return true;   
	 }
		
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {

	     case android.R.id.home:

	    	 videocount2 = 0;
	    	 if(videoAdapter2 != null){
	    		 videoAdapter2.notifyDataSetChanged();
	    	 }
			 // Marks this exit as intended, so onStop skips writing the cleartasknew preference.
			 leftOnPurpose = 1;
	    	 finish();
	        
	         break;

	      case R.id.item_delete:
	        
	            // The scan only checks whether any row is selected; if none is, a toast is shown
	            // and no dialog appears.
	            boolean anyToDelete = false;
	       	
	         if(thumbnailvideosselection1 != null){
	       	
	            for(int i = 0;i<thumbnailvideosselection1.length;i++){
	            	
	               if(thumbnailvideosselection1[i] == true){
	                   anyToDelete = true;
	                 }	
	              }
	              if(anyToDelete){
	            
	                 AlertDialog.Builder alert1 = new AlertDialog.Builder(ManageVideo.this);
	                 alert1.setTitle(getResources().getString(R.string.Conform));
				     alert1.setMessage(getResources().getString(R.string.Are_u_sure_to_delete_video));
				
				     alert1.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
											
					 public void onClick(DialogInterface dialog, int which) {
								 
						 // Set on OK, before the task starts; the files are deleted off the main
						 // thread inside Delete_video.
						 restore_delete_update_list= true;
						new Delete_video().execute();
					  }
					});
					
				 alert1.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
						
					public void onClick(DialogInterface dialog, int which) {
						   
					  dialog.cancel();

					}
				  });
					 
					AlertDialog alertdialog1 = alert1.create();
				    alertdialog1.show();
				
	            }
	            else{
	                  Toast.makeText(ManageVideo.this,getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();
	             }
	        }   
	        
	            break;
	        case R.id.item_restore:
	 
	            boolean anyToRestore = false;
		        if(thumbnailvideosselection1 != null){
	       	
	                for(int i = 0;i<thumbnailvideosselection1.length;i++){  
	                    if(thumbnailvideosselection1[i] == true){
	                        anyToRestore = true;
	                    }	
	                }
	                if(anyToRestore){
	            
				        AlertDialog.Builder alert = new AlertDialog.Builder(ManageVideo.this);
					    alert.setTitle(getResources().getString(R.string.Conform));
					    alert.setMessage(getResources().getString(R.string.Are_u_sure_to_restore_video));
					
					    alert.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
											
					        public void onClick(DialogInterface dialog, int which) {
								 
						        // As with delete, the flag is set as soon as OK is tapped, here
						        // even before a directory has been chosen.
						        restore_delete_update_list= true;
						 
								boolean m_newFolderEnabled = false;
							    // Restore takes two steps: after OK, a directory chooser opens at
							    // the last chosen directory, and only picking one stores it in
							    // m_chosenDir and starts Restore_video, which reads that field.
							    DirectoryChooserDialog directoryChooserDialog =
							    new DirectoryChooserDialog(ManageVideo.this,
								new DirectoryChooserDialog.ChosenDirectoryListener()
								{
								    @Override
								    public void onChosenDir(String chosenDir)
									{
										m_chosenDir = chosenDir;
										
											new Restore_video().execute();
									}
								});
								directoryChooserDialog.setNewFolderEnabled(m_newFolderEnabled); 
								directoryChooserDialog.chooseDirectory(m_chosenDir);
							}
						});
					
					    alert.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
						
					        public void onClick(DialogInterface dialog, int which) {
						   
					            dialog.cancel();

					        }
				        });
					 
					    AlertDialog alertdialog = alert.create();
				        alertdialog.show();
				
	               }
	               else{
	                  Toast.makeText(ManageVideo.this, getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();
		           }
            }   
        break;
	  
	    }
	  // Handled items still fall through to the superclass, whose return value is used.
	  return super.onOptionsItemSelected(item);
	}

	/**
	 * Caches a row's views so recycled rows skip repeated lookups; id holds the position last
	 * bound.
	 */
	class ViewHolder{
		RelativeLayout rl;
		ImageView imageview1; 
		CheckBox checkbox;
		TextView tv_filename1,tv_dur1,tv_size1;
		int id;
	}   
	
	/**
	 * The row count is copied from videocount2 at construction; getItem and getItemId both return
	 * the position, and getView reads rows and the selection array at that same index.
	 */
	public class VideoAdapter2 extends BaseAdapter {

		private LayoutInflater mInflater;
		int new_manage_video_count;
		
		public VideoAdapter2() {
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			new_manage_video_count = videocount2;
				
		}

		public int getCount() {
			return new_manage_video_count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			try{
			ViewHolder holder;
			// Any exception while binding is caught and logged below, and convertView is returned
			// as it stands.
			FileInformation fileInformation1 = rows.get(position);
				if(convertView == null){
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.video_preview_without_checkbox, null);
					holder.rl = convertView.findViewById(R.id.RelativeLayout1);
					holder.imageview1 = convertView.findViewById(R.id.image_preview1);
					holder.checkbox = convertView.findViewById(R.id.checkBox_video);
					holder.tv_filename1 = convertView.findViewById(R.id.file_name1);
					holder.tv_dur1 = convertView.findViewById(R.id.duration1);
					holder.tv_size1 = convertView.findViewById(R.id.added_size1);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
					
				// The checkbox and the row layout both take the position as their view id; the
				// click handler reads it back from the row to know which entry to toggle.
				holder.checkbox.setId(position);
				holder.rl.setId(position);
				
				// The box ignores direct taps, so selection changes only through the row listener,
				// which keeps the array and the box in step.
				holder.checkbox.setClickable(false);
				final ViewHolder holder1 = holder;
				
				holder.rl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int id1 = v.getId();
						// findViewById on the checkbox matches the checkbox itself, because it
						// carries the same id as the row.
						CheckBox cb1 = holder1.checkbox.findViewById(id1);
						
						// Flips both the array entry and the visible box; e.g. tapping unselected
						// row 3 sets entry 3 to true and checks the box.
						if(thumbnailvideosselection1[id1]){
							cb1.setChecked(false);
							thumbnailvideosselection1[id1] = false;
						} else {
							cb1.setChecked(true);
							thumbnailvideosselection1[id1] = true;
						}
					}
				});
					
				System.out.println("fileInformation1.getVideo_path() : "+fileInformation1.getVideo_path());
				// Glide loads a frame from the video file itself, not from the stored thumb path,
				// and shows no_thumbnail on an error or a null model.
				Glide.with(ManageVideo.this).load(Uri.fromFile(new File(fileInformation1.getVideo_path()))).error(R.drawable.no_thumbnail).fallback(R.drawable.no_thumbnail).into(holder.imageview1);
				holder.tv_filename1.setText(fileInformation1.getTitle());
				holder.tv_dur1.setText("Duration: "+fileInformation1.getDuration());
				holder.tv_size1.setText("Size | Type: "+fileInformation1.getSize());
				
				
				// Rebinding from the array on every call keeps a recycled row from showing another
				// row's check state.
				holder.checkbox.setChecked(thumbnailvideosselection1[position]);
				holder.id = position;
							
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
			
	}
	
	  
	/**
	 * Runs on a background thread over the selection array and rows, deleting each selected video
	 * and, when one is set, its thumbnail.
	 */
	class Delete_video extends AsyncTask<Void,Void,Void>{
		
		private ArrayList<String> item_click= new ArrayList<String>();
	
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// progress1 is an activity field shared with Restore_video; it cannot be cancelled, so
			// the user waits for the background loop to finish.
			progress1 = new ProgressDialog(ManageVideo.this);
			progress1.setMessage(ManageVideo.this.getResources().getString(R.string.deleting_pic));
			progress1.setIndeterminate(true);
			progress1.setCancelable(false);
			progress1.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			       
				for(int k=0;k<thumbnailvideosselection1.length;k++)
				{
					System.out.println("checked position !" + k);
					
					if(thumbnailvideosselection1[k]==true)
					{
				    	item_click.add(rows.get(k).getVideo_path());
						File afile =new File(rows.get(k).getVideo_path());
						File fileth = rows.get(k).getThumb_path();
				    
					    afile.delete();
					    if(fileth != null) fileth.delete();	
					   }
		
				 }
	      
	        return null;
			
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Dismissal and finish happen only while the dialog is still showing; after a deletion
			// the activity closes instead of refreshing the list.
			if(progress1.isShowing()){
				progress1.dismiss();
			  
				videoAdapter2 = null;
				leftOnPurpose = 1;
				finish();
			}
			
		}
      
    }
  	
	/**
	 * Moves each selected video into m_chosenDir, first by renaming it and, when the rename fails
	 * (as it does across storage volumes), by copying the bytes and then deleting the source.
	 * failed records whether any copy threw; l and bfile hold per-file values.
	 */
	class Restore_video extends AsyncTask<Void,Void,Void>{
		
		
        private ArrayList<String> item_click= new ArrayList<String>();
		private ArrayList<String> restored_path = new ArrayList<String>();
		private String[] restored_path_array;
		long l;
		File bfile;
		boolean failed;
		
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// Keeps the display on while files are moved; onPostExecute clears the flag again.
			ManageVideo.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			progress1 = new ProgressDialog(ManageVideo.this);
			progress1.setMessage(ManageVideo.this.getResources().getString(R.string.restoring_video));
			progress1.setIndeterminate(true);
			progress1.setCancelable(false);
			progress1.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			for(int k=0;k<thumbnailvideosselection1.length;k++){
				   
				System.out.println("checked position !" + k);
			    if(thumbnailvideosselection1[k]==true){
				   item_click.add(rows.get(k).getVideo_path());
				   // A nanoTime is taken for each selected file and used only as a name prefix
				   // when the target name is already taken.
				   l = System.nanoTime();
				   File afile =new File(rows.get(k).getVideo_path());
				   File fileth = rows.get(k).getThumb_path();
				 		
					String video_file_name = afile.getName();				
				    bfile = new File(m_chosenDir+File.separator+video_file_name);
					boolean state = bfile.exists();
									
					// On a name clash, clip.mp4 becomes <nanoTime>_clip.mp4, e.g. 12345_clip.mp4;
					// the prefixed name is not checked again.
					if(state){
						bfile = new File(m_chosenDir+File.separator+l+"_"+video_file_name);
					}
					
					boolean b =  afile.renameTo(bfile);	
					
				
					// The copy fallback uses a 1024-byte buffer, and the source is deleted only
					// after the whole copy loop finishes without an exception.
					if(!b){
						
						try (InputStream inStream = new FileInputStream(afile);
						    OutputStream outStream = new FileOutputStream(bfile)) {
	
							byte[] buffer = new byte[1024];
							int length;
						    //copy the file content in bytes 
	
						    while ((length = inStream.read(buffer)) > 0){
	
				    	        outStream.write(buffer, 0, length);
	
						     }
	
							afile.delete();
							inStream.close();
							outStream.close();
							
					      }catch(Exception e){
							// On a copy error, the partial target is removed only while the source
							// still exists; failed is set, and continue skips the media scan and
							// the thumbnail deletion, so the thumbnail stays with the video that
							// was not restored.
							e.printStackTrace();
							if(afile.exists()) bfile.delete();
							failed = true;
							continue;
					      }
					}
					
					// Asks the media scanner to index the file at its new path, passing no MIME
					// type.
					new MyMediaScanner(getApplicationContext(), bfile, null);
					if(fileth != null) fileth.delete();
			       			   
				 }
	
			  }
			  return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(progress1.isShowing()){
				progress1.dismiss(); 
				// A single failed copy makes the whole toast report an error, even if other files
				// were restored; otherwise it shows the destination folder.
				Toast.makeText(ManageVideo.this,
				    failed ? getResources().getString(R.string.Error) : "Restored to: " + m_chosenDir, Toast.LENGTH_LONG).show();
			    ManageVideo.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    leftOnPurpose = 1;
				finish();
			}
			
		}
     
   }

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only while the activity is in the foreground; onPause removes
		// it again.
		if(shake_state){
			// add listener
			mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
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
	 * Makes two checks after stopping: if the screen is off, the home screen is launched; and
	 * unless leftOnPurpose was set, cleartasknew is stored as true in the finish preferences.
	 */
	protected void onStop() {
	    super.onStop();
	    	    
	    PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if(!isScreenOn){
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
        }
        if(leftOnPurpose==0){
	    SharedPreferences sp_finish = getSharedPreferences("finish",Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp_finish.edit();
	    editor.putBoolean("cleartasknew", true);
	    editor.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is set after super has already begun finishing, which is still before onStop
		// runs, so onStop sees it.
		leftOnPurpose = 1;
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is also caught here as a key event and sets the flag before finishing; every key,
		// back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			leftOnPurpose = 1;
			finish();
		}

		return false;
	}
	
	/**
	 * The last restore directory chosen, reused as the chooser's starting point on the next
	 * restore.
	 */
	String m_chosenDir = "";
	
	/**
	 * Inflates the ad layout into ad_layout and starts loading an ad request; onCreate calls it
	 * only when isIn_app is true.
	 */
	private void SetupAds(){
		
		RelativeLayout ad_layout =findViewById(R.id.ad_layout);
		View ad_view = LayoutInflater.from(this).inflate(R.layout.ad_layout, null);
		ad_layout.addView(ad_view);
		
		AdView mAdView = ad_view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
            .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);	
		
	}

}
