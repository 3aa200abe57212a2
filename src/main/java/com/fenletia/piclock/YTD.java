/*
 * Holds app-wide state for the screens. onCreate builds the static download manager and opens the
 * private "download" preferences with a single editor. Instance fields carry flags, a directory
 * and the Drive progress listeners between screens through plain getters and setters. The static
 * fields are set only when onCreate runs, so any code that reads them before the application is
 * created sees null.
 */
package com.fenletia.piclock;

import android.app.Application;
import android.content.SharedPreferences;

import com.fenletia.browser.webdownloader.DownloadManager;
import com.fenletia.utilities.GDriveDownloadProgressListener;
import com.fenletia.utilities.GDriveUploadProgressListener;

import java.io.File;

/** The application object: state that the screens share while the app runs. */
public class YTD extends Application {
	private boolean in_app;
	private boolean shake_state;
	private String fake = "false1";
	private File main_dir;
	/** The one download manager of the app; WebDownloads and MainClass reach it both ways. */
	public static DownloadManager downloadMgr;
	public static SharedPreferences downloadPref;
	public static SharedPreferences.Editor editor;

	@Override
	public void onCreate() {
		super.onCreate();
		downloadMgr = new DownloadManager();
		downloadPref = getSharedPreferences("download", MODE_PRIVATE);
		// The editor is created once and shared through the static field, so edits made from any
		// screen go into the same pending batch until it is written.
		editor = downloadPref.edit();
	}

	public DownloadManager getDownloadManager() {
		// Returns the static instance, so every caller shares the manager made in onCreate.
		return downloadMgr;
	}

	/** The Drive backup screen listens to the upload and download that DriveServiceHelper runs. */
	private GDriveUploadProgressListener gDriveUploadProgressListener;
	private GDriveDownloadProgressListener gDriveDownloadProgressListener;

	public GDriveUploadProgressListener getgDriveUploadProgressListener() {
		return gDriveUploadProgressListener;
	}

	public void setgDriveUploadProgressListener(GDriveUploadProgressListener listener) {
		this.gDriveUploadProgressListener = listener;
	}

	public GDriveDownloadProgressListener getgDriveDownloadProgressListener() {
		return gDriveDownloadProgressListener;
	}

	public void setgDriveDownloadProgressListener(GDriveDownloadProgressListener listener) {
		this.gDriveDownloadProgressListener = listener;
	}

	public boolean isIn_app() {
		return in_app;
	}

	public void setIn_app(boolean in_app) {
		this.in_app = in_app;
	}

	public boolean isShake_state() {
		return shake_state;
	}

	public void setShake_state(boolean shake_state) {
		this.shake_state = shake_state;
	}

	public String getFake() {
		return fake;
	}

	public void setFake(String fake) {
		this.fake = fake;
	}

	public File getMain_dir() {
		return main_dir;
	}

	public void setMain_dir(File main_dir) {
		this.main_dir = main_dir;
	}
}
