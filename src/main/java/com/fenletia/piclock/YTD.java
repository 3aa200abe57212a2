package com.fenletia.piclock;

import android.app.Application;

import java.io.File;

/** The application object: state that the screens share while the app runs. */
public class YTD extends Application {
	private boolean in_app;
	private boolean shake_state;
	private String fake = "false1";
	private File main_dir;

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
