/*
 * Routes app start by the stored password: reads "pass" from the "Password" preferences with "0"
 * as the default and keeps it in the public static password field. When the value compares equal
 * to "0", it shows the splash layout, whose button opens Registration; otherwise it goes straight
 * to PassWordEntry.
 */
package com.fenletia.piclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.fenletia.piclock.activities.PassWordEntry;

public class Splash extends AppCompatActivity {
	Button button;
	public static String password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp_pass = getSharedPreferences("Password", MODE_PRIVATE);
		password = sp_pass.getString("pass", "0");
		System.out.println("password in Shared Preference");
		if (password == "0") {
			setContentView(R.layout.splash);
			Utils.langInit(this);
			button = findViewById(R.id.button1);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i = new Intent(Splash.this, Registration.class);
					finish();
					startActivity(i);
				}
			});
		} else {
			Intent i = new Intent(Splash.this, PassWordEntry.class);
			// finish() runs before startActivity, so this screen leaves the back stack while the
			// next one still starts.
			finish();
			startActivity(i);
		}
	}
}
