/*
 * Opens the PIN entry screen when the dialed text is a star followed by the saved PIN or fake PIN,
 * and clears the result data so the code is not passed on as a number.
 */
package com.fenletia.piclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenletia.piclock.activities.PassWordEntry;

public class MyReceiver extends BroadcastReceiver{

	String pn;

	@Override
	public void onReceive(Context context,Intent intent){

		SharedPreferences sp = context.getSharedPreferences("Password", Context.MODE_PRIVATE);
	    String pin = sp.getString("pass", "0");
	    String fakePin = sp.getString("fakepass", "0");


        //if text is null get from intent
        String result = this.getResultData();
        if (result == null){
            // This fallback strips spaces, so "*12 34" matches a PIN of 1234; result data already
            // set by an earlier receiver is used unchanged.
            result = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER).replace(" ","");
        }

        // "0" is what an unset PIN reads as, so "*0" opens nothing.
        if (!result.equals("*0") && (result.equals("*" +pin) || result.equals("*" +fakePin))){

        //stop call screen
            this.setResultData(null);
            Intent i = new Intent();
            i.setClass(context, PassWordEntry.class);
            // Starts PassWordEntry in a fresh task, clearing any existing one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }

    }
}
