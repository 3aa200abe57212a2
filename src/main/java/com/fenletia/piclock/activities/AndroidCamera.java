/*
 * Builds a JPEG path stamped with the current time inside a per-folder directory under the stored
 * base path. It exposes that path through a FileProvider URI and hands it to the system camera
 * app, which writes the photo there. onCreate does all the setup and starts the capture at once,
 * and onActivityResult only shows a message and finishes. leftOnPurpose records whether the
 * activity ended through back or a camera result. onStop writes a "cleartasknew" flag to the
 * "finish" preferences whenever neither happened.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;

import java.io.File;

public class AndroidCamera extends AppCompatActivity {
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_FROM_CAMERA = 1;
    Bitmap bitmap;
    /**
     * leftOnPurpose stays 0 until back or a camera result closes the activity, then becomes 1;
     * onStop reads it to decide whether to write the flag.
     */
    int orientation, leftOnPurpose = 0;
    File file, mainDirectory;
    String fileName, filepath, fake_state, folder_name_to_save;
    YTD myapp;
    private Uri mImageCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Names the album subfolder that the photo is saved into; the extra key must be spelled
        // exactly "foldr_name" by the sender.
        folder_name_to_save = getIntent().getStringExtra("foldr_name");

        myapp = (YTD) getApplicationContext();

        SharedPreferences sh = getSharedPreferences("CURRENT_PATH",
                Context.MODE_PRIVATE);
        // PATH must already be stored, because new File(null) throws a NullPointerException.
        String path = sh.getString("PATH", null);
        mainDirectory = new File(path);

        fake_state = myapp.getFake();
        // Only the exact value "true1" selects the .SafeBoxfake tree, and any other value selects
        // .SafeBox1; getFake must not return null, or equals throws.
        if (fake_state.equals("true1")) {
            File safeFolder = new File(mainDirectory.toString()
                    + "/.SafeBoxfake" + "/Photos/" + folder_name_to_save);

            if (!safeFolder.exists()) {
                // mkdirs also creates missing parent directories, so the camera app has an
                // existing folder to write into.
                safeFolder.mkdirs();
            }

            // The file name is the digits of System.currentTimeMillis() followed by the fixed
            // suffix and ".jpg", so two shots taken in different milliseconds get different names.
            file = new File(mainDirectory.toString() + "/.SafeBoxfake"
                    + "/Photos/" + folder_name_to_save + File.separator
                    + System.currentTimeMillis() + "hjhj" + ".jpg");
        } else {
            File safeFolder = new File(mainDirectory.toString()
                    + "/.SafeBox1" + "/Photos/" + folder_name_to_save);

            if (!safeFolder.exists()) {
                safeFolder.mkdirs();
            }

            file = new File(mainDirectory.toString() + "/.SafeBox1" + "/Photos/"
                    + folder_name_to_save + File.separator
                    + System.currentTimeMillis() + "hjhj" + ".jpg");
        }

        // The authority is the package name plus ".provider"; getUriForFile throws
        // IllegalArgumentException unless a FileProvider is registered under that authority and
        // covers this directory.
        mImageCaptureUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to the URI instead of returning a
        // thumbnail in the result Intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // when screen off.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // If the stop was caused by the screen turning off, the home screen is brought to the
        // front.
        if (!powerManager.isScreenOn()) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }

        if (leftOnPurpose == 0) {
            SharedPreferences app = getSharedPreferences("finish",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = app.edit();
            edit.putBoolean("cleartasknew", true);
            edit.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Marking the exit as deliberate stops onStop from setting the cleartasknew flag.
        leftOnPurpose = 1;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            leftOnPurpose = 1;
            finish();
        }
        // Back is handled by finishing here; returning false reports the key as unhandled to the
        // framework.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any result other than RESULT_CANCELED counts as a saved photo and shows the toast; both
        // branches mark the exit as deliberate and finish.
        if (resultCode != RESULT_CANCELED || resultCode == RESULT_OK) {
            Toast.makeText(this, getResources().getString(R.string.Image_saved), Toast.LENGTH_SHORT)
                    .show();
            leftOnPurpose = 1;
            finish();
        } else {
            leftOnPurpose = 1;
            finish();
        }
    }

}
