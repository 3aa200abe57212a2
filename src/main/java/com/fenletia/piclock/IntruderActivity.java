/*
 * Lists the images in the Intruder folder under the app's main directory, each with its
 * last-modified time and a checkbox. The user can open one, check or clear all rows, or delete the
 * checked ones. Pickfiles fills three static lists that hold one image per index, and the adapter,
 * the delete task and IntruderImageview all read them by that index. An int stored as
 * "intruderact" in the "finish" preferences records whether the screen is being left on purpose
 * (1) or not (0), and onStop turns a 0 into a "cleartasknew" flag. When shake is enabled, a shake
 * opens the home screen.
 */
package com.fenletia.piclock;

import android.annotation.SuppressLint;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class IntruderActivity extends AppCompatActivity {

    ListView intruder_list;
    TextView intruder_text;
    YTD myapp;
    File mainDirectory;
    /**
     * Read once in onCreate. It decides whether mSensorManager and mSensorListener are created, so
     * onResume and onPause check it before touching them.
     */
    boolean shake_state;
    /**
     * One flag per row, indexed like the static lists. Pickfiles allocates it, so it stays null
     * when the folder could not be listed, and the delete action then does nothing.
     */
    private boolean[] checkbox_status;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    Toolbar toolbar;
    /**
     * Static so IntruderImageview can read the entry for a clicked row. The three lists hold the
     * same image at the same index (file Uri, formatted date, path string) and are rebuilt in
     * onCreate and after deletion.
     */
    public static ArrayList<Uri> intruder_image_paths;
    public static ArrayList<String> intruder_image_details;
    public static ArrayList<String> intruder_image_file;
    /**
     * intruder_count is the row count handed to the adapter. allChecked drives select-all: at 0 the next
     * tap checks every row, at 1 it clears them.
     */
    int intruder_count, allChecked = 0;
    ProgressDialog progress1;
    IntruderAdapter Iadapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_intruder);
        Utils.langInit(this);
        myapp = (YTD) getApplicationContext();
        // The banner is added only when isIn_app returns true.
        if(myapp.isIn_app()){
        SetupAds();}
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subTitle = getResources().getString(R.string.intruderToolbarSubtitle);
        toolbar.setSubtitle(subTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainDirectory = myapp.getMain_dir();
        // Shake action---------------------------
        shake_state = myapp.isShake_state();
        // The listener is built here but only receives events while registered in onResume.
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener
                    .setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                        @Override
                        public void onShake() {
                            // Opens the home screen, which sends this activity to the background
                            // without finishing it.
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(homeIntent);
                        }
                    });
        }
        // Marks the screen as entered normally. Every deliberate way out writes 1 before leaving,
        // so a 0 seen in onStop means the user left some other way.
        SharedPreferences sp_finish = getSharedPreferences("finish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("intruderact", 0);
        editor.commit();
        intruder_list = findViewById(R.id.intruder_listView);
        intruder_text = findViewById(R.id.intruder_textview);
        // New lists are created because Pickfiles only appends, so earlier contents would
        // otherwise stay mixed in.
        intruder_image_paths = new ArrayList<Uri>();
        intruder_image_details = new ArrayList<String>();
        intruder_image_file = new ArrayList<String>();
        // Get all images in Intruder folder
        Pickfiles();

        // The empty message also shows when the folder could not be listed, since intruder_count
        // then stays 0.
        if (intruder_count == 0) {
            intruder_text.setVisibility(View.VISIBLE);
        } else {
            intruder_text.setVisibility(View.GONE);
            Iadapter = new IntruderAdapter(intruder_count);
            intruder_list.setAdapter(Iadapter);

        }
        intruder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Writes 1 before starting the viewer so the onStop that follows treats the leave
                // as deliberate and does not set cleartasknew.
                SharedPreferences sp_finish = getSharedPreferences("finish",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_finish.edit();
                editor.putInt("intruderact", 1);
                editor.commit();
                Intent i = new Intent(IntruderActivity.this,
                        IntruderImageview.class);
                // The row position is used directly as the index into the static lists that
                // IntruderImageview reads.
                i.putExtra("clicked_position", position);
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.intruder, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed. onPause unregisters it, so the sensor is not read in the
        // background.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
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
    protected void onStop() {
        super.onStop();
        SharedPreferences sp_finish = getSharedPreferences("finish",
                Context.MODE_PRIVATE);
        // Defaults to 2 when the key was never written, and that value leaves cleartasknew
        // untouched.
        int f = sp_finish.getInt("intruderact", 2);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        boolean isScreenOn = powerManager.isScreenOn();
        // When the screen has turned off, the activity is finished, so the list is not left open
        // behind the lock.
        if (!isScreenOn) {
            finish();

        }
        // A 0 means the stop came without any of the deliberate exits, for example the home
        // button. That case is recorded as cleartasknew = true for other code to read.
        if (f == 0) {
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }
    }

    @Override
    protected void onRestart() {
        // Returning from the viewer or the background re-arms the 0 state, so a later stop is
        // judged afresh.
        super.onRestart();
        SharedPreferences sp_finish = getSharedPreferences("finish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("intruderact", 0);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Writes 1 before finishing so the coming onStop does not set cleartasknew.
        SharedPreferences sp_finish = getSharedPreferences("finish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("intruderact", 1);
        editor.commit();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here too. Any key returns false, so no key event is reported as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences sp_finish = getSharedPreferences("finish",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putInt("intruderact", 1);
            editor.commit();

            finish();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Set to true when at least one row is checked. Only then does the delete task run;
        // otherwise a toast asks the user to select one.
        boolean anyChecked = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                SharedPreferences sp_finish = getSharedPreferences("finish",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_finish.edit();
                editor.putInt("intruderact", 1);
                editor.commit();
                finish();
                break;
            case R.id.item_delete:
                // checkbox_status is null when the folder was never listed, and the delete item
                // then does nothing.
                if (checkbox_status != null) {
                    for (int i = 0; i < checkbox_status.length; i++) {
                        if (checkbox_status[i])
                            anyChecked = true;
                    }
                    if (anyChecked) {
                        new Delete_pic().execute();
                    } else
                        Toast.makeText(IntruderActivity.this, getResources().getString(R.string.select_one),
                                Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_select_all_checkbox:
                if (Iadapter != null) {
                    // Example with three rows and allChecked = 0: the tap sets all three flags true and allChecked
                    // to 1. The next tap clears all three and sets allChecked back to 0.
                    if (allChecked == 0) {
                        for (int i = 0; i < checkbox_status.length; i++)
                            checkbox_status[i] = true;
                        allChecked = 1;
                        Iadapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < checkbox_status.length; i++)
                            checkbox_status[i] = false;
                        allChecked = 0;
                        Iadapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the checked images off the UI thread behind a non-cancelable dialog, then reloads
     * the folder and replaces the adapter.
     */
    class Delete_pic extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progress1 = new ProgressDialog(IntruderActivity.this);
            progress1.setIndeterminate(true);
            progress1.setCancelable(false);
            progress1.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            File afile;
            // Index k matches intruder_image_file because Pickfiles builds both from the same pass
            // over the folder.
            for (int k = 0; k < checkbox_status.length; k++) {
                System.out.println("checked position !" + k);

                if (checkbox_status[k]) {
                    afile = new File(intruder_image_file.get(k));
                    afile.delete();

                    // A media-scan broadcast is sent for each deleted path so the system media
                    // index can drop it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is reloaded only if the dialog is still showing.
            if (progress1.isShowing()) {
                progress1.dismiss();

                // The lists are cleared first because Pickfiles appends. The count is reset so
                // that a failed listing leaves zero rows.
                intruder_image_paths.clear();
                intruder_image_file.clear();
                intruder_image_details.clear();
                intruder_count = 0;
                Pickfiles();
                intruder_text.setVisibility(intruder_count == 0 ? View.VISIBLE : View.GONE);
                // A new adapter is needed because IntruderAdapter fixes its row count at
                // construction.
                Iadapter = null;
                Iadapter = new IntruderAdapter(intruder_count);
                intruder_list.setAdapter(Iadapter);
            }

        }

    }

    class ViewHolder {
        int id;
        ImageView imageview;
        CheckBox intruder_checkbox;
        TextView intruder_filename;
    }

    /**
     * Row count is fixed when the adapter is built. Each row reads the static lists and
     * checkbox_status at its position.
     */
    public class IntruderAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        int count, id;

        public IntruderAdapter(int count) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Returns the position itself; rows have no separate data object.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row once and caches its child views in a ViewHolder tag. Recycled rows
            // skip findViewById.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.group_row, null);
                holder.imageview = (ImageView) convertView
                        .findViewById(R.id.fb_user_pages_picture);
                holder.intruder_filename = (TextView) convertView
                        .findViewById(R.id.fb_user_pages_name);
                holder.intruder_checkbox = (CheckBox) convertView
                        .findViewById(R.id.intruder_checkBox);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }
            // The ids are reassigned on every bind because recycled views still carry an old row's
            // position. The click handler reads the checkbox id to find its row.
            holder.imageview.setId(position);
            holder.intruder_checkbox.setId(position);
            holder.intruder_checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;

                    id = cb.getId();
                    // Toggles from the array, not from the checkbox's own state, and writes both
                    // so they stay in agreement.
                    if (checkbox_status[id]) {
                        cb.setChecked(false);
                        checkbox_status[id] = false;
                    } else {
                        cb.setChecked(true);
                        checkbox_status[id] = true;

                    }
                }
            });

            // Any exception while binding is printed, and the row is returned partly filled.
            try {
                System.out.println(intruder_image_paths.size()+"???????????????=="+String.valueOf(intruder_image_paths.get(position)));
                Glide.with(IntruderActivity.this).load(Uri.fromFile(new File(intruder_image_paths.get(position).getPath())))
                        .error(R.drawable.video_default)
                        .placeholder(R.drawable.video_default)
                        .fallback(R.drawable.video_default)
                        .into(holder.imageview);
                holder.intruder_filename.setText(intruder_image_details.get(position));
                // Restores the stored check state, since a recycled checkbox still shows the
                // previous row's state.
                holder.intruder_checkbox.setChecked(checkbox_status[position]);
                holder.id = position;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Adds one entry per item returned by listFiles, in the returned order, with no filtering by
     * type. It then sets intruder_count and a fresh all-false checkbox_status.
     */
    @SuppressLint("SimpleDateFormat") private void Pickfiles() {
        File dir = new File(mainDirectory.toString() + "/" + "Intruder");
        // null when the folder is missing or unreadable. Nothing is then added, and neither the
        // count nor checkbox_status is changed.
        File[] listFile = dir.listFiles();
        // Day-month-year then hours:minutes on a 24-hour clock, taken from each file's
        // last-modified time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        if (listFile != null) {
            System.out.println("File length is>>>>>>>>>>>>>>>> "+listFile.length);
            for (int i = 0; i < listFile.length; i++) {

                System.out.println("Content Inside File : "
                        + listFile[i].toString());

                String date = sdf.format(listFile[i].lastModified());

                System.out.println(" File Details: " + date);

                intruder_image_file.add(listFile[i].toString());
                intruder_image_paths.add(Uri.fromFile(listFile[i]));
                intruder_image_details.add(date);
            }
            intruder_count = intruder_image_paths.size();

            System.out.println("no. of images : " + intruder_count);
            // A new array starts all false, so selections are cleared after every load and the
            // next select-all tap checks every row.
            checkbox_status = new boolean[intruder_count];
            allChecked = 0;
        }


    }
    /**
     * Builds a smart banner and places it in ad_layout. It is only called when isIn_app is true.
     */
    private void SetupAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        RelativeLayout rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
    }

}
