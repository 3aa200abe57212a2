/*
 * Runs first on launch. It saves this activity's ComponentName into ComplexPreferences on a
 * background task and resets two stored flags. After a 500 ms pause on a plain thread, it opens
 * Splash. The flag writes use commit(), so they are on disk before this method returns and before
 * any later screen can read them.
 */
package com.fenletia.piclock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class Splash1 extends AppCompatActivity {
	private ComplexPreferences complexPreferences = null;
	public static ComponentName cname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash1);
		Utils.langInit(this);
		cname=getComponentName();

		new StoreDate().execute(cname);

		SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp_finish.edit();
		editor.putBoolean("cleartasknew", false);
		editor.commit();
		SharedPreferences fake_sp = getSharedPreferences("FakePassword", MODE_PRIVATE);
		editor = fake_sp.edit();
		editor.putString("checkfake", "false1");
		editor.commit();
		Thread timer = new Thread() {
			public void run() {
				try {
					// startActivity is called from this worker thread after the delay, and Splash1
					// itself is not finished here.
					sleep(500);
					Intent intent = new Intent(Splash1.this, Splash.class);
					startActivity(intent);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		timer.start();
	}

	private class StoreDate extends AsyncTask<ComponentName, Void, Void> {
		@Override
		protected Void doInBackground(ComponentName... params) {

			// ComplexPreferences is built on the background thread; a null result skips the store,
			// so nothing is saved.
			complexPreferences = ComplexPreferences.getComplexPreferences(Splash1.this.getBaseContext(), "shivamsingh", MODE_PRIVATE);
			if (complexPreferences != null) {
				complexPreferences.putObject("component_name", params[0]);
				complexPreferences.commit();
			}
			return null;
		}
	}
}
