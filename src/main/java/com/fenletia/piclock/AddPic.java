/*
 * Shows the photos of one device album (the "PhotoListArray" paths that AddPicFolder sends), each
 * with a check box that a tap on the photo flips, and moves the checked ones into the vault folder
 * "foldername": each file is moved, and the media scanner is told that its source is gone. Up and
 * Back return to the album list; a finished import returns to the folder's photos.
 */
package com.fenletia.piclock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class AddPic extends AppCompatActivity {

    ArrayList<String> image_path;
    /** One flag per photo, indexed like image_path; the import moves every true entry. */
    boolean[] thumbnailsselection;
    String folder_name;
    YTD myapp;
    BaseAdapter adapter;
    /** 1 when the screen leaves through its own navigation; onStop records "cleartasknew" only while it is 0. */
    int returning = 0;
    boolean shake_state;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_pic);
        Utils.langInit(this);
        myapp = (YTD) getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.pic_lock));
        toolbar.setSubtitle(getResources().getString(R.string.addVideoFolderNewToolbarSubtitle));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        image_path = getIntent().getStringArrayListExtra("PhotoListArray");
        folder_name = getIntent().getStringExtra("foldername");
        thumbnailsselection = new boolean[image_path.size()];
        shake_state = myapp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                public void onShake() {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                }
            });
        }
        adapter = new BaseAdapter() {
            public int getCount() {
                return image_path.size();
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.picrow1, parent, false);
                Glide.with(AddPic.this).load(Uri.fromFile(new File(image_path.get(position))))
                        .into((ImageView) convertView.findViewById(R.id.thumbImage));
                ((CheckBox) convertView.findViewById(R.id.itemCheckBox)).setChecked(thumbnailsselection[position]);
                return convertView;
            }
        };
        GridView grid = findViewById(R.id.gridView_my_pic1);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                thumbnailsselection[position] = !thumbnailsselection[position];
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addpic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToAlbums();
                break;
            case R.id.item_import:
                boolean any = false;
                for (boolean checked : thumbnailsselection)
                    any |= checked;
                if (any)
                    new ImportingPic().execute();
                else
                    Toast.makeText(this, getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backToAlbums();
    }

    /** AddPicFolder finished itself when it opened this screen, so it is started again for the same folder. */
    private void backToAlbums() {
        returning = 1;
        Intent i = new Intent(this, AddPicFolder.class);
        i.putExtra("foldr_name", folder_name);
        finish();
        startActivity(i);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        returning = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
        if (returning == 0) {
            SharedPreferences.Editor editor = getSharedPreferences("finish", MODE_PRIVATE).edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }
    }

    private class ImportingPic extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AddPic.this);
            dialog.setMessage(getResources().getString(R.string.hiding_pics));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String tree = myapp.getFake().equals("true1") ? "/.SafeBoxfake/Photos/" : "/.SafeBox1/Photos/";
            File dir = new File(myapp.getMain_dir() + tree + folder_name);
            dir.mkdirs();
            for (int k = 0; k < thumbnailsselection.length; k++) {
                if (thumbnailsselection[k]) {
                    File afile = new File(image_path.get(k));
                    try {
                        // Named like the camera's and the mover's files, so photos of one name from two albums both stay.
                        FileUtils.moveFile(afile, new File(dir, System.currentTimeMillis() + "" + k + "hjhj.jpg"));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.cancel();
            returning = 1;
            finish();
        }
    }
}
