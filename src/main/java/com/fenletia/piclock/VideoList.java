/*
 * Lists the video files stored in one folder of a hidden storage tree and lets the user play them
 * or move on to import, manage, settings and intruder screens. The tree is the real one or a
 * decoy, depending on the fake flag. onCreate reads the folder name from the launching intent and
 * starts FileCompleteInformation. Its background step fills the static arrayList through
 * addingfiles, and its UI step builds a VideoAdapter1 sized by video_count. The "finish"
 * preferences hold an int "videolist" (0 while this screen is in front, 1 when leaving it for
 * another screen) and a boolean "cleartasknew", which onStop and onRestart read and write. When
 * shake detection is on, the accelerometer listener is active between onResume and onPause, and
 * onRestart reloads the list when static flags on Videos or ManageVideo report changed files.
 */
package com.fenletia.piclock;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenletia.piclock.ShakeEventListener.OnShakeListener;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class VideoList extends AppCompatActivity implements OnCheckedChangeListener,OnClickListener{
	ListView lv_video;
	ImageView iv;
	/**
	 * Public and static, so the adapter and the click handler both index this one list by row
	 * position; onCreate replaces it and onRestart clears and refills it.
	 */
	public static ArrayList<FileInformation>arrayList;
	TextView video_text1,video_text2,video_text3;
	/**
	 * folder_name comes from the "foldr" intent extra; fake_state equal to "true1" selects the
	 * decoy storage tree and the decoy settings screen.
	 */
	String folder_name,folder,fake_state;
	private VideoAdapter1 videoAdapter1;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	Boolean shake_state;
	int z1=0;
	File mainDirectory;
	Bitmap thumb;
	Button b3;
	CheckBox chb;
	Dialog dial;
	/**
	 * Flipped by onCheckedChanged and saved to the "help" preferences each time.
	 */
	Boolean helpChecked=false;
	YTD myapp;
	Toolbar toolbar;
	private InterstitialAd interstitialAds=null;
	/**
	 * Set by addingfiles to the number of entries loaded; it sizes the adapter, chooses the
	 * empty-state views and gates the manage menu item.
	 */
	int video_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		Utils.langInit(this);
		// The application object supplies the ad, shake, main directory and fake settings read
		// below.
		myapp=(YTD)getApplicationContext();
		if(myapp.isIn_app())
		{
			SetupAds();	
		}
		lv_video=findViewById(R.id.listView_video);
		video_text1=findViewById(R.id.textView1);
		video_text2=findViewById(R.id.textView5);
		video_text3=findViewById(R.id.textView2);
		iv=findViewById(R.id.imm);
		arrayList=new ArrayList<FileInformation>();
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Pic Lock");            
        toolbar.setSubtitle("All Videos"); 
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        mainDirectory=myapp.getMain_dir();
		shake_state=myapp.isShake_state();
		fake_state=myapp.getFake();
		// The sensor manager and listener exist only when shake is enabled; onResume and onPause
		// test the same shake_state before using them.
		if(shake_state)
		{
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	        mSensorListener = new ShakeEventListener();               
	        mSensorListener.setOnShakeListener(new OnShakeListener() {
	        public void onShake() {
	        	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory( Intent.CATEGORY_HOME );
				startActivity(homeIntent);
	        }
	        });
		}
		
		
		folder_name=getIntent().getStringExtra("foldr");
		SharedPreferences sp_finish=getSharedPreferences("finish",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp_finish.edit();
		// 0 marks this screen as being in front; onStop reads this value to decide whether to set
		// cleartasknew.
		editor.putInt("videolist", 0);
		editor.commit();
		try {
		        new FileCompleteInformation().execute();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		lv_video.setOnItemClickListener(new OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				try
				{	
					// The interstitial is only loaded here; onRestart shows it once the user comes
					// back and it has finished loading.
					if(myapp.isIn_app())
					{
						interstitialAds=new InterstitialAd(VideoList.this);
						interstitialAds.setAdUnitId("YOUR_AD_UNIT_ID");
						interstitialAds.loadAd(new AdRequest.Builder().build());
						
					}
				SharedPreferences sp_finish=getSharedPreferences("finish",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp_finish.edit();
				// 1 records that the user is leaving on purpose, so onStop skips its own
				// cleartasknew write.
				editor.putInt("videolist", 1);
				editor.putBoolean("cleartasknew", true);
				editor.commit();
				// The row position indexes arrayList in the same order the adapter shows it; the
				// file is shared through FileProvider with authority packageName + ".provider",
				// and the read-grant flag lets the external player open it.
				Uri intentUri = FileProvider.getUriForFile(VideoList.this, getPackageName() + ".provider", new File(arrayList.get(position).getVideo_path())); 
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(intentUri,"video/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			
		});
		
		// A long press on any row opens ManageVideo; returning true consumes the event so the
		// ordinary click does not also fire.
		lv_video.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(myapp.isIn_app())
				{
					interstitialAds=new InterstitialAd(VideoList.this);
					interstitialAds.setAdUnitId("YOUR_AD_UNIT_ID");
					interstitialAds.loadAd(new AdRequest.Builder().build());
				}
				SharedPreferences sp_finish=getSharedPreferences("finish",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp_finish.edit();
				Intent i1=new Intent(VideoList.this,ManageVideo.class);
				editor.putInt("videolist", 1);
				editor.commit();
				startActivity(i1);
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(shake_state)
		{
			// Registered at UI delay; onPause unregisters it so the accelerometer is not sampled
			// while the screen is hidden.
			mSensorManager.registerListener(mSensorListener, 
	          		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	          		SensorManager.SENSOR_DELAY_UI);
		}
		
	}
	@Override
	protected void onPause() {
		if(shake_state)
			mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences sp_finish=getSharedPreferences("finish",Context.MODE_PRIVATE);
		// Defaults to 2 when never written; only 0 (still in front, not leaving through one of
		// this screen's actions) sets cleartasknew to true. For example, after onCreate wrote 0
		// and the user pressed the device home key, f is 0.
		int f=sp_finish.getInt("videolist",2);
		PowerManager powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn=powerManager.isScreenOn();
		// If the screen is off when the activity stops, the home screen is brought up.
		if(!isScreenOn)
		{
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory( Intent.CATEGORY_HOME );
		startActivity(homeIntent);
		}
		if(f==0)
		{
		SharedPreferences.Editor editor=sp_finish.edit();
		editor.putBoolean("cleartasknew", true);
		editor.commit();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SharedPreferences sp_finish=getSharedPreferences("finish",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp_finish.edit();
		// Back counts as an intended exit, so videolist is 1 and cleartasknew is cleared.
		editor.putInt("videolist", 1);
		editor.putBoolean("cleartasknew", false);
		editor.commit();
		finish();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{

			// Writes the same preferences as onBackPressed and then finishes; every key, back or
			// not, returns false.
			SharedPreferences sp_finish=getSharedPreferences("finish",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp_finish.edit();
			editor.putInt("videolist", 1);
			editor.putBoolean("cleartasknew", false);
			editor.commit();
			finish();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.videolist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences sp_finish=getSharedPreferences("finish",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp_finish.edit();
			switch(item.getItemId())
			{
			case android.R.id.home:
				// The toolbar up arrow closes this screen after marking the exit as intended.
				editor.putInt("videolist", 1);
				editor.commit();
				finish();
			break;
			case R.id.item_video_import:
				if(myapp.isIn_app())
				{
					interstitialAds=new InterstitialAd(this);
					interstitialAds.setAdUnitId("YOUR_AD_UNIT_ID");
					interstitialAds.loadAd(new AdRequest.Builder().build());
				}
				editor.putInt("videolist", 1);
				editor.commit();
				Intent i=new Intent(VideoList.this,AddVideoFolder.class);
				// AddVideoFolder receives the same folder name under the same "foldr" key this
				// screen was started with.
				i.putExtra("foldr", folder_name);
				startActivity(i);
				break;
			case R.id.managevideo:
				// The manage screen only opens when at least one video was loaded.
				if(video_count!=0)
				{
					if(myapp.isIn_app())
					{
						interstitialAds=new InterstitialAd(this);
						interstitialAds.setAdUnitId("YOUR_AD_UNIT_ID");
						interstitialAds.loadAd(new AdRequest.Builder().build());
					}
					editor.putInt("videolist", 1);
					editor.commit();
					Intent i1=new Intent(VideoList.this,ManageVideo.class);
					startActivity(i1);
				}
				
			break;
			case R.id.settings:
				editor.putInt("videolist", 1);
				editor.commit();
				// "true1" routes to the decoy settings screen; any other value routes to
				// PicLockSettings, and each choice is the same on both sides of the API check.
				if(fake_state.equals("true1"))
				{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				{
					Intent i2=new Intent(this,PicLockSettingsFakeLowerApi.class);
					startActivity(i2);
				}
				else
				{
					Intent i2=new Intent(this,PicLockSettingsFakeLowerApi.class);
					startActivity(i2);
				}
				}
				else
				{
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
					{
						Intent i2=new Intent(this,PicLockSettings.class);
						startActivity(i2);
					}
					else
					{
						Intent i2=new Intent(this,PicLockSettings.class);
						startActivity(i2);
					}
				}
			break;
			case R.id.intrudor:
				CheckCamera cam=new CheckCamera();
				// A negative index means no front camera was found, so a toast explains the
				// feature instead of opening IntruderActivity.
				int j=cam.findFrontFacingCamera();
				if(j<0)
				{
					Toast.makeText(this, getResources().getString(R.string.intruder_feature), Toast.LENGTH_LONG).show();
				}
				else
				{
				editor.putInt("videolist", 1);
				editor.commit();
				
					Intent i3=new Intent(this,IntruderActivity.class);
					startActivity(i3);
				}
				break;
			}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(myapp.isIn_app())
		{
		// interstitialAds stays null until one of the list or menu actions has created it.
		if(interstitialAds!=null)
		{
		boolean b=interstitialAds.isLoaded();
		
		if (b)
		{
			interstitialAds.show();
			
		}
		}
		}
		SharedPreferences sp_finish=getSharedPreferences("finish",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp_finish.edit();
		// Back in front: videolist returns to 0 and cleartasknew is reset.
		editor.putInt("videolist", 0);
		editor.putBoolean("cleartasknew", false);
		editor.commit();
		// The static flags are cleared before reloading so the next restart does not reload again;
		// the adapter count is zeroed first so the list shows empty while the background load
		// runs.
		if(Videos.import_update_list||ManageVideo.restore_delete_update_list)
		{
			video_count=0;
			arrayList.clear();
			if(videoAdapter1!=null)
			{
				videoAdapter1.new_video_count=0;
				videoAdapter1.notifyDataSetChanged();
			}
			Videos.import_update_list=false;
			ManageVideo.restore_delete_update_list=false;
			new FileCompleteInformation().execute();
		}
		
	}
	private void SetupAds()
	{
		// The banner layout is inflated and added into ad_layout before its AdView is asked to
		// load.
		RelativeLayout ad_layout=findViewById(R.id.ad_layout);
		View ad_view=LayoutInflater.from(this).inflate(R.layout.ad_layout, null);
		ad_layout.addView(ad_view);
		AdView mAdView=ad_view.findViewById(R.id.adView);
		AdRequest adrequest=new AdRequest.Builder().build();
		mAdView.loadAd(adrequest);
	}
	/**
	 * Runs on the AsyncTask worker thread and appends one FileInformation per file in the folder
	 * to arrayList, then sets video_count.
	 */
	@SuppressLint("NewApi") private void addingfiles() {
		File dir,dirthumb;
		if(!fake_state.equals("true1"))
		{
	     // For example, with folder "Trip" the videos live under
	     // mainDirectory/.SafeBox1/Videos/Trip and the thumbnails under
	     // mainDirectory/.SafeBox1/Videosthumb/Trip.
	     dir = new File(mainDirectory + "/.SafeBox1/Videos"+File.separator+folder_name);
		 if(!dir.exists()){
		 dir.mkdirs();
		 }
		 dirthumb = new File(mainDirectory + "/.SafeBox1/Videosthumb"+File.separator+folder_name);
		 if(!dir.exists()){
		 dir.mkdirs();
		 }
		}
		else
		{
			dir = new File(mainDirectory + "/.SafeBoxfake/Videos"+File.separator+folder_name);
			 if(!dir.exists()){
			 dir.mkdirs();
			 }
			 dirthumb = new File(mainDirectory + "/.SafeBoxfake/Videosthumb"+File.separator+folder_name);
			 if(!dir.exists()){
			 dir.mkdirs();
			 }
		}
		File[] files = dir.listFiles();
		
		if(files.length!=0)
		{
		System.out.println("File length is>>>>>>>>>>>>>>>> "+files.length);
		 for (int i=0; i<files.length; i++)
		 {
			String path=files[i].getPath();
			// A thumbnail is expected as the video's file name plus ".jpg"; File.length returns 0
			// for a missing file, and thumb_path becomes null in that case.
			File thumb_path=new File(dirthumb +File.separator+ files[i].getName() +".jpg");
			boolean state=thumb_path.exists();
			long l=thumb_path.length();
			if(!state)
				thumb_path=null;
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			// Duration stays "unknown" when the retriever fails; extractMetadata can also return
			// null, and both cases are handled below.
			String duration="unknown";
			try {
				metaRetriever.setDataSource(path);
				duration = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			} catch (Exception e) {

			} finally {
				try { metaRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
			}
			String title = files[i].getName();
			double fileSize = files[i].length();
			String size = "";
			String s[];
			String durr;
			
			if (duration != null && !duration.equalsIgnoreCase("unknown")) {
				long dur = Long.parseLong(duration);

				// The duration is in milliseconds: 125000 gives minutes 2 and seconds "05", shown
				// as "2:05"; minutes are not wrapped into hours.
				String seconds = String.format("%02d", (dur % 60000) / 1000);
				Log.v("seconds", seconds);
				String minutes = String.valueOf(dur / 60000);
				durr = minutes + ":" + seconds;
			} else {
				durr = "unknown";
			}

			// Bytes are scaled by 1024 and truncated at the decimal point: 3,500,000 bytes becomes
			// 3417.97 KB, then 3.34, giving "3MB"; the GB branch divides once more after the MB
			// step.
			fileSize = fileSize / 1024;

			if (fileSize > 1024) {
				fileSize /= 1024;
				if (fileSize > 1024) {
					String[] s1 = String.valueOf(fileSize / 1024).split("\\.");
					size += s1[0] + "GB";
				} else {
					String[] s1 = String.valueOf(fileSize).split("\\.");
					size += s1[0] + "MB";
				}
			} else {
				s = String.valueOf(fileSize).split("\\.");
				size += s[0] + "KB";
			}

			String type;

			// The type is the text after the last dot, so "clip.mp4" gives "mp4" and a name with
			// no dot gives the whole name.
			if (title.equalsIgnoreCase("-1"))
				type = "Unknown";
			else {
				String[] s1 = title.split("\\.");
				type = s1[s1.length - 1];
			}


			FileInformation fileInformation1=new FileInformation();
			fileInformation1.setTitle(title);
			fileInformation1.setDuration(durr);
			fileInformation1.setSize(size+" | "+type);
			fileInformation1.setThumb_path(thumb_path);
			fileInformation1.setLength(l);
			fileInformation1.setVideo_path(path);
			arrayList.add(fileInformation1);
		 }
		}
		 // Counts everything in arrayList after the loop; it is 0 when the folder is empty.
		 video_count=arrayList.size();
			System.out.println("no. of images : "+video_count);
	}
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	// The stored value toggles on each call whatever isChecked says.
	if(!helpChecked)
	{
		helpChecked=true;
		SharedPreferences pre=getSharedPreferences("help",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pre.edit();
		editor.putBoolean("key", helpChecked);
		editor.commit();
	}
	else
	{
		helpChecked=false;
		SharedPreferences pre=getSharedPreferences("help",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pre.edit();
		editor.putBoolean("key", helpChecked);
		editor.commit();
	}
}
/**
 * Caches one row's views so recycled rows skip repeated findViewById lookups; attached to the row
 * as its tag.
 */
class ViewHolder{
	ImageView imageview1;
	TextView tv_dur1,tv_size1;
	TextView tv_filename1;
	CheckBox cb;
	int id;
}
@Override
public void onClick(View v) {
	dial.dismiss();
	
}	
/**
 * The row count is fixed when the adapter is built, not read from arrayList; onRestart sets
 * new_video_count to 0 before a reload.
 */
public class VideoAdapter1 extends BaseAdapter{
	LayoutInflater mInflater;
	int new_video_count;
	
	public VideoAdapter1(int count)
	{
		new_video_count=count;
		mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return new_video_count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the FileInformation.
		return position;
		
	}

	@Override
	public long getItemId(int position) {
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// A row is only bound when its position is inside arrayList, which keeps the get from
			// going out of range after the list is cleared.
			if(arrayList.size()!=0&&arrayList.size()>position)
			{
				FileInformation fileInformation1=arrayList.get(position);
				ViewHolder holder;
				if(convertView==null)
				{
					holder=new ViewHolder();
					convertView=mInflater.inflate(R.layout.video_preview_without_checkbox,null);
					holder.imageview1=convertView.findViewById(R.id.image_preview1);
					holder.tv_filename1=convertView.findViewById(R.id.file_name1);
					holder.tv_dur1=convertView.findViewById(R.id.duration1);
					holder.cb=convertView.findViewById(R.id.checkBox_video);
					holder.tv_size1=convertView.findViewById(R.id.added_size1);
					convertView.setTag(holder);
				}
				else
				{
					holder=(ViewHolder)convertView.getTag();
				}
				// Glide takes the preview from the video file itself and shows no_thumbnail while
				// loading, on error or for a null source.
				Glide.with(VideoList.this).load(Uri.fromFile(new File(fileInformation1.getVideo_path())))
				.error(R.drawable.no_thumbnail)
                .placeholder(R.drawable.no_thumbnail)
                .fallback(R.drawable.no_thumbnail).into(holder.imageview1);
				holder.tv_filename1.setText(fileInformation1.getTitle());
				holder.tv_dur1.setText("Duration: "+fileInformation1.getDuration());
				holder.tv_size1.setText("Size | Type: "+fileInformation1.getSize());
				// This row layout has a checkbox, but this list keeps it hidden.
				holder.cb.setVisibility(View.INVISIBLE);
				holder.id=position;
				
			}
			return convertView;
	}
}
/**
 * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground runs
 * addingfiles, and onPostExecute closes the dialog and installs the adapter.
 */
private class FileCompleteInformation extends AsyncTask<String, Void, String>{
	private ProgressDialog mDialog=null;

	@Override
	protected String doInBackground(String... params) {
		try
		{
			addingfiles();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The result string is not used by onPostExecute.
		return null;
	}
	@Override
	protected void onPreExecute() {
		try
		{
		mDialog=new ProgressDialog(VideoList.this);
		String mString = getResources().getString(R.string.Loading);
		mDialog.setMessage(mString);
		mDialog.setCancelable(false);		
		mDialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onPostExecute(String result) {
		try
		{
		mDialog.cancel();
		// With no videos the empty-state image and two texts are shown and the list header text is
		// hidden; otherwise the reverse.
		if(video_count==0)
		{
			iv.setVisibility(View.VISIBLE);
			video_text1.setVisibility(View.VISIBLE);
			video_text2.setVisibility(View.VISIBLE);
			video_text3.setVisibility(View.INVISIBLE);
		}
		else
		{
			video_text1.setVisibility(View.INVISIBLE);
			video_text2.setVisibility(View.INVISIBLE);
			video_text3.setVisibility(View.VISIBLE);
			iv.setVisibility(View.INVISIBLE);
		}
		// A new adapter is built on every load, using the count addingfiles just set.
		videoAdapter1=new VideoAdapter1(video_count);
		lv_video.setAdapter(videoAdapter1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
}
