/*
 * Hosts the vault's home screen, which sets up ads and the storage folders and routes each tile or
 * menu tap to its own activity. A "finish" preferences file is shared state: its "main" flag is
 * set to 1 before every launch of a child screen, reset to 0 on create and restart, and read in
 * onStop to tell a move into the app from leaving it. Its "cleartasknew" flag, when true on create
 * or restart, sends the user back to Splash1. A background task builds the folder tree and hands
 * the chosen directory to the application object as its main directory. Shaking the device, when
 * enabled, finishes the activity.
 */
package com.fenletia.piclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.fenletia.browser.VJWeb;
import com.fenletia.browser.WebDownloads;
import com.fenletia.browser.webdownloader.DownloadConfig;
import com.fenletia.browser.webdownloader.util.IDCreate;
import com.fenletia.piclock.hidecontact.HideContact;
import com.fenletia.piclock.notes.DisplayNotes;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;
import com.fenletia.utilities.CustomDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainClass extends AppCompatActivity
{
	Button b1;
	RelativeLayout pic, video,browser, downloaded,contact,note;
	AlertDialog.Builder alertDialogBuilder;
	YTD myapp;
	CheckBox chb;
	private SensorManager mSensorManager;
	Dialog dial;
	private ShakeEventListener mSensorListener;
	/**
	 * Copied from the application object in onCreate. The sensor manager and shake listener exist
	 * only when this is true, so every sensor call is guarded by it.
	 */
	boolean shake_state;
	Boolean h1 = false;
	SharedPreferences.Editor editor;
	/**
	 * Written by both CreateFolders and the background task, then published to the application
	 * object in onPostExecute.
	 */
	File currentDirectory;
	/**
	 * Static so that other screens can set it. onResume clears it and reloads this screen once.
	 */
	public static boolean langChanged = false;

	InterstitialAd mInterstitialAd;
	Toolbar toolbar;
	SharedPreferences ratePrefs;
	/**
	 * Compared with "true1" to choose the decoy ".SafeBoxfake" tree and the decoy settings
	 * screens. Any other value, including the "false1" default, selects the normal ones.
	 */
	String fake_state = "false1";
	File rootDir;
	String downloadFolderPath;
	SharedPreferences sp_finish;
	/**
	 * Turns true only after an interstitial is closed. From then on, the photo and video tiles
	 * open directly without trying another ad.
	 */
	boolean isInterstialShowed = false;



	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);

		Utils.langInit(this);
		// This file holds the "main" and "cleartasknew" flags that onStop and onRestart read.
		sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
		editor = sp_finish.edit();
		boolean clearTask = sp_finish.getBoolean("cleartasknew", false);
		System.out.println("Value of b was : " + clearTask);
		// finish() does not return early, so the rest of onCreate still runs even when the user is
		// sent to Splash1. The flag is cleared first so the redirect happens only once.
		if (clearTask) {
			Intent i = new Intent(MainClass.this, Splash1.class);
			editor.putBoolean("cleartasknew", false);
			editor.commit();
			finish();
			startActivity(i);

		}
		setContentView(R.layout.main);
		mInterstitialAd = new InterstitialAd(this);

		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// Loads the interstitial now so it may be ready by the time a photo or video tile is
		// tapped.
		requestNewInterstitial();

		myapp = (YTD) getApplicationContext();

		// The in_app preference defaults to true, so the banner is shown unless it was turned off.
		// Shake defaults to off, and the decoy mode defaults to "false1".
		myapp.setIn_app(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("in_app", true));
		myapp.setShake_state(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shake", false));
		myapp.setFake(getSharedPreferences("FakePassword", MODE_PRIVATE).getString("checkfake", "false1"));
		if (myapp.isIn_app()) {
			SetupAds();
		}
		alertDialogBuilder = new AlertDialog.Builder(this);

		pic = findViewById(R.id.rl_pic);
		video = findViewById(R.id.rl_video);
		browser = findViewById(R.id.rl_browser);
		downloaded = findViewById(R.id.rl_downloaded);
		contact = findViewById(R.id.rl_contact);
		note = findViewById(R.id.rl_note);
		toolbar = findViewById(R.id.toolbar);
		String title = getResources().getString(R.string.pic_lock);
		toolbar.setTitle(title);
		String subTitle = getResources().getString(R.string.main_activity_subtitle);
		toolbar.setSubtitle(subTitle);
		setSupportActionBar(toolbar);

		// Shows a non-cancelable progress dialog while the folders are created off the main
		// thread.
		new FileCompleteInformation().execute();

		// Zero marks this screen as the foreground one. If onStop later still reads 0, the user
		// left without opening a child screen, and this activity finishes.
		editor.putInt("main", 0);
		editor.commit();

		shake_state = myapp.isShake_state();
		fake_state = myapp.getFake();

		// The listener only closes the screen. It is registered in onResume and unregistered in
		// onPause.
		if (shake_state) {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mSensorListener = new ShakeEventListener();

			mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

				@Override
				public void onShake() {

					finish();

				}
			});
		}

		pic.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				// Once an ad has been shown, it opens FolderClass right away. Each path sets
				// "main" to 1 first, so the onStop that follows does not finish this activity.
				if (isInterstialShowed) {
					SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp_finish.edit();
					editor.putInt("main", 1);
					editor.commit();
					Intent i = new Intent(MainClass.this, FolderClass.class);
					MainClass.this.startActivity(i);
				} else {
					// The listener is attached at tap time, so the screen opens when the shown ad is
					// closed.
					mInterstitialAd.setAdListener(new AdListener() {
						public void onAdClosed() {
							isInterstialShowed = true;

							SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp_finish.edit();
							editor.putInt("main", 1);
							editor.commit();
							Intent i = new Intent(MainClass.this, FolderClass.class);
							MainClass.this.startActivity(i);
						}

						public void onAdFailedToLoad(int errorCode) {

							SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp_finish.edit();
							editor.putInt("main", 1);
							editor.commit();
							Intent i = new Intent(MainClass.this, FolderClass.class);
							MainClass.this.startActivity(i);
						}

						public void onAdLoaded() {}

						public void onAdOpened() {}

						public void onAdLeftApplication() {}


					});
					// If the ad is not ready, it goes straight to FolderClass, and the listener is
					// replaced so that a load failing afterwards does not open it again.
					// isInterstialShowed stays false, so the next tap tries the ad again.
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						mInterstitialAd.setAdListener(new AdListener() {});

                         SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
                         SharedPreferences.Editor editor = sp_finish.edit();
                         editor.putInt("main", 1);
                          editor.commit();
                         Intent i = new Intent(MainClass.this, FolderClass.class);
                         MainClass.this.startActivity(i);
					}
				}


			}
		});
		video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same ad gate as the photo tile, with VideoFolderClassNew as the target. Only the
				// direct path here is wrapped in a try block.
				if (isInterstialShowed) {
					try {
						SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp_finish.edit();
						editor.putInt("main", 1);
						editor.commit();

						Intent i = new Intent(MainClass.this, VideoFolderClassNew.class);
						MainClass.this.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mInterstitialAd.setAdListener(new AdListener() {
						public void onAdClosed() {
							isInterstialShowed = true;

							SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp_finish.edit();
							editor.putInt("main", 1);
							editor.commit();
							Intent i = new Intent(MainClass.this, VideoFolderClassNew.class);
							MainClass.this.startActivity(i);
						}

						public void onAdFailedToLoad(int errorCode) {

							SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp_finish.edit();
							editor.putInt("main", 1);
							editor.commit();
							Intent i = new Intent(MainClass.this, VideoFolderClassNew.class);
							MainClass.this.startActivity(i);
						}

						public void onAdLoaded() {}

						public void onAdOpened() {}

						public void onAdLeftApplication() {}


					});
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						mInterstitialAd.setAdListener(new AdListener() {});

						SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp_finish.edit();
						editor.putInt("main", 1);
						editor.commit();
						Intent i = new Intent(MainClass.this, VideoFolderClassNew.class);
						MainClass.this.startActivity(i);
					}
				}



				}
		});
		// The browser, downloads, contacts and notes tiles skip the ad gate. They only set "main"
		// to 1 and launch their screen.
		browser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_finish.edit();
				editor.putInt("main", 1);
				editor.commit();
				Intent i = new Intent(MainClass.this, VJWeb.class);
				MainClass.this.startActivity(i);

			}
		});
		downloaded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_finish.edit();
				editor.putInt("main", 1);
				editor.commit();
				Intent i = new Intent(MainClass.this, WebDownloads.class);
				MainClass.this.startActivity(i);

			}
		});
		contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_finish.edit();
				editor.putInt("main", 1);
				editor.commit();
				Intent contactIntent = new Intent(MainClass.this, HideContact.class);
				MainClass.this.startActivity(contactIntent);

			}
		});

		note.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_finish.edit();
				editor.putInt("main", 1);
				editor.commit();
				Intent notesIntent = new Intent(MainClass.this, DisplayNotes.class);
				MainClass.this.startActivity(notesIntent);

			}
		});
		// Read by onBackPressed. It is assigned last, so a back press that arrives before this
		// line falls into the null branch.
		ratePrefs = PreferenceManager.getDefaultSharedPreferences(this);


	}

	/**
	 * The request marks the given device as a test device. A new request is made only once per
	 * onCreate, so after the ad is shown it is not reloaded here.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);

	}
	/**
	 * Needs myapp's main directory, which is set only after FileCompleteInformation finishes. For
	 * example, with fake_state "true1" and a root of R, the save path becomes
	 * R/.SafeBoxfake/Videos/WebDownloads.
	 */
	private void initializeDownloadManager() {
		myapp = (YTD) getApplicationContext();
		rootDir = myapp.getMain_dir();
		if (fake_state.equals("true1")) {
			downloadFolderPath = rootDir.toString() + "/" + ".SafeBoxfake/Videos" + File.separator + "WebDownloads";
		} else {
			downloadFolderPath = rootDir.toString() + "/" + ".SafeBox1/Videos" + File.separator + "WebDownloads";
		}

		DownloadConfig.Builder builder = new DownloadConfig.Builder(this);

		File downloadFile = new File(downloadFolderPath);
		// It throws only if the path is not a directory and mkdirs also fails. An existing folder
		// passes the check.
		if (!downloadFile.isDirectory() && !downloadFile.mkdirs()) {
			throw new IllegalAccessError(" cannot create download folder");
		}
		builder.setDownloadSavePath(downloadFolderPath);
		// At most three downloads run at once, and IDCreate supplies the task IDs.
		builder.setMaxDownloadThread(3);
		builder.setDownloadTaskIDCreator(new IDCreate());
		YTD.downloadMgr.init(builder.build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(langChanged) {
			langChanged = false;
			Utils.reload(this);
		}
		// The accelerometer is registered at SENSOR_DELAY_UI while visible and released in
		// onPause, so shake detection runs only while this screen is in front.
		if (shake_state)
			mSensorManager.registerListener(mSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		if (shake_state)
			mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
		// A default of 2 means a missing key counts as neither foreground (0) nor child navigation
		// (1), so the f == 0 finish is skipped.
		int f = sp_finish.getInt("main", 2);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn();
		// A screen turned off while this activity is stopping always closes it, whatever the
		// "main" flag holds.
		if(!isScreenOn) {
			finish();
		}

		// A value of 0 means no child screen was launched, so the user left the app. The activity
		// finishes and clears "cleartasknew" on the way.
		if (f == 0) {
			SharedPreferences.Editor editor = sp_finish.edit();
			editor.putBoolean("cleartasknew", false);
			editor.commit();
			finish();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Utils.langInit(this);
		SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
		boolean clearTask = sp_finish.getBoolean("cleartasknew", false);
		System.out.println("ClearTaskNew Bool on Restart MainClass : " + clearTask);
		// It uses the editor field from onCreate, which writes to the same "finish" file.
		// Otherwise it marks this screen as foreground again, so a later onStop can finish it.
		if (clearTask) {
			Intent i = new Intent(MainClass.this, Splash1.class);
			editor.putBoolean("cleartasknew", false);
			editor.commit();
			finish();
			startActivity(i);

		} else {
			SharedPreferences.Editor editor = sp_finish.edit();
			editor.putInt("main", 0);
			editor.commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main1, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_finish.edit();
		switch (item.getItemId()) {
			case R.id.intrudor: {

				CheckCamera camera = new CheckCamera();
				// A negative result means no front-facing camera. In that case only a toast is
				// shown and "main" is left unchanged.
				if (camera.findFrontFacingCamera() < 0) {

					Toast.makeText(this, R.string.Your_device_doesnt_have_camera, Toast.LENGTH_SHORT).show();
				} else {

					editor.putInt("main", 1);
					editor.commit();
					Intent i = new Intent(MainClass.this, IntruderActivity.class);
					startActivity(i);
				}

				break;
			}
			case R.id.settings: {
				editor.putInt("main", 1);
				editor.commit();
				// Decoy or normal settings; each opens one screen at every API level.
				if (fake_state.equals("true1")) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						startActivity(new Intent(this, PicLockSettingsFakeLowerApi.class));
					} else {
						startActivity(new Intent(this, PicLockSettingsFakeLowerApi.class));
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						startActivity(new Intent(this, PicLockSettings.class));
					} else {
						startActivity(new Intent(this, PicLockSettings.class));
					}
				}
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// A locked "locked" preference closes the screen at once. Otherwise the rate popup is
		// shown with argument 1 and the screen stays open.
		if (ratePrefs == null) finish();
		else {
			boolean checkdialog = ratePrefs.getBoolean("locked", false);
			if (checkdialog) {
				finish();
			} else {
				new CustomDialog(MainClass.this).showRatePopup(1);
			}
		}
	}

	/**
	 * Builds a smart banner in code and adds it to the ad_layout container. It runs only when
	 * in_app is true.
	 */
	private void SetupAds() {
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		String adunit = "YOUR_BANNER_AD_UNIT_ID";
		adView.setAdUnitId(adunit);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
		RelativeLayout rlv = findViewById(R.id.ad_layout);
		rlv.addView(adView);
	}

	// Creates folders for indexes 0..49; index 28 is the one actually used.
	private void CreateFolders() {
		File mainDirectory = new File(Environment
				.getExternalStorageDirectory() + "/.AndroidLibs");
		if (!mainDirectory.exists())
			mainDirectory.mkdirs();

		// For each index other than 28, it makes the same seven subfolders under the MD5 name of
		// its decimal string. Index 28 is handled after the loop and is the directory kept in
		// currentDirectory.
		for (int i = 0; i < 50; i++) {
			if (i != 28) {
				String passMd5 = convertPassMd5(i + "");
				File dir1 = new File(mainDirectory + File.separator + passMd5
						+ "/.Intruder");
				File dir2 = new File(mainDirectory + File.separator + passMd5
						+ "/.SafeBox1/Photos");
				File dir3 = new File(mainDirectory + File.separator + passMd5
						+ "/.SafeBox1/Videos");
				File dir4 = new File(mainDirectory + File.separator + passMd5
						+ "/.SafeBox1/Videosthumb");
				File dir5 = new File(mainDirectory + File.separator + passMd5
						+ "/.SafeBoxfake/Photos");
				File dir6 = new File(mainDirectory + File.separator + passMd5
						+ "/.SafeBoxfake/Videos");
				File dir7 = new File(mainDirectory + File.separator + passMd5
						+ "/.SafeBoxfake/Videosthumb");
				dir1.mkdirs();
				dir2.mkdirs();
				dir3.mkdirs();
				dir4.mkdirs();
				dir5.mkdirs();
				dir6.mkdirs();
				dir7.mkdirs();
			}
		}
		String passMd5 = convertPassMd5("28");
		currentDirectory = new File(mainDirectory + File.separator + passMd5);
		if (!currentDirectory.exists())
			currentDirectory.mkdirs();
		File dir1 = new File(currentDirectory + "/.Intruder");
		File dir2 = new File(currentDirectory + "/.SafeBox1/Photos");
		File dir3 = new File(currentDirectory + "/.SafeBox1/Videos");
		File dir4 = new File(currentDirectory + "/.SafeBox1/Videosthumb");
		File dir5 = new File(currentDirectory + "/.SafeBoxfake/Photos");
		File dir6 = new File(currentDirectory + "/.SafeBoxfake/Videos");
		File dir7 = new File(currentDirectory + "/.SafeBoxfake/Videosthumb");
		dir1.mkdirs();
		dir2.mkdirs();
		dir3.mkdirs();
		dir4.mkdirs();
		dir5.mkdirs();
		dir6.mkdirs();
		dir7.mkdirs();
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground touches only the file system,
	 * and onPostExecute closes the dialog and sets the main directory in that order.
	 */
	private class FileCompleteInformation extends
			AsyncTask<String, Void, String> {
		private ProgressDialog mDialog;

		@Override
		protected String doInBackground(String... params) {
			try {
				File mainDirectory = new File(Environment
						.getExternalStorageDirectory() + "/.AndroidLibs");
				// The full tree is built only when .AndroidLibs is missing. If it already exists,
				// only the index-28 directory is ensured.
				if (!mainDirectory.exists())
					CreateFolders();
				String passMd5 = convertPassMd5("28");
				// The vault root that the lock screen stored, else this one, stored for the other screens.
				SharedPreferences pathSp = getSharedPreferences("CURRENT_PATH", Context.MODE_PRIVATE);
				currentDirectory = new File(pathSp.getString("PATH", mainDirectory + File.separator
						+ passMd5));
				pathSp.edit().putString("PATH", currentDirectory.getAbsolutePath()).commit();
				if (!currentDirectory.exists())
					currentDirectory.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			try {
				mDialog = new ProgressDialog(MainClass.this);
				String mString=getResources().getString(R.string.Loading);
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
				// Other code reads this through getMain_dir, initializeDownloadManager included.
				// It is valid only after this point.
				myapp.setMain_dir(currentDirectory);
				System.out.println("Progress Dialog canceled.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// MD5 hex digest of the given text, zero-padded to 32 characters
	public String convertPassMd5(String pass) {
		String password = null;
		MessageDigest mdEnc;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(pass.getBytes(), 0, pass.length());
			// Signum 1 keeps the number positive. toString(16) drops leading zero digits, so a
			// digest whose first byte is 0x0a yields 31 characters, which the loop pads to 32.
			String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
			password = md5;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return password;
	}

}
