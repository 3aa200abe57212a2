/*
 * Collects a new numeric PIN on a twelve-key grid and saves it once the user has typed it twice.
 * Digit keys add to typedPin, Del drops its last digit, and Ok advances a two-step state kept in
 * confirming: step one checks the length and clears the field, step two compares against the first
 * entry. A match stores the PIN under pass in the Password preferences and opens ConfigureMail,
 * while a mismatch goes back to step one.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

public class Registration extends AppCompatActivity {
	
	/**
	 * Key labels in grid order: position 9 is Ok and 11 is Del, and the adapter's count and the Ok
	 * styling both depend on this order.
	 */
	static final String[] numbers = new String[] {
	  "1", "2", "3",
	  "4", "5", "6",
	  "7", "8", "9",
	  "Ok", "0", "Del"
	};

	TextView tv;

	String typedPin = "";
	EditText et;
 
	MyAdapter P_adapter;
	GridView gridView;

	String text;
	String password;
	String password1;
	/**
	 * 0 while the first entry is typed, 1 while the repeat is typed.
	 */
	int confirming = 0;
	int leftOnPurpose = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		
		Utils.langInit(this);
		
		gridView = findViewById(R.id.grid1);
		et = findViewById(R.id.editText1);
		// Tints the field's background white; mutate keeps the tint from reaching other views that
		// share the same drawable.
		et.getBackground().mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
		et.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		tv = findViewById(R.id.register_tv_pin);
		P_adapter = new MyAdapter(numbers.length);
		gridView.setAdapter(P_adapter);
				
	} 
	
	class MyAdapter extends BaseAdapter{
		
		LayoutInflater minflator =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int pos;
		int count;
		
		public MyAdapter(int count){
			this.count = count;
		} 

		public int getCount(){
			return count;
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}
		
		
		class ViewHolder{
			Button but_pass;
		}
		
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			
			// pos is set just before it is read, so each button gets the label for its own
			// position.
			pos = position;
			ViewHolder holder ;
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = minflator.inflate(R.layout.button_row, null);
				holder.but_pass = convertView.findViewById(R.id.button_pass);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.but_pass.setText(numbers[pos]);
			
			// Only the Ok key gets the darker background.
			if(position == 9) holder.but_pass.setBackgroundColor(Color.parseColor("#083f95"));
			
			holder.but_pass.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					text  = numbers[position];
                    // text is always an element of numbers, and string literals with the same text
                    // share one instance, so these reference comparisons match the Del and Ok
                    // keys.
                    if(text == "Del"){
                     if(typedPin.length() > 0){
                		typedPin =  typedPin.substring(0, typedPin.length() - 1);
                		et.setText(typedPin);
                     }
                    } else if(text == "Ok"){
                    	
                    	if(confirming == 1){
                    		
                             // The repeat is read from the field, which mirrors typedPin.
                             password1  = et.getText().toString();
                             if (password.equals(password1)){
                                   SharedPreferences sp=getSharedPreferences("Password",Context.MODE_PRIVATE);
            	               SharedPreferences.Editor editor = sp.edit();
            			       editor.putString("pass", password);
            			       editor.commit();
            			       System.out.println("Shared Preference Created");
                               leftOnPurpose = 1;
                               Intent i = new Intent(Registration.this,ConfigureMail.class);
                    		   finish();
                    		   startActivity(i);
            			
            			
                              }else{
                                  Toast.makeText(Registration.this, getResources().getString(R.string.Password_Wrong), Toast.LENGTH_SHORT).show();
                                  et.setText("");
                                  // A mismatch resets to step one, so both entries must be typed
                                  // again.
                                  confirming = 0;
                                  et.setHint(getResources().getString(R.string.registration_pin_hint));
                                  typedPin = "";
                              }
                            
                           } else {

                        	   password  = et.getText().toString();
                        	   // Accepts 4 to 8 digits: "123" gets a toast and is cleared, "1234"
                        	   // moves on to confirmation, and "123456789" is rejected.
                        	   if(3 < password.length() && password.length() < 9){
	                        	et.setText("");
	                        	et.setHint(getResources().getString(R.string.Re_Enter_Password));
	                    		typedPin = "";
	                    		confirming = 1;
                        	   } else {
                        		   Toast.makeText(Registration.this, getResources().getString(R.string.Password_min_char), Toast.LENGTH_SHORT).show();
                        		   et.setText("");
                        		   typedPin = "";
                        	   }
                            }
                    } else {
                    	// Digit keys append their label, e.g. typedPin "12" plus key 3 gives
                    	// "123", and the field is reset from typedPin each time.
                    	typedPin = typedPin.concat(text);
                		et.setText(typedPin);
                		
                    }
				
				}
			});
			
			return convertView;
		}
		
	}

}
