/*
 * Shows the pictures whose paths arrive in the launching intent as a grid of selectable thumbnails
 * and lets the user delete, restore or move the selected ones. A boolean array indexed like the
 * path list holds the selection; the adapter toggles it on taps, and the menu handler and both
 * background tasks read it. Restore first opens a directory picker, and its result in
 * onActivityResult starts the copy task. Every exit the activity starts itself sets leftOnPurpose
 * to 1 before finishing, so onStop can tell those exits from being stopped any other way.
 */
package com.fenletia.piclock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.fenletia.utilities.FileBrowserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ManagePic extends AppCompatActivity {

	private GridView imagegrid;
	/**
	 * Selection flags, one per entry in image_path, sized once in onCreate; true means the
	 * thumbnail at that index is checked.
	 */
	private boolean[] thumbnailsselection1;
	int count;
	ArrayList<String> image_path;
	private ImageAdapter1 imageAdapter1;
	int id, state = 0, pos;
	/**
	 * Static so the next screen can read the chosen paths after this activity finishes; entries
	 * are only ever added here.
	 */
	public static ArrayList<String> item_click_move = new ArrayList<String>();
	public static final int REQUEST_PICK_DIRECTORY = 112;
	String folder_name;
	Toolbar toolbar;
	String m_chosenDir = "";
	/**
	 * Stays 0 until the activity finishes itself; onStop reads it to decide whether to record the
	 * "cleartasknew" preference.
	 */
	int leftOnPurpose=0;
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	boolean shake_state;
	YTD myapp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		setContentView(R.layout.activity_manage_pic);
		Utils.langInit(this);
		myapp=(YTD)getApplicationContext();
		// Banner ads are added only when the application object reports isIn_app.
		if(myapp.isIn_app())
		{
			SetupAds();
		}
		
		imagegrid = findViewById(R.id.gridView_my_pic1);
		toolbar=findViewById(R.id.toolbar);
		String title=getResources().getString(R.string.pic_lock);
		toolbar.setTitle(title);
		String subTitle=getResources().getString(R.string.hide_photos_videos);
		toolbar.setSubtitle(subTitle);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		image_path = getIntent().getStringArrayListExtra("pic_path");
		folder_name = getIntent().getStringExtra("foldr_name");
		shake_state=myapp.isShake_state();
		// The shake listener is built only when shake is enabled at creation, and onResume and
		// onPause check the same flag before touching the sensor manager.
		if (shake_state) {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSensorListener = new ShakeEventListener();
			mSensorListener
					.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

						public void onShake() {
							
							// Shaking the device sends the user to the home screen
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startActivity(startMain);
						}
					});
		}
		// The grid size is fixed here from the intent's path list; the adapter and selection array
		// are never resized afterwards.
		count = image_path.size();
		thumbnailsselection1 = new boolean[count];
		imageAdapter1 = new ImageAdapter1(count);
		imagegrid.setAdapter(imageAdapter1);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shake_state) {
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}
		}
	@Override
	protected void onPause() {
		if (shake_state) {
		mSensorManager.unregisterListener(mSensorListener);
		}
		super.onPause();
		}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.mainpic, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean anyToRestore = false;
		boolean anyToDelete = false;
		boolean anyToMove = false;
		// Delete, restore and move each scan the selection for at least one checked item and show
		// the select_one toast when there is none; after the switch, every item also goes to the
		// superclass handler.
		switch (item.getItemId()) {
		case android.R.id.home:
			leftOnPurpose=1;
			finish();
			break;
		case R.id.item_delete:
			if (thumbnailsselection1 != null) {
				for (int i = 0; i < thumbnailsselection1.length; i++) {
					if (thumbnailsselection1[i]) {
						anyToDelete = true;
						
					}
				}
				
				if (anyToDelete == true) {
					
					AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
					alert1.setTitle(getResources().getString(R.string.Conform));
					alert1.setMessage(getResources().getString(R.string.Are_u_sure_to_delete_pic));
					alert1.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
					{
								@Override
											public void onClick(DialogInterface dialog,
									int which) {
												try {
													// Deletion runs on a background task, which finishes
													// this activity when it is done.
													new Delete_pic().execute();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
					alert1.setNegativeButton(getResources().getString(R.string.Cancel),new DialogInterface.OnClickListener() 
										{
												@Override
													public void onClick(DialogInterface dialog,
													int which) 
												{
													dialog.cancel();
												}
										});
					AlertDialog alertdialog1 = alert1.create();
					alertdialog1.show();
				}
				else
				{
					Toast.makeText(ManagePic.this,getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();		
				}
			}
			break;
		case R.id.item_restore:
			if (thumbnailsselection1 != null) {
				for (int i = 0; i < thumbnailsselection1.length; i++) {
					if (thumbnailsselection1[i]) {
						anyToRestore = true;
					}
				}
				if (anyToRestore) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getResources().getString(R.string.Conform));
					alert.setMessage(getResources().getString(R.string.Are_u_sure_to_restore_pic));
					alert.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
					{
								public void onClick(DialogInterface dialog,int which) 
								{
									// Restoring needs a target directory first: the picker's
									// answer comes back through onActivityResult with
									// REQUEST_PICK_DIRECTORY, which then starts Restore_pic.
									Intent fileExploreIntent = new Intent(ManagePic.this,FileBrowserActivity.class);
									fileExploreIntent.setAction("com.appfry.socialvideos.activity.SELECT_DIRECTORY_ACTION");
									fileExploreIntent.putExtra("com.appfry.socialvideos.activity.directoryPath",
													Environment.getExternalStorageDirectory().getAbsolutePath());
									startActivityForResult(fileExploreIntent,REQUEST_PICK_DIRECTORY);
								}
							});
					alert.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() 
										{
												@Override
												public void onClick(DialogInterface dialog,int which) 
												{
													dialog.cancel();
												}
										});

						AlertDialog alertdialog = alert.create();
						alertdialog.show();
				} 
				else 
				{
					Toast.makeText(ManagePic.this,getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.item_move:
			if (thumbnailsselection1 != null) {
				for (int i = 0; i < thumbnailsselection1.length; i++) {
					if (thumbnailsselection1[i]) {
						anyToMove = true;
					}
				}
				if (anyToMove) {
					// Collects the checked paths in grid order, so with flags [true,false,true]
					// the list receives image_path entries 0 and 2.
					for (int k = 0; k < thumbnailsselection1.length; k++) {
						System.out.println("checked position !" + k);
						if (thumbnailsselection1[k])
							item_click_move.add(image_path.get(k));
					}
					Intent i = new Intent(ManagePic.this, ImageMove.class);
					i.putExtra("foldr_name", folder_name);
					leftOnPurpose=1;
					// finish() is called before startActivity, so this screen is already closing
					// when ImageMove opens with the folder name.
					finish();
					startActivity(i);
				} 
				else
				{
					Toast.makeText(ManagePic.this,getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serves one cell per path, with the position itself as item and id, since cells look up their
	 * data by index in image_path and thumbnailsselection1.
	 */
	public class ImageAdapter1 extends BaseAdapter {
		int count;
	

		public ImageAdapter1(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,ViewGroup parent) 
		{
			pos = position;
			ViewHolder holder;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				// A new cell is inflated only when there is no recycled view; otherwise the holder
				// stored in the tag is reused.
				convertView= mInflater1.inflate(R.layout.picrow1, null);
				holder.imageview = convertView.findViewById(R.id.thumbImage);
				holder.checkbox = convertView.findViewById(R.id.itemCheckBox);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is stored as the view id so the click listener can read the index back
			// from v.getId() when a recycled view is reused for another row.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			// The checkbox ignores touches, so the only way to change the selection is a tap on
			// the image, which keeps the checkbox and the array in step.
			holder.checkbox.setClickable(false);
			final ViewHolder holder1 = holder;
			// Tapping a thumbnail toggles its selection
			holder.imageview.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					int id = v.getId();
					CheckBox cb1 = holder1.checkbox.findViewById(id);
					// Flips both the flag and the visible checkbox; for example, tapping cell 4
					// while thumbnailsselection1[4] is false checks it and stores true.
					if (thumbnailsselection1[id]) 
					{
						cb1.setChecked(false);
						thumbnailsselection1[id] = false;
					} 
					else 
					{
						cb1.setChecked(true);
						thumbnailsselection1[id] = true;
					}
				}
			});
			try 
			{
				System.out.println(image_path.size()+"=="+position);
				Glide.with(ManagePic.this).load(Uri.fromFile(new File(image_path.get(position)))).into(holder.imageview);
				// A recycled view may still show an earlier row's state, so the checkbox is always
				// reset from the array for this position.
				holder.checkbox.setChecked(thumbnailsselection1[position]);
				holder.id = position;
			} 
			catch (Exception e)
			{e.printStackTrace();}
			return convertView;
		}

		private LayoutInflater mInflater1;

		{
			mInflater1 = (LayoutInflater) ManagePic.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	class Delete_pic extends AsyncTask<Void, Void, Void> {

		private ArrayList<String> item_click = new ArrayList<String>();
		ProgressDialog progress;
		
		protected void onPreExecute() {
			super.onPreExecute();
		    // The dialog cannot be cancelled, so the user stays on this screen until the task
		    // ends.
		    progress = new ProgressDialog(ManagePic.this);
			progress.setMessage(getResources().getString(R.string.deleting_pic));
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			int j;
			// Iterates the selection array, and the size check below skips any index image_path
			// lacks; a file is deleted only when its flag is true.
			int total = thumbnailsselection1.length;
			System.out.println("thumbnail Size" + total);
			for (j = 0; j < total; j++) {
				if (thumbnailsselection1[j])
				{
					if (j < image_path.size()) {
						item_click.add(image_path.get(j));
						File afile = new File(image_path.get(j));
						afile.delete();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The activity finishes only when the progress dialog is still showing at the end of
			// the task.
			if (progress.isShowing()) {
				progress.dismiss();
				leftOnPurpose=1;
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result that is not RESULT_OK, including a cancelled picker, shows the
		// file_browser_error toast, and no restore starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) 
			{
			case (REQUEST_PICK_DIRECTORY): {
				String newDir = data
						.getStringExtra("com.appfry.socialvideos.activity.directoryPathRet");
				// Restore_pic builds its target paths from this field, so it must be set before
				// the task starts.
				m_chosenDir = newDir;
				System.out.println("Choosed Directory : " + m_chosenDir);
				new Restore_pic().execute();
				break;
			}
			default:
				break;
			}
		}
		else
		{
			String no_result=getResources().getString(R.string.file_browser_error);
			Toast.makeText(this,no_result,Toast.LENGTH_LONG).show();
		}

	}

	class Restore_pic extends AsyncTask<Void, Void, Void> 
	{
		private ArrayList<String> item_click = new ArrayList<String>();
		private ArrayList<String> restored_path = new ArrayList<String>();
		private String[] restored_path_array;
		ProgressDialog progress1;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The screen is kept on while files are moved, and the flag is cleared again in
			// onPostExecute.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progress1 = new ProgressDialog(ManagePic.this);
			progress1.setMessage(getResources().getString(R.string.restoring_pic));
			progress1.setIndeterminate(true);
			progress1.setCancelable(false);
			progress1.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			int k;
			for (k = 0; k < thumbnailsselection1.length; k++)
			{
				if (thumbnailsselection1[k])
				{
					item_click.add(image_path.get(k));
					long currentTime = System.currentTimeMillis();
					try
					{
						File afile = new File(image_path.get(k));
						// The new name joins the current time, the index and a fixed suffix as
						// strings; for example, time 1700 and k 3 give "17003" followed by the
						// suffix in the chosen directory.
						File bfile = new File(m_chosenDir + File.separator + currentTime + k+ "hjhj.jpg");

						// Fall back to copy and delete when the rename fails
						boolean state = afile.renameTo(bfile);
						// When renameTo returns false, the file is copied in 1024-byte chunks and
						// the source is deleted after both streams close.
						if (!state)
						{
							try (InputStream inStream = new FileInputStream(afile);
								 OutputStream outStream = new FileOutputStream(bfile))
							{
								byte[] buffer = new byte[1024];

								int length;
								while ((length = inStream.read(buffer)) > 0)
								{
									outStream.write(buffer, 0, length);
								}
								inStream.close();
								outStream.close();
							}
							afile.delete();
						}
						// Reached only when no exception was thrown, so restored_path lists just
						// the files that were written.
						restored_path.add(bfile.toString());
					}
					catch (Exception e)
					{
						System.out.println(e);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			restored_path_array = new String[restored_path.size()];
			for (int i = 0; i < restored_path.size(); i++) {
				restored_path_array[i] = restored_path.get(i);

			}
			if (progress1.isShowing())
			{
				progress1.dismiss();
				// Hands the new paths to the media scanner so the restored pictures can appear in
				// other gallery apps; both callbacks are null, so nothing waits for the scan to
				// finish.
				MediaScannerConnection.scanFile(ManagePic.this,restored_path_array, null, null);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Fewer restored paths than checked pictures means a copy failed.
				if (restored_path.size() < item_click.size())
					Toast.makeText(ManagePic.this, getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
				restored_path = null;
				restored_path_array = null;
				leftOnPurpose=1;
				finish();
						}

		}

	}
	private void SetupAds()
	{
		   // Builds a smart banner and adds it to the ad_layout container in the activity's
		   // layout.
		   AdView adView = new AdView(this);
		    adView.setAdSize(AdSize.SMART_BANNER);
		    adView.setAdUnitId("YOUR_AD_UNIT_ID");
		    AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			RelativeLayout rlv=findViewById(R.id.ad_layout);
			rlv.addView(adView);
	}

	/**
	 * Caches a cell's views in its tag so getView can skip findViewById on recycled cells.
	 */
	class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;
		int id;
	}
	@Override
	protected void onStop() {
		
		super.onStop();
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// If the screen is off when the activity stops, the home screen is launched on top of it.
		boolean isScreenOn = powerManager.isScreenOn();
		if(!isScreenOn)
		{
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);
		}
		// Writes "cleartasknew" = true to the "finish" preferences when the stop did not come from
		// one of this activity's own exits.
		if(leftOnPurpose==0)
		{
            SharedPreferences sp_finish =getSharedPreferences("finish", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_finish.edit();
			editor.putBoolean("cleartasknew", true);
			editor.commit();
		}	
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Marks the exit as self-initiated so onStop skips the preference write.
		leftOnPurpose=1;
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	
	        leftOnPurpose=1;
			finish();
	    	
	    }
	    // The back key also sets leftOnPurpose and finishes; for every key the method returns false,
	    // reporting the event as not consumed.
	    return false;
	}
}
