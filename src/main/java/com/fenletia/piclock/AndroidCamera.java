/*
 * Opens the system camera at once and has it write the photo into a hidden folder under the app's
 * main directory, then closes when the camera returns. The app-wide fake state picks the tree:
 * "true1" uses .SafeBoxfake and anything else uses .SafeBox1, each followed by Photos/ and the
 * folder name passed as "foldr_name". The leftOnPurpose flag tells onStop whether the exit was deliberate.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;

public class AndroidCamera extends AppCompatActivity {


    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_FROM_CAMERA = 1;
    private Uri mImageCaptureUri;
    String folder_name_to_save;
    File file;
    String fileName;
    String filepath;
    Bitmap bitmap;
    File mainDirectory;
    YTD myapp;
    int orientation;
    String fake_state;
    /**
     * Stays 0 until back or a camera result ends the activity; while it is 0, onStop records
     * "cleartasknew".
     */
    int leftOnPurpose=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        folder_name_to_save = getIntent().getStringExtra("foldr_name");
        myapp = (YTD)getApplicationContext();
        mainDirectory = myapp.getMain_dir();
        fake_state = myapp.getFake();
        // getFake() must return a non-null value here, since equals is called on it.
        if(fake_state.equals("true1"))
        {
            File f = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos/" + folder_name_to_save);
            // The folder is created first because the camera app writes straight to the target
            // file and needs its directory to exist.
            if(!f.exists())
            {
                f.mkdirs();
            }

            // The file name is the current time in milliseconds plus a fixed suffix, e.g.
            // 12345hjhj.jpg. Two captures in one folder get different names unless taken in the
            // same millisecond.
            file = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos/" + folder_name_to_save + File.separator + System.currentTimeMillis() + "hjhj.jpg");
        }
        else {
            File f = new File(mainDirectory.toString() + "/.SafeBox1/Photos/" + folder_name_to_save);
            if(!f.exists())
            {
                f.mkdirs();
            }

            file = new File(mainDirectory.toString() + "/.SafeBox1/Photos/" + folder_name_to_save + File.separator + System.currentTimeMillis() + "hjhj.jpg");
        }

        mImageCaptureUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

        Intent i = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera to save the full-size image into this file rather than
        // return a thumbnail in the result intent.
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(i, PICK_FROM_CAMERA);

    }

    @Override
    protected void onStop() {
        super.onStop();

// Screen turned off: go to the home screen
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if(isScreenOn == false)
        {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory( Intent.CATEGORY_HOME );
            startActivity(homeIntent);
        }

// Left without back: flag the task to be cleared
        if(leftOnPurpose==0) {
            SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew",true);
            editor.commit();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        leftOnPurpose=1;
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false. Only back does anything here: it marks the exit as deliberate
        // and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftOnPurpose=1;
            finish();
        }
        return false;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // True for any nonzero code, RESULT_OK included. A cancelled capture (code 0) shows
        // nothing; either way this layout-less screen closes.
        if (resultCode != RESULT_CANCELED || resultCode == RESULT_OK) {
            Toast.makeText(AndroidCamera.this,getResources().getString(R.string.Image_saved), Toast.LENGTH_SHORT).show();
        }
        leftOnPurpose=1;
        finish();
    }

}
