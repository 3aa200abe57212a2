/*
 * Shows the hidden photo folders under the app's main directory as a list, and lets the user open,
 * create, rename and delete them. The root is .SafeBoxfake/Photos when the fake state read from
 * the application object equals "true1", and .SafeBox1/Photos otherwise. listEntry scans that root
 * into three index-aligned lists (folder name, newest file path, file count), and ListAdapter1
 * draws rows from them, so each refresh clears the lists, rescans and installs a new adapter. A
 * "folder" integer in the "finish" preferences is 0 while this screen is live and is set to 1
 * before it navigates away on purpose; onStop reads it. On Android M and later, storage permission
 * requests resume their pending work through three IS_COMING_FROM flags in
 * onRequestPermissionsResult, and camera permission is asked afterwards.
 */
package com.fenletia.piclock;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Implements the permission-result callback so storage and camera request outcomes arrive in
 * onRequestPermissionsResult below.
 */
public class FolderClass extends AppCompatActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {

	//variables
	ListView lv;
	Toolbar toolbar;
	/**
	 * Parallel to folder_image and no_of_image_folder: entry i of each list describes the same
	 * folder, in the order listFiles returned the folders.
	 */
	ArrayList<String> folder_name = new ArrayList<String>();
	/**
	 * Absolute path of the newest file in each folder, or null when the folder is empty or cannot
	 * be listed; the adapter shows the default logo for null.
	 */
	ArrayList<String> folder_image = new ArrayList<String>();
	/**
	 * File count per folder, kept as a string; the adapter parses it to choose between the
	 * singular and plural label.
	 */
	ArrayList<String> no_of_image_folder = new ArrayList<String>();
	/**
	 * Root taken from the application object; both photo roots are built by appending a fixed
	 * suffix to its string form.
	 */
	File mainDirectory; // configue path
	/**
	 * Scratch reference reused by listEntry for the folder being scanned.
	 */
	File main_folder_image;
	/**
	 * Set by CameraCheck; static, so the last result is shared by every instance of this activity.
	 */
	public static boolean check;
	Bitmap preset;
	/**
	 * folder_name1 holds the folder picked by a long press (the rename/delete target) or the name
	 * typed for a folder whose creation waits for permission; fake_state selects the root.
	 */
	String folder_name1, fake_state;
	EditText et_name, et_name2;
	YTD myapp;
	ListAdapter1 adapter;

	/**
	 * count is the number of entries found by the last successful listEntry scan and is handed to
	 * each new adapter.
	 */
	int count, new_position, version;

	/**
	 * Each flag records which caller asked for storage permission, so onRequestPermissionsResult
	 * knows what work to resume once it is granted.
	 */
	private boolean IS_COMING_FROM_ONCREATE = false;
	private boolean IS_COMING_FROM_ONRESTART = false;
	private boolean IS_COMING_FROM_CREATE_FOLDER = false;
	/**
	 * Request codes that route results in onRequestPermissionsResult.
	 */
	private int WRITE_EXTERNAL_STORAGE_PERMISSION = 200;
	private int CAMERA_PERMISSION_CODE = 100;

	/**
	 * Item ids for the list's context menu, matched in onContextItemSelected.
	 */
	private static final int CMD_RENAME = 3;
	private static final int CMD_DELETE = 4;

	// shake Eeffect
	private SensorManager mSensorManager;
	/**
	 * Created only when shake_state is true; onResume and onPause test the same flag before
	 * touching it or mSensorManager, which otherwise stay null.
	 */
	private ShakeEventListener mSensorListener;
	boolean shake_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);

		setContentView(R.layout.activity_main1);
		Utils.langInit(this);

		// Fake-True/False
		myapp = ((YTD) getApplicationContext());
		// fake_state decides, throughout this class, which of the two photo roots is read and
		// written.
		fake_state = myapp.getFake();

		// SetupAds
		if (myapp.isIn_app()) {
			// The banner is added only when the application object reports isIn_app().
			SetupAds();
		}

		// ListView
		lv = findViewById(R.id.Folder_list);

		// toolbar
		toolbar = findViewById(R.id.toolbar);
		String title = getResources().getString(R.string.pic_lock);
		toolbar.setTitle(title);
		String subTitle = getResources().getString(R.string.videoFolderToolbarSubtitle);
		toolbar.setSubtitle(subTitle);
		setSupportActionBar(toolbar);
		// Shows the up arrow; its press arrives as android.R.id.home in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// set value intially for flag
		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		// Marks this screen as live: 0 means it has not yet been left through its own navigation,
		// which onStop checks.
		SharedPreferences.Editor editor = sp_finish.edit();
		editor.putInt("folder", 0);
		editor.commit();

		// app_directory
		mainDirectory = myapp.getMain_dir();

		/*-----------------------Shake Effect Start----------------------*/
		shake_state = myapp.isShake_state();
		// The listener is built once here; it is attached to the accelerometer in onResume and
		// removed in onPause.
		if (shake_state) {
			// ShakeEffect Init
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSensorListener = new ShakeEventListener();

			// ShakeEffect motion IN
			mSensorListener
					.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

						public void onShake() {
							// A shake sends the user to the launcher without touching the finish
							// flag.
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							startActivity(homeIntent);

						}
					});
		}
		/*----------------- ShakeEffect End-----------------------*/

		// Camera_check
		CameraCheck();

		// Intially one folder Created
		if (fake_state.equals("true1")) {
			// Default Folder is created under the active root if missing, before any permission
			// check, so the long-press guard has a folder to protect.
			File dir = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos/Default Folder");

			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			File dir = new File(mainDirectory.toString() + "/.SafeBox1/Photos/Default Folder");

			if (!dir.exists()) {
				dir.mkdirs();
			}
		}


		// dynamic permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On M and later, without storage permission the list is not built here; the request
			// is made and listEntry runs from onRequestPermissionsResult once
			// IS_COMING_FROM_ONCREATE is seen.
			boolean hasNotPermission = (ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
			System.out.println("hasNotPermission : " + hasNotPermission);
			if (hasNotPermission) {
				IS_COMING_FROM_ONCREATE = true;
				requestReadWritePermission();
			} else {

				//permission for camera
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Camera permission is asked here only because storage permission is already
					// granted; otherwise it is asked after the storage outcome.
					boolean notPermissionCamera = ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
					if (notPermissionCamera) {
						requestForCameraPermission();
					}
				}

				// The lists are still empty at this point, so no clear is needed before the first
				// scan.
				listEntry();
				adapter = new ListAdapter1(count);
				lv.setAdapter(adapter);
			}
		} else {

			//permission for camera
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean notPermissionCamera = ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
				if (notPermissionCamera) {
					requestForCameraPermission();
				}
			}

			// Below M permissions are granted at install time, so the list is built directly.
			listEntry();
			adapter = new ListAdapter1(count);
			lv.setAdapter(adapter);
		}

		// The context menu opens on long press unless the long-click listener below returns true.
		registerForContextMenu(lv);

		// click on item to open that folder
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {

				// Setting 1 before opening a folder tells onStop this is an in-app move, not
				// leaving the app.
				SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_finish.edit();
				editor.putInt("folder", 1);
				editor.commit();

				String Folder_name = folder_name.get(position);
				Intent i = new Intent(FolderClass.this, MainActivity.class);
				// The folder name is passed under the key "foldr".
				i.putExtra("foldr", Folder_name);
				startActivity(i);
			}
		});

		// on long click list view
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> l, View v,
										   int position, long arg3) {

				boolean flag = false;
				// Stored for the rename and delete handlers, which run after the context menu
				// opens.
				folder_name1 = folder_name.get(position);

				// Default Folder (any letter case) cannot be renamed or deleted: an error dialog
				// is shown and returning true consumes the press, so the context menu never opens.
				if (folder_name1.equalsIgnoreCase("Default Folder")) {
					AlertDialog.Builder ad = new AlertDialog.Builder(
							FolderClass.this);
					ad.setTitle(getResources().getString(R.string.Error));
					ad.setMessage(getResources().getString(R.string.Root_folder));
					ad.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = ad.create();
					alert.show();
					flag = true;
				} else {
					new_position = position;
				}
				// false lets the long press continue to the registered context menu.
				return flag;
			}
		});

	}

	// toolbar_menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.folder, menu);
		return true;
	}

	// toolbar button clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each branch that leaves this screen sets the flag to 1 first, so onStop does not treat
		// it as leaving the app.
		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_finish.edit();

		switch (item.getItemId()) {
			case android.R.id.home:

				editor.putInt("folder", 1);
				editor.commit();
				finish();
				break;

			case R.id.item_import:

				try {
					editor.putInt("folder", 1);
					editor.commit();

					Intent intent = new Intent(this, AddPicFolder.class);
					// An import started from this menu targets Default Folder.
					intent.putExtra("foldr_name", "Default Folder");
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.item_folder:

				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.alert_dialog_layout);
				dialog.setTitle(getResources().getString(R.string.Create_Folder));
				et_name = dialog.findViewById(R.id.editText_Folder_name);
				Button ok = dialog.findViewById(R.id.button_ok);
				Button folder_cancel = dialog.findViewById(R.id.button_folder_cancel);

				ok.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// get value
						String folder_name1 = et_name.getText().toString();

						// Check empty
						if (folder_name1.isEmpty()) {

							// Empty name: only a toast is shown and the dialog stays open for
							// another try.
							Toast.makeText(FolderClass.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT)
									.show();

						} else {

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								boolean hasNotPermission = (ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
								System.out.println("hasNotPermission : " + hasNotPermission);
								if (hasNotPermission) {

									// The dialog closes and creation is deferred;
									// onRequestPermissionsResult builds the directory from the
									// field once permission is granted.
									IS_COMING_FROM_CREATE_FOLDER = true;
									// remember the typed name for folder creation after the permission is granted
									FolderClass.this.folder_name1 = folder_name1;
									dialog.cancel();
									requestReadWritePermission();

								} else {

									//create dir here
									File dir;
									if (fake_state.equals("true1")) {
										// The name becomes a child of the active root; mkdirs is
										// skipped if it already exists, so a duplicate name leaves
										// that folder and its files as they are.
										dir = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos" + File.separator + folder_name1);
									} else {
										dir = new File(mainDirectory.toString() + "/.SafeBox1/Photos" + File.separator + folder_name1);
									}

									if (!dir.exists()) {
										dir.mkdirs();
									}

									dialog.dismiss();

									// Refresh List
									folder_name.clear();
									folder_image.clear();
									no_of_image_folder.clear();

									// listEntry appends, so all three lists are cleared first; a
									// new adapter is then set because ListAdapter1 holds a fixed
									// count snapshot.
									listEntry();

									adapter = null;
									adapter = new ListAdapter1(count);
									lv.setAdapter(adapter);

								}
							} else {

								//create dir here
								File dir;
								if (fake_state.equals("true1")) {
									dir = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos" + File.separator + folder_name1);
								} else {
									dir = new File(mainDirectory.toString() + "/.SafeBox1/Photos" + File.separator + folder_name1);
								}

								if (!dir.exists()) {
									dir.mkdirs();
								}

								dialog.dismiss();

								// Refresh List
								folder_name.clear();
								folder_image.clear();
								no_of_image_folder.clear();

								listEntry();

								adapter = null;
								adapter = new ListAdapter1(count);
								lv.setAdapter(adapter);

							}
						}
					}
				});

				folder_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// The keyboard is requested only once the dialog is shown, when et_name can take
				// input.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
					}
				});

				dialog.show();

				break;

			case R.id.intrudor:
				// front facing
				int cameraId = -1;
				// A negative id from findFrontFacingCamera is taken as no front camera: a toast is
				// shown and the intruder screen is not opened.
				CheckCamera check_camera = new CheckCamera();
				cameraId = check_camera.findFrontFacingCamera();
				if (cameraId < 0) {
					Toast.makeText(this, this.getResources().getString(R.string.intruder_feature), Toast.LENGTH_LONG).show();
				} else {
					editor.putInt("folder", 1);
					editor.commit();
					Intent i = new Intent(this, IntruderActivity.class);
					startActivity(i);
				}
				break;

			case R.id.settings:
				editor.putInt("folder", 1);
				editor.commit();

				// Fake mode opens the fake settings screen, otherwise the normal one, whatever the
				// SDK level.
				if (fake_state.equals("true1")) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						startActivity(new Intent(this, PicLockSettingsFakeLowerApi.class));
					} else {
						startActivity(new Intent(
								this, PicLockSettingsFakeLowerApi.class));
					}

				} else {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						startActivity(new Intent(this, PicLockSettings.class));
					} else {
						startActivity(new Intent(this, PicLockSettings.class));
					}
				}

				break;
			default:
				break;
		}
		// Every item, handled or not, still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	// shake effect
	@Override
	protected void onResume() {
		super.onResume();
		// Accelerometer updates arrive at UI rate only while the activity is in the foreground;
		// onPause removes them.
		if (shake_state) {
			mSensorManager.registerListener(mSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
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
	public void onBackPressed() {
		super.onBackPressed();

		// Set Preference True when finish this activity
		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_finish.edit();
		// 1 marks a deliberate exit, so onStop skips setting cleartasknew.
		editor.putInt("folder", 1);
		editor.commit();
		finish();
	}

	// handle backpress(Activity windowgets Destroy)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back writes the exit flag and finishes; false is returned for every key code.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_finish.edit();
			editor.putInt("folder", 1);
			editor.commit();
			finish();

		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Both items act on folder_name1 from the last long press.
		menu.setHeaderTitle(getResources().getString(R.string.Menu));
		menu.add(Menu.NONE, CMD_RENAME, Menu.NONE,
				getResources().getString(R.string.Rename));
		menu.add(Menu.NONE, CMD_DELETE, Menu.NONE,
				getResources().getString(R.string.Delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean isInside = false;

		switch (item.getItemId()) {
			case CMD_DELETE:

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.Conform));
				alert.setMessage(getResources().getString(R.string.Are_u_sure));
				alert.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								File f;
								// Target is folder_name1 under the active root; its direct
								// children are deleted one by one before the folder, since
								// File.delete removes a directory only when it is empty.
								if (fake_state.equals("true1")) {
									f = new File(mainDirectory.toString()
											+ "/.SafeBoxfake/Photos"
											+ File.separator + folder_name1);
								} else {
									f = new File(mainDirectory.toString()
											+ "/.SafeBox1/Photos"
											+ File.separator + folder_name1);
								}

								File[] files = f.listFiles();
								// files is null when f is not a readable directory, and the null
								// check then skips the loop.
								for (int i = 0; files != null && i < files.length; i++) {
									File file = files[i];
									file.delete();
								}
								f.delete();

								// Refresh List
								folder_name.clear();
								folder_image.clear();
								no_of_image_folder.clear();

								// Rescanned after the delete so the row disappears.
								listEntry();

								adapter = null;
								adapter = new ListAdapter1(count);
								lv.setAdapter(adapter);

								dialog.cancel();
							}
						});

				alert.setNegativeButton(
						getResources().getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						});
				AlertDialog alertdialog = alert.create();
				alertdialog.show();

				isInside = true;
				break;

			case CMD_RENAME:

				final Dialog dialog1 = new Dialog(this);
				dialog1.setContentView(R.layout.rename_dialog);
				dialog1.setTitle(getResources().getString(R.string.Rename));
				et_name2 = (EditText) dialog1
						.findViewById(R.id.editText_Folder_name1);
				// The current name is shown as a hint; the field itself starts empty.
				et_name2.setHint(folder_name1);
				Button ok = dialog1.findViewById(R.id.button_ok1);
				Button folder_cancel = (Button) dialog1
						.findViewById(R.id.button_folder_cancel1);

				ok.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// get value
						String new_name = et_name2.getText().toString();

						// folder select
						File oldfile, newfile;
						if (fake_state.equals("true1")) {
							oldfile = new File(mainDirectory.toString()
									+ "/.SafeBoxfake/Photos" + File.separator
									+ folder_name1);
							newfile = new File(mainDirectory.toString()
									+ "/.SafeBoxfake/Photos" + File.separator
									+ new_name);

						} else {
							oldfile = new File(mainDirectory.toString()
									+ "/.SafeBox1/Photos" + File.separator
									+ folder_name1);
							newfile = new File(mainDirectory.toString()
									+ "/.SafeBox1/Photos" + File.separator
									+ new_name);

						}

						// rename folder
						System.out.println(newfile.getName());
						// The renameTo result is only printed; the list is rescanned either way,
						// so it shows what is actually on disk.
						boolean success = oldfile.renameTo(newfile);
						if (success) {
							System.out.println("Rename succesful");
						} else {
							System.out.println("Rename failed");
						}

						// Refresh List
						folder_name.clear();
						folder_image.clear();
						no_of_image_folder.clear();

						listEntry();

						adapter = null;
						adapter = new ListAdapter1(count);
						lv.setAdapter(adapter);

						dialog1.dismiss();
					}
				});

				folder_cancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog1.dismiss();
					}
				});

				dialog1.show();
				isInside = true;
				break;

			default:
				// Other ids fall back to the superclass.
				isInside = super.onContextItemSelected(item);
				break;
		}

		return isInside;

	}

	// check if application is moved in background
	@Override
	protected void onStop() {
		super.onStop();

		// Get Preference if Activity finished properly or not
		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		// 2 is read when the key was never written; only 0 (live screen left without in-app
		// navigation) sets cleartasknew below.
		int f = sp_finish.getInt("folder", 2);

		PowerManager powerManager = (PowerManager) FolderClass.this.getSystemService(Context.POWER_SERVICE);
		// If the screen went off while this activity was showing, the launcher is brought to the
		// front.
		boolean isScreenOn = powerManager.isScreenOn();

		if (!isScreenOn) { // screen off
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(homeIntent);
		}

		if (f == 0) {

			// Set Preference False that Activity not finished properly
			SharedPreferences.Editor editor = sp_finish.edit();
			// Written to the same "finish" file; this class sets the key but never clears it.
			editor.putBoolean("cleartasknew", true);
			editor.commit();
		}

	}

	// InApp
	private void SetupAds() {

		// The banner is built in code, sized SMART_BANNER, loaded and added to the ad_layout
		// container.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		RelativeLayout rlv = findViewById(R.id.ad_layout);

		rlv.addView(adView);
	}

	// check if the device has a camera
	public boolean CameraCheck() {
		// Reports only whether the device has the camera feature; camera permission is handled
		// separately.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			check = true;
		} else
			check = false;
		return check;
	}

	// Initialise listview
	private void listEntry() {

		// Appends one entry per child of the active Photos root to each of the three lists and
		// sets count; when the root is missing or not a directory nothing is added and count keeps
		// its previous value.
		File[] f;
		File[] image;
		File main_folder;

		if (fake_state.equals("true1")) {
			main_folder = new File(mainDirectory.toString()
					+ "/.SafeBoxfake/Photos");
			if (main_folder.exists() && main_folder.isDirectory()) {
				// Each child is counted, plain files included, in listFiles order, which is
				// unsorted.
				f = main_folder.listFiles();
				/* add data to folder name list */
				for (int i = 0; i < f.length; i++) {
					folder_name.add(f[i].getName());
					main_folder_image = new File(mainDirectory.toString()
							+ "/.SafeBoxfake/Photos" + File.separator
							+ f[i].getName());
					image = main_folder_image.listFiles();

					if (image != null) {
						Arrays.sort(image, new Comparator<File>() {
							@Override
							public int compare(File f1, File f2) {
								// Descending by lastModified: for times 100 and 200, compareTo
								// gives -1, times -1 is 1, so the 200 file sorts first and
								// image[0] is the newest.
								return Long.valueOf(f1.lastModified()).compareTo(
										f2.lastModified())
										* (-1);
							}
						});
					}

					// image is null when the child is not a directory; that and an empty folder
					// both record "0" and a null path.
					if (image != null && image.length != 0) {
						String no_of_images = String.valueOf(image.length);
						no_of_image_folder.add(no_of_images);
						folder_image.add(image[0].toString());
					} else {
						no_of_image_folder.add("0");
						folder_image.add(null);
					}
				}
				count = f.length;
			}
		}else{
			main_folder = new File(mainDirectory.toString()
					+ "/.SafeBox1/Photos");
			if (main_folder.exists() && main_folder.isDirectory()) {
				// Same scan as the fake branch, against the .SafeBox1 root.
				f = main_folder.listFiles();
				/* add data to folder name list */
				for (int i = 0; i < f.length; i++) {
					folder_name.add(f[i].getName());
					main_folder_image = new File(mainDirectory.toString()
							+ "/.SafeBox1/Photos" + File.separator
							+ f[i].getName());
					image = main_folder_image.listFiles();

					if (image != null) {
						Arrays.sort(image, new Comparator<File>() {
							@Override
							public int compare(File f1, File f2) {
								return Long.valueOf(f1.lastModified()).compareTo(
										f2.lastModified())
										* (-1);
							}
						});
					}

					if (image != null && image.length != 0) {
						String no_of_images = String.valueOf(image.length);
						no_of_image_folder.add(no_of_images);
						folder_image.add(image[0].toString());
					} else {
						no_of_image_folder.add("0");
						folder_image.add(null);
					}
				}
				count = f.length;
			}
		}
	}

	@Override
	protected void onRestart() {
		// Back in view, so the flag returns to 0 until the next in-app navigation.
		super.onRestart();

		// Set Preference False that Activity not finished properly
		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_finish.edit();
		editor.putInt("folder", 0);
		editor.commit();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Permission can be revoked while stopped, so it is checked again before the rescan.
			boolean hasNotPermission = (ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
			System.out.println("hasNotPermission : " + hasNotPermission);
			if (hasNotPermission) {

				IS_COMING_FROM_ONRESTART = true;
				requestReadWritePermission();

			} else {

				// Refresh List
				folder_name.clear();
				folder_image.clear();
				no_of_image_folder.clear();

				// The rescan picks up folders changed while this activity was stopped.
				listEntry();

				adapter = null;
				adapter = new ListAdapter1(count);
				lv.setAdapter(adapter);

			}

		} else {

			// Refresh List
			folder_name.clear();
			folder_image.clear();
			no_of_image_folder.clear();

			listEntry();

			adapter = null;
			adapter = new ListAdapter1(count);
			lv.setAdapter(adapter);
		}


	}

	public void requestReadWritePermission() {

		// When the system asks for a rationale, the request is made only after the user taps OK,
		// and Cancel skips storage and moves on to the camera request; otherwise the system prompt
		// appears at once. Both requests return with code 200.
		if (ActivityCompat.shouldShowRequestPermissionRationale(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			String need_permission_title = getResources().getString(R.string.need_permission_title);
			String need_permission_message = getResources().getString(R.string.need_permission_message_storage);
			String ok = getResources().getString(R.string.ok);
			String cancel = getResources().getString(R.string.cancel);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(need_permission_title);
			builder.setMessage(need_permission_message);
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same request code as the direct request, so both paths land in the same
					// result branch.
					ActivityCompat.requestPermissions(FolderClass.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
				}
			});
			builder.setCancelable(true);
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

					//camera permission
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						boolean notPermissionCamera = ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
						if (notPermissionCamera) {
							requestForCameraPermission();
						}
					}

				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {
			// Only a single granted result counts; any other shape, including the empty array from
			// an interrupted request, goes to the denied branch.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//granted

				if (IS_COMING_FROM_ONCREATE) {
					IS_COMING_FROM_ONCREATE = false;

					// No clear needed: this path follows onCreate, where the lists are still
					// empty.
					listEntry();
					adapter = new ListAdapter1(count);
					lv.setAdapter(adapter);

				}

				if (IS_COMING_FROM_ONRESTART) {
					IS_COMING_FROM_ONRESTART = false;

					// Refresh List
					folder_name.clear();
					folder_image.clear();
					no_of_image_folder.clear();

					listEntry();

					adapter = null;
					adapter = new ListAdapter1(count);
					lv.setAdapter(adapter);
				}

				// Creates the folder typed before the permission prompt, from folder_name1.
				if (IS_COMING_FROM_CREATE_FOLDER) {

					File dir;
					if (fake_state.equals("true1")) {
						dir = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos" + File.separator + folder_name1);
					} else {
						dir = new File(mainDirectory.toString() + "/.SafeBox1/Photos" + File.separator + folder_name1);
					}

					if (!dir.exists()) {
						dir.mkdirs();
					}

					// Refresh List
					folder_name.clear();
					folder_image.clear();
					no_of_image_folder.clear();

					listEntry();

					adapter = null;
					adapter = new ListAdapter1(count);
					lv.setAdapter(adapter);

				}

				//camera permission
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean notPermissionCamera = ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
					if (notPermissionCamera) {
						requestForCameraPermission();
					}
				}

			} else {
				//not-granted
				IS_COMING_FROM_ONCREATE = false;
				IS_COMING_FROM_ONRESTART = false;
				IS_COMING_FROM_CREATE_FOLDER = false;

				//camera permission
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean notPermissionCamera = ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
					if (notPermissionCamera) {
						requestForCameraPermission();
					}
				}
			}
		} else if (requestCode == CAMERA_PERMISSION_CODE) {
			// The camera outcome is only logged.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//granted
				Log.v("Camera Permission ", "Granted");
			} else {
				//not-granted
				Log.v("Camera Permission ", "Not Granted");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void requestForCameraPermission() {
		// Same pattern as storage: a rationale dialog whose OK makes the request and whose Cancel
		// does nothing, otherwise a direct request with code 100.
		if (ActivityCompat.shouldShowRequestPermissionRationale(
				this, Manifest.permission.CAMERA)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

			String need_permission_title = getResources().getString(R.string.need_permission_title);
			String need_permission_message = getResources().getString(R.string.need_permission_message_camera);

			builder.setTitle(need_permission_title);
			builder.setMessage(need_permission_message);

			String ok = getResources().getString(R.string.ok);
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(FolderClass.this, new String[]{Manifest.permission.CAMERA},
							CAMERA_PERMISSION_CODE);
				}
			});

			String cancel = getResources().getString(R.string.cancel);
			// A null listener just closes the dialog.
			builder.setNegativeButton(cancel, null);
			builder.show();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
					CAMERA_PERMISSION_CODE);
		}
	}


	// List View Adapter
	public class ListAdapter1 extends BaseAdapter {

		/**
		 * Snapshot of the activity's count when the adapter was made; rows read the activity's
		 * lists directly by position.
		 */
		int count;

		public ListAdapter1(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		/**
		 * No item objects or ids are exposed; the click handlers look up folder_name by position
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Initialised when the adapter is constructed, using the activity's inflater service.
		 */
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// Recycled rows reuse the ViewHolder stored in the tag, skipping the findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_row, null);

				holder.imageview = (ImageView) convertView
						.findViewById(R.id.folder_image);
				holder.Folder_Name = (TextView) convertView
						.findViewById(R.id.folder_name);
				holder.Folder_count = (TextView) convertView
						.findViewById(R.id.folder_image_count);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any exception while binding is printed, and the row is returned with whatever was
			// already set.
			try {
				System.out.println(folder_image.size() + "==" + position);
				if (folder_image.get(position) != null) {
					System.out.println("image path is>>>>>>>>>>>"
							+ folder_image.get(position));

					// The newest file of the folder is the thumbnail; default_logo covers loading,
					// failure and a null model.
					Glide.with(FolderClass.this)
							.load(Uri.fromFile(new File(folder_image.get(position))))
							.error(R.drawable.default_logo)
							.placeholder(R.drawable.default_logo)
							.fallback(R.drawable.default_logo)
							.into(holder.imageview);

					holder.Folder_Name.setText(folder_name.get(position));
					// Counts above 1 use the plural label, for example "3 photos"; "1" uses the
					// singular, "1 photo".
					if (Integer.parseInt(no_of_image_folder.get(position)) > 1) {
						holder.Folder_count.setText(no_of_image_folder
								.get(position)
								+ " "
								+ getResources().getString(R.string.photos));
					} else {
						holder.Folder_count.setText(no_of_image_folder
								.get(position)
								+ " "
								+ getResources().getString(R.string.photo));
					}
				} else {

					// Empty or unlistable folder: the request carries the default logo for
					// placeholder, error and fallback, and the label is fixed at 0 with the
					// singular string.
					Glide.with(FolderClass.this)
							.load(Uri.fromFile(new File("")))
							.error(R.drawable.default_logo)
							.placeholder(R.drawable.default_logo)
							.fallback(R.drawable.default_logo)
							.into(holder.imageview);
					holder.Folder_Name.setText(folder_name.get(position));
					holder.Folder_count.setText("0"+" "
								+ getResources().getString(R.string.photo));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	// ViewHolder
	class ViewHolder {
		/**
		 * Cached views of one list_row, stored in the row's tag by getView.
		 */
		TextView Folder_Name;
		TextView Folder_count;
		ImageView imageview;

	}
}
