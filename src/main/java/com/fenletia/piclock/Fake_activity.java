/*
 * Collects a replacement password on a twelve-key grid in two rounds and saves it under
 * "fakepass". The first Ok stores the typed digits. The second Ok must match them and must differ
 * from the saved "pass" value. Digit keys append to a shared buffer mirrored into the edit text,
 * and Del trims it. When the app's shake setting is on, an accelerometer listener, registered
 * between onResume and onPause, jumps to the home screen on a shake. Leaving without the finishing
 * flag set records "cleartasknew" in the "finish" preferences.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

public class Fake_activity extends AppCompatActivity {
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
	GridView gridView;
	/**
	 * text is the label of the last key pressed, password the first entry and password1 the
	 * confirmation entry.
	 */
	String text,password,password1;
	EditText et;
	TextView tv;
	/**
	 * Digits typed so far, copied into et after every change and reset after each Ok.
	 */
	String typed="";
	/**
	 * 0 while taking the first entry, 1 while taking the confirmation.
	 */
	int step=0;
	boolean shake_state;
	/**
	 * Key labels in grid position order; positions 9 and 11 are the action keys, all others append
	 * a digit.
	 */
	static final String[] numbers = new String[] {
		"1","2","3","4","5","6","7","8","9","Ok","0","Del"};
	 MyAdapter adapter ;
	 String mainPassword;
	 /**
	  * Set to 1 once the activity ends through back or a successful save; onStop writes
	  * "cleartasknew" only while it is still 0.
	  */
	 int finishing=0;

	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_fake_activity);
			Utils.langInit(this);
			gridView = findViewById(R.id.grid3);
			et =findViewById(R.id.editText1_create_password);
			tv =findViewById(R.id.register_tv_pin_create_password);
			SharedPreferences sharedpreferences = getSharedPreferences("Password", MODE_PRIVATE);
			// A new entry equal to this stored value, ignoring case, is refused; "0" is used when
			// nothing is stored.
			mainPassword = sharedpreferences.getString("pass","0");
			// Read once here; onResume and onPause test the same flag, so mSensorManager is only
			// used when it was created above.
			shake_state = ((YTD)getApplicationContext()).isShake_state();
	        if(shake_state){
	            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	            mSensorListener = new ShakeEventListener();         
	            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
	                @Override
	                public void onShake() {
	                    Intent i = new Intent(Intent.ACTION_MAIN);
	                    i.addCategory(Intent.CATEGORY_HOME);
	                    startActivity(i);
	                }
	            }); 
	        }
	       
			adapter = new MyAdapter(numbers.length);
			gridView.setAdapter(adapter);
	      }  
	    
		 @Override
		  protected void onResume() {
		    super.onResume();
		    if(shake_state){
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
		 
		 @Override
		 public void onBackPressed() {	  
			 super.onBackPressed();	
				finishing = 1;
		 		finish();
		 }

		 @Override
		 	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 		
		 		if (keyCode == KeyEvent.KEYCODE_BACK) {
		 			finishing = 1;
		 			finish();
		 		}
		 		// Returns false for every key, including back after finishing, so the key is not
		 		// marked as consumed.
		 		return false;
		 	}

		@Override
		protected void onStop() {
			super.onStop();	
			PowerManager pw = (PowerManager) this.getSystemService(Context.POWER_SERVICE); 
			boolean screenOn = pw.isScreenOn();	 
			  // If the screen went off while this activity was showing, the home screen is
			  // launched so this keypad is no longer in front.
			  if(!screenOn)
				 {   
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
					   }
			  
				// Any stop other than back or a successful save counts as leaving mid-flow.
				if(finishing == 0){
		 		SharedPreferences sp = getSharedPreferences("finish", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("cleartasknew", true);
				editor.commit();
				}
		 }
	 /**
	  * Builds one button per key from button_row; count is numbers.length, so the grid has twelve
	  * cells.
	  */
	 class MyAdapter extends BaseAdapter {

		 int count;
		

		public MyAdapter(int count) {
			this.count = count;
		}

		class ViewHolder {
			Button  but_pass;
			
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {

			// The grid never reads items; getView takes labels straight from numbers.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}
		LayoutInflater minflator=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int pos;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
				
			 // pos is a shared field overwritten on every call and only read right away for the
			 // label; the click handler captures the final position instead.
			 pos = position;
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();	
				convertView =minflator.inflate(R.layout.button_row, null);
				holder.but_pass=convertView.findViewById(R.id.button_pass);
				convertView.setTag(holder);
			}	
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.but_pass.setText(""+numbers[pos]);
			holder.but_pass.setTextSize(24);
			// Highlights the Ok key.
			if(position == 9){
				holder.but_pass.setBackgroundColor(Color.parseColor("#083f95"));
			}
			// A new listener is attached on every bind, so a recycled button always acts for its
			// current position.
			holder.but_pass.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
				
					text = numbers[position];
					
					// text always comes from the numbers array, so it is the same interned literal
					// as "Del".
					if (text =="Del") {
						if (typed.length() > 0) {
							typed = typed.substring(0, typed.length() - 1);
							et.setText(typed);
						}
						
					} else {
                        if(text =="Ok"){
		
                    	// Second Ok: check the confirmation against the first entry and against
                    	// the current "pass" value.
                    	if (step==1) {
							password1 = et.getText().toString();
							
							// Example: with "pass" stored as "1234", entering 1234 twice gives
							// confirmed and sameAsMain both true and shows same_password; entering 5678 twice
							// gives confirmed true, sameAsMain false, and is saved.
							boolean sameAsMain = password1.equalsIgnoreCase(mainPassword);
							boolean confirmed = password.equals(password1);
						if(confirmed && !sameAsMain){
							SharedPreferences sharedpreferences = getSharedPreferences("Password", MODE_PRIVATE);
					        SharedPreferences.Editor editor = sharedpreferences.edit();
					        editor.putString("fakepass",password);
					        editor.commit();
					        Toast.makeText(Fake_activity.this, ""+getResources().getString(R.string.fake_password_sucessfully_changed), Toast.LENGTH_SHORT).show();
					        finishing = 1;
							finish();
							
						}else {
							// Either failure clears the field and returns to step 0, so both
							// entries must be typed again.
							if(!confirmed){
								Toast.makeText(Fake_activity.this, ""+getResources().getString(R.string.Password_Wrong), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(Fake_activity.this, ""+getResources().getString(R.string.same_password), Toast.LENGTH_SHORT).show();
									}							
					
							et.setText("");
							tv.setText(R.string.create_fake_password);
							step=0;
							typed = "";
									 }
								
						}
						
						else {
							// First Ok: remember the entry, even if empty, clear the field and
							// prompt for re-entry.
							password = et.getText().toString();
							et.setText("");
							tv.setText(""+getResources().getString(R.string.Re_Enter_Password));
							typed = "";
							step=1;
							
						}
                        
                     
					} else {
						
						// No length limit is applied to the digit buffer.
						typed = typed.concat(text);
						et.setText(typed);
					}}
					}
				});
			
			return convertView;
		} }
	 	
	 }
