/*
 * Lists every video in the device's external media store as folders grouped by bucket name, and
 * opens the Videos screen for the folder the user taps. onCreate starts DataLoader, which shows a
 * blocking progress dialog, runs Additemtocursor on a background thread to fill the static
 * albumList, then binds CustomAdapter on the UI thread. The leftOnPurpose flag records whether the screen is
 * being left through its own navigation (1) or some other way (0). onStop writes a "cleartasknew"
 * flag only in the second case. When the app-level shake setting is on, a shake sends the user to
 * the home screen.
 */
package com.fenletia.piclock;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AddVideoFolder extends AppCompatActivity {

	Toolbar toolbar;
	String duration;
	String folder_name;
	String name_only;
	String format;
	int id;
	int count;
	public static boolean import_update_list = false;
	int video_import_state = 0;
	private ListView videolist;
	private CustomAdapter videoAdapter;
	/**
	 * One entry per distinct bucket name, in the order the query first meets each bucket; each
	 * entry's parallel lists hold one element per video, all in the same order.
	 */
	public static ArrayList<VideoAlbumClass> albumList;
	public static int video_current_pos;
	private String video_Path;
	YTD myapp;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	boolean shake_state;
	/**
	 * Set to 1 by back, home-up and row clicks just before finishing, and reset to 0 in onRestart;
	 * onStop reads it to tell its own exits from any other.
	 */
	int leftOnPurpose = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpicfolder);

		Utils.langInit(AddVideoFolder.this);

		myapp = (YTD) getApplicationContext();
		// The ad view is inflated and loaded only when the application reports isIn_app() as true.
		if (myapp.isIn_app()) {
			SetupAds();
		}
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Pic Lock");
		toolbar.setSubtitle("Select Folders");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Passed on unchanged as the "fol" extra when a folder row is tapped.
		folder_name = getIntent().getStringExtra("foldr");

		// Rebuilt empty on every create so the loader appends into a fresh list and never merges
		// with groups from an earlier instance.
		albumList = new ArrayList<VideoAlbumClass>();

		videolist = findViewById(R.id.Folder_list);

		new DataLoader().execute();

		// Read once here; onResume and onPause test the same field, so mSensorManager is always
		// set whenever they touch it.
		shake_state = myapp.isShake_state();
		if (shake_state) {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSensorListener = new ShakeEventListener();
			mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
				public void onShake() {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			});
		}

		videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {

				// Must be set before finish so the coming onStop skips the "cleartasknew" write.
				leftOnPurpose = 1;

				Intent i = new Intent(AddVideoFolder.this, Videos.class);
				// The row position is an index into albumList; tapping the third folder sends 2.
				i.putExtra("pos", position);
				i.putExtra("fol", folder_name);
				// Finishing first removes this screen from the back stack, so leaving Videos does
				// not come back here.
				finish();
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shake_state) {
			// The listener only receives accelerometer events between onResume and onPause.
			mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			leftOnPurpose = 1;
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// If the screen is already off when the activity stops, the home screen is brought to the
		// front.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if (!isScreenOn) {

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		// Only stops that none of this screen's own exits marked (leftOnPurpose still 0) record the flag, in
		// the "finish" preferences file.
		if (leftOnPurpose == 0) {
			SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_finish.edit();
			editor.putBoolean("cleartasknew", true);
			editor.commit();
		}
	}

	@Override
	public void onBackPressed() {

		// The base call already finishes the activity; leftOnPurpose is still set before onStop runs, because
		// onStop comes later in the lifecycle.
		super.onBackPressed();
		leftOnPurpose = 1;
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back after a stop makes the next stop count as leaving by other means again.
		leftOnPurpose = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets leftOnPurpose and finishes here; false is returned for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leftOnPurpose = 1;
			finish();
		}
		return false;
	}

	/**
	 * Reads the static albumList directly, so the row count follows whatever that list holds when
	 * the list view asks.
	 */
	public class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public CustomAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return albumList.size();
		}

		public Object getItem(int position) {
			return albumList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses inflated rows through a ViewHolder in the tag, then fills in name, video count
		 * and cover image from the album at that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoAlbumClass p_album;
			ViewHolder holder;
			try {
				p_album = albumList.get(position);

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_row1, null);
					holder = new ViewHolder();
					holder.imageView = convertView.findViewById(R.id.folder_image);
					holder.textView = convertView.findViewById(R.id.folder_name);
					holder.p_count = convertView.findViewById(R.id.folder_image_count);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				String name = p_album.getAlbumName();
				if (name != null && !name.equals("")) {
					holder.textView.setText(name);
				}
				// A blank album name shows "XYZ", overriding the text set just above.
				if (name == null || name.equals("")) {
					holder.textView.setText("XYZ");
				}

				ArrayList<String> video_list = p_album.getVideopathList();

				// The first video's thumbnail is the cover; a null thumbnail falls back to
				// no_thumbnail below.
				Bitmap bm = p_album.getVideo_bitmap_list().get(0);

				int co = video_list.size();
				String countStr = String.valueOf(co);
				// Counts above 1 use the plural string: 3 videos gives "3 " plus
				// R.string.videos, and 1 gives "1 " plus R.string.video.
				if (co > 1) {
					holder.p_count.setText(countStr + " " + getResources().getString(R.string.videos));
				} else {
					holder.p_count.setText(countStr + " " + getResources().getString(R.string.video));
				}

				if (bm != null) {
					holder.imageView.setImageBitmap(bm);
				} else {
					holder.imageView.setImageResource(R.drawable.no_thumbnail);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	static class ViewHolder {

		ImageView imageView;
		TextView textView, p_count;

	}

	private class DataLoader extends AsyncTask<String, Void, String> {
		private ProgressDialog mDialog;

		/**
		 * The arguments are ignored and the result is always null; onPostExecute only needs
		 * albumList to be filled.
		 */
		protected String doInBackground(String... fileURL) {

			try {
				Additemtocursor();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPreExecute() {

			try {
				mDialog = new ProgressDialog(AddVideoFolder.this);
				mDialog.setMessage(getResources().getString(R.string.Loading));
				// The dialog cannot be dismissed, so the list stays hidden until loading ends.
				mDialog.setCancelable(false);
				mDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPostExecute(String result) {

			try {

				// The adapter is created only here, on the UI thread, after the background scan
				// has finished filling albumList.
				mDialog.cancel();

				videoAdapter = new CustomAdapter(AddVideoFolder.this);
				videolist.setAdapter(videoAdapter);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void SetupAds() {

		// Inflates the ad layout into the ad_layout container and loads a default ad request into
		// it.
		RelativeLayout ad_layout = findViewById(R.id.ad_layout);
		View ad_view = LayoutInflater.from(AddVideoFolder.this).inflate(R.layout.ad_layout, null);
		ad_layout.addView(ad_view);
		AdView mAdView = ad_view.findViewById(R.id.adView);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest1);

	}

	// Queries all videos on external storage and groups them into albums by bucket name.
	public void Additemtocursor() {
		// The list that this screen's onCreate made; a loader still scanning for an earlier
		// instance (as after a rotation) keeps filling its own list, not the new one.
		ArrayList<VideoAlbumClass> albumList = AddVideoFolder.albumList;
		try {

			String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN,
					MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DURATION };
			final Uri allvideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			Log.i("URI", allvideosuri.toString());
			// No selection and an empty sort order, so every video row comes back in the
			// provider's default order.
			Cursor cur = managedQuery(allvideosuri, projection, null, null, "");
			Log.i("ListingImages", " query count=" + cur.getCount());

			try {
				// An empty result leaves albumList empty, and the list then shows no rows.
				if (cur.moveToFirst()) {
					VideoAlbumClass album = null;
					String bucket;
					int id;
					Bitmap video_thumbnails;
					// These locals are reassigned for each row: new lists for a new bucket, or the
					// album's own lists for a known one, so every append lands in the right album.
					ArrayList<String> imgpath = new ArrayList<String>();
					ArrayList<Bitmap> imgbitmap = new ArrayList<Bitmap>();
					ArrayList<String> imgdes = new ArrayList<String>();
					ArrayList<String> img_size = new ArrayList<String>();
					ArrayList<String> imgdur = new ArrayList<String>();
					ArrayList<String> img_name_only = new ArrayList<String>();
					ArrayList<Integer> imgid = new ArrayList<Integer>();

					int bucketColumn = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
					int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
					int columnid = cur.getColumnIndex(MediaStore.Video.Media._ID);
					// These throw if a column is missing; the outer catch logs it, and albumList
					// stays empty because the loop has not started.
					int columnname = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
					int columndur = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
					int columnsize = cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
					do {
						String picPath1;
						boolean status = false;
						bucket = cur.getString(bucketColumn);
						id = cur.getInt(columnid);

						String com_filename = cur.getString(columnname);

						// A display name of "-1" gives "Unknown" for both the format and the bare
						// name.
						if (com_filename.equals("-1")) {
							format = "Unknown";
							name_only = "Unknown";
						} else {
							// Split on dots: "clip.final.mp4" gives format "mp4" and name_only
							// "clip"; a name with no dot gives the whole name for both.
							String arr[] = com_filename.split("\\.");
							format = arr[arr.length - 1];

							name_only = arr[0];
						}

						String dur1 = TimeUtils.toFormattedTime(cur.getInt(columndur));

						// Bytes are divided by 1024 per unit step and the fraction is cut off at
						// the dot: 5,242,880 bytes is 5120 KB, which is over 1024, so 5.0 MB
						// becomes "5MB". 1536 bytes is 1.5 KB, which becomes "1KB". The format is
						// then appended, as in "5MB | mp4".
						double kilobytes = (cur.getDouble(columnsize) / 1024);

						String size = "";
						if (kilobytes > 1024) {
							double megabytes = kilobytes / 1024;
							if (megabytes > 1024) {
								double gigabytes = megabytes / 1024;
								String[] amt1 = String.valueOf(gigabytes).split("\\.");
								size = size + amt1[0] + "GB";
							} else {

								String[] amt1 = String.valueOf(megabytes).split("\\.");

								size = size + amt1[0] + "MB";
							}
						} else {
							String[] amt1 = String.valueOf(kilobytes).split("\\.");
							size = size + amt1[0] + "KB";
						}
						size = size + " | " + format;

						// A micro thumbnail is fetched for each video on the background thread;
						// the result may be null and is stored as is.
						video_thumbnails = MediaStore.Video.Thumbnails.getThumbnail(
								getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND,
								null);

						picPath1 = cur.getString(dataColumn);

						// Linear search for an album whose name equals this row's bucket; the
						// first match is reused.
						for (int i = 0; i < albumList.size(); i++) {
							VideoAlbumClass existing = albumList.get(i);

							if (java.util.Objects.equals(existing.getAlbumName(), bucket)) {
								status = true;
								album = albumList.get(i);
								break;
							}

						}
						// A new bucket gets its own fresh lists, so no two albums share a list.
						if (!status) {
							album = new VideoAlbumClass();
							album.setAlbumName(bucket);
							imgpath = new ArrayList<String>();
							imgbitmap = new ArrayList<Bitmap>();
							imgdes = new ArrayList<String>();
							img_size = new ArrayList<String>();
							imgdur = new ArrayList<String>();
							img_name_only = new ArrayList<String>();
							imgid = new ArrayList<Integer>();
							imgpath.add(picPath1);
							imgbitmap.add(video_thumbnails);
							imgdes.add(com_filename);
							img_size.add(size);
							imgdur.add(dur1);
							img_name_only.add(name_only);
							imgid.add(id);
							album.setVideopathList(imgpath);
							album.setVideo_bitmap_list(imgbitmap);
							album.setVideo_name_list(imgdes);
							album.setVideo_size_list(img_size);
							album.setVideo_dur_list(imgdur);
							album.setVideo_name_only_list(img_name_only);
							album.setVideo_id(imgid);

							// The album bitmap is set only from the video that created the album.
							album.setBitMap(video_thumbnails);

							albumList.add(album);
						} else {
							// A known bucket appends to its existing lists; the setters store the
							// same lists back.
							imgpath = album.getVideopathList();
							imgbitmap = album.getVideo_bitmap_list();
							imgdes = album.getVideo_name_list();
							img_size = album.getVideo_size_list();
							imgdur = album.getVideo_dur_list();
							img_name_only = album.getVideo_name_only_list();
							imgid = album.getVideo_id();

							imgpath.add(picPath1);
							imgbitmap.add(video_thumbnails);
							imgdes.add(com_filename);
							img_size.add(size);
							imgdur.add(dur1);
							img_name_only.add(name_only);
							imgid.add(id);
							album.setVideopathList(imgpath);
							album.setVideo_bitmap_list(imgbitmap);
							album.setVideo_name_list(imgdes);
							album.setVideo_size_list(img_size);
							album.setVideo_dur_list(imgdur);
							album.setVideo_name_only_list(img_name_only);

							album.setVideo_id(imgid);
						}

					} while (cur.moveToNext());

				}
			} catch (Exception e) {
				// A failure partway through the rows stops the scan, and the albums built so far
				// stay in albumList.
				e.printStackTrace();

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}
