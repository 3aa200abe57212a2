/*
 * Activity that moves the photo paths held in ManagePic.item_click_move into another photo folder.
 * onCreate previews the first selected photo and calls listEntry1, which fills three parallel
 * lists (folder name, first image path or null, image count as text) for every folder except the
 * current one. ListAdapter2 shows those lists in a ListView with one extra row that opens a
 * create-folder dialog. Tapping a folder copies each selected file into it, deletes the source,
 * clears the shared selection and finishes. The leftOnPurpose flag records a deliberate exit, and onStop
 * checks it before writing a preference.
 */
package com.fenletia.piclock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageMove extends AppCompatActivity {
    /**
     * Copied from the application object in onCreate; when true, a shake listener is created and
     * registered only while the activity is resumed.
     */
    boolean shake_state;
    ImageView image_moving;
    TextView photo_count;
    TextView image_folder_name;
    /**
     * Name of the folder the photos currently live in, taken from the "foldr_name" intent extra;
     * listEntry1 leaves this folder out of the list.
     */
    String folder_name;
    YTD myapp;
    File mainDirectory;
    /**
     * Number of real folder rows, set by listEntry1; the row at this position is the create-folder
     * entry.
     */
    int count1;
    ListAdapter2 adapter2;
    ListView folder_list;
    File main_folder_image1;
    /**
     * addedIndex and skippedCurrent are scratch state for listEntry1 and must be reset to 0 before
     * every relisting. leftOnPurpose stays 0 until the user leaves on purpose; onStop reads it.
     */
    int addedIndex = 0, skippedCurrent = 0, leftOnPurpose = 0;
    EditText et_name1;
    /**
     * The value "true1" selects the .SafeBoxfake tree for every path in this class; any other
     * value selects .SafeBox1.
     */
    String fake_state;
    /**
     * The three lists are parallel, so index i in each describes the same folder; they must be
     * cleared together.
     */
    ArrayList<String> folder_name1 = new ArrayList<String>();
    ArrayList<String> folder_image1 = new ArrayList<String>();
    ArrayList<String> no_of_image_folder1 = new ArrayList<String>();
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_move);
        Utils.langInit(this) ;

        myapp = (YTD) getApplicationContext();
        if (myapp.isIn_app()) {
            SetupAds();
        }
        toolbar=findViewById(R.id.toolbar);
        String title =  getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subTitle = getResources().getString(R.string.hide_photos_videos);
        toolbar.setSubtitle(subTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra key is spelled "foldr_name" and must match the sender's key exactly.
        folder_name = getIntent().getStringExtra("foldr_name");
        mainDirectory = myapp.getMain_dir();
        shake_state = myapp.isShake_state();
        fake_state = myapp.getFake();
        // mSensorManager and mSensorListener are only created here, so onResume and onPause must
        // keep the same shake_state check before touching them.
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                @Override
                public void onShake() {
                    // Shaking the device jumps to the home screen
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                }
            });
        }
        image_moving = findViewById(R.id.imageview_folder_image);
        photo_count = findViewById(R.id.Textview_photocount);
        image_folder_name = findViewById(R.id.textView_folder_name);
        folder_list = findViewById(R.id.listView_folder);
        // Reads element 0 unconditionally, so the activity must be started with at least one
        // selected path.
        Glide.with(this)
                .load(Uri.fromFile(new File(ManagePic.item_click_move.get(0))))
                .into(image_moving);
        // Chooses the plural string only for counts above one; for example, 1 selected gives "1
        // photo" and 3 gives "3 photos".
        if (ManagePic.item_click_move.size() > 1) {
            photo_count.setText(ManagePic.item_click_move.size() + " " + getResources().getString(R.string.photos));
        } else {
            photo_count.setText(ManagePic.item_click_move.size() + " " + getResources().getString(R.string.photo));
        }
        image_folder_name.setText(folder_name + " " + getResources().getString(R.string.Folder));
        listEntry1();
        // The extra last row is the "create folder" entry
        adapter2 = new ListAdapter2(count1 + 1);
        folder_list.setAdapter(adapter2);

        folder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position equals count1 only on the extra last row, because the adapter count is
                // count1 + 1.
                if (position == count1) {
                    final Dialog d = new Dialog(ImageMove.this);
                    d.setContentView(R.layout.alert_dialog_layout);
                    d.setTitle(getResources().getString(R.string.Create_Folder));
                    // Stored in a field so the OK handler and the show listener, which run later,
                    // can reach the current dialog's text box.
                    et_name1 = d.findViewById(R.id.editText_Folder_name);
                    Button ok = d.findViewById(R.id.button_ok);
                    Button folder_cancel = d.findViewById(R.id.button_folder_cancel);

                    ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String folder_name = et_name1.getText().toString();
                            if (folder_name.isEmpty()) {
                                Toast.makeText(ImageMove.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT).show();
                            } else {
                                // New folders go under the same tree that listEntry1 reads, so the
                                // new folder appears in the refreshed list.
                                if (fake_state.equals("true1")) {
                                    File dirr = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos" + File.separator + folder_name);
                                    if (!dirr.exists()) {
                                        dirr.mkdirs();
                                    }
                                } else {
                                    File dirr = new File(mainDirectory.toString() + "/.SafeBox1/Photos" + File.separator + folder_name);
                                    if (!dirr.exists()) {
                                        dirr.mkdirs();
                                    }
                                }
                                d.dismiss();
                                // listEntry1 appends to these lists and depends on addedIndex and skippedCurrent
                                // starting at 0, so all of them are reset before it runs again.
                                folder_name1.clear();
                                folder_image1.clear();
                                no_of_image_folder1.clear();
                                addedIndex = 0;
                                skippedCurrent = 0;
                                listEntry1();
                                adapter2 = null;
                                // A fresh adapter is built because ListAdapter2 fixes its row
                                // count in the constructor.
                                adapter2 = new ListAdapter2(count1 + 1);
                                folder_list.setAdapter(adapter2);
                            }
                        }
                    });
                    folder_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                    // The keyboard is requested only once the dialog is shown, because the
                    // EditText must be attached to a visible window first.
                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface d) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et_name1, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    d.show();

                } else {
                    // Rows below count1 line up with folder_name1, so position indexes it
                    // directly.
                    String fldr_name = folder_name1.get(position);
                    // Each file is handled in its own try block, so an exception on one path is
                    // printed, noted in moved, and the loop goes on with the next one.
                    boolean moved = true;
                    for (int i = 0; i < ManagePic.item_click_move.size(); i++) {
                        try {
                            File source = new File(ManagePic.item_click_move.get(i));
                            File target;
                            if (fake_state.equals("true1")) {
                                // The file name joins the current millisecond with the loop index.
                                // For example, time 1700 with i = 2 gives "17002" plus the suffix,
                                // which keeps names distinct within one batch.
                                target = new File(mainDirectory.toString() + "/.SafeBoxfake//Photos" + File.separator + fldr_name + File.separator + System.currentTimeMillis() + i + "hjhj.jpg");
                            } else {
                                target = new File(mainDirectory.toString() + "/.SafeBox1//Photos" + File.separator + fldr_name + File.separator + System.currentTimeMillis() + i + "hjhj.jpg");
                            }
                            try (InputStream in = new FileInputStream(source);
                                 OutputStream out = new FileOutputStream(target)) {

                                // Transfer bytes from in to out
                                byte[] buf = new byte[1024];
                                int len;

                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                                in.close();
                                out.close();
                            } catch (Exception e) {
                                target.delete();
                                throw e;
                            }
                            // The source is deleted only after both streams are closed, so the
                            // copy is complete before the original is removed.
                            source.delete();
                        } catch (Exception e) {
                            System.out.println(e);
                            moved = false;
                        }
                    }
                    Toast.makeText(ImageMove.this, getResources().getString(moved ? R.string.Photos_Moved_Successfully : R.string.Error), Toast.LENGTH_LONG).show();
                    // The selection list is static and shared with ManagePic, so it is cleared
                    // here to stop the moved paths from being reused.
                    ManagePic.item_click_move.clear();
                    leftOnPurpose=1;
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onBackPressed() {
        super.onBackPressed();
        // Marks this as a deliberate exit so onStop does not write the cleartasknew flag.
        leftOnPurpose=1;
        ManagePic.item_click_move.clear();

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back is handled the same way as in onBackPressed. The method returns false for every
        // key, so no key event is reported as consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK ) {

            leftOnPurpose=1;
            ManagePic.item_click_move.clear();
            finish();

        }

        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, like Back, drops the selection, sets leftOnPurpose and finishes.
            case android.R.id.home:
                leftOnPurpose=1;
                ManagePic.item_click_move.clear();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the activity stops because the screen turned off, the home screen is launched so this
        // activity is not left in front.
        boolean isScreenOn = pm.isScreenOn();

        if (!isScreenOn) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }


        // Leaving without an explicit exit flags the task to be cleared
        if (leftOnPurpose == 0) {
            // commit writes synchronously, so the flag is stored before onStop returns.
            SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }


    }

    /**
     * Called only when myapp.isIn_app() is true. It inflates the ad layout into ad_layout and
     * starts a banner load.
     */
    private void SetupAds() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        View ad_layout_advert = LayoutInflater.from(this).inflate(R.layout.ad_layout, null);
        ad_layout.addView(ad_layout_advert);

        AdView mAdView = ad_layout_advert.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView imageview;
        TextView Folder_Name;
        TextView Folder_count;

    }

    public class ListAdapter2 extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Fixed at construction; it includes the trailing create-folder row.
         */
        int count;
        int count_new;

        public ListAdapter2(int count) {

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.count = count;
            count_new = count - 1;
        }

        @Override
        public int getCount() {

            return count;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                v = mInflater.inflate(R.layout.list_row, null);
                holder.imageview = v.findViewById(R.id.folder_image);
                holder.Folder_Name = v.findViewById(R.id.folder_name);
                holder.Folder_count = v.findViewById(R.id.folder_image_count);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            try {
                System.out.println(folder_image1.size() + "==" + position);
                // Positions below the list size are folder rows; the single remaining position is
                // the create-folder row.
                if (folder_name1.size() > position) {
                    // A null image entry marks an empty folder, which gets default_logo and a "0
                    // photo" label instead of a thumbnail.
                    if (folder_image1.get(position) != null) {
                        System.out.println("image path is>>>>>>>>>>>" + folder_image1.get(position));
                        Glide.with(ImageMove.this)
                                .load(Uri.fromFile(new File(folder_image1.get(position))))
                                .into(holder.imageview);
                        holder.Folder_Name.setText(folder_name1.get(position));
                        // The count is stored as text and parsed back here, so a value of 1 or 0
                        // gets the singular label.
                        if (Integer.parseInt(no_of_image_folder1.get(position)) > 1) {
                            holder.Folder_count.setText(no_of_image_folder1.get(position) + " " + getResources().getString(R.string.photos));
                        } else {
                            holder.Folder_count.setText(no_of_image_folder1.get(position) + " " + getResources().getString(R.string.photo));
                        }
                    } else {
                        // Sets default_logo as the placeholder, error and fallback image, so the
                        // row shows it whenever this load doesn't yield an image.
                        Glide.with(ImageMove.this)
                                .load(Uri.fromFile(new File("xcs")))
                                .error(R.drawable.default_logo)
                                .placeholder(R.drawable.default_logo)
                                .fallback(R.drawable.default_logo)
                                .into(holder.imageview);
                        holder.Folder_Name.setText(folder_name1.get(position));
                        holder.Folder_count.setText("0 " + getResources().getString(R.string.photo));

                    }
                } else {
                    // Last row: "create folder" entry
                    Glide.with(ImageMove.this)
                            .load(Uri.fromFile(new File("xcs")))
                            .error(R.drawable.default_logo)
                            .placeholder(R.drawable.default_logo)
                            .fallback(R.drawable.default_logo)
                            .into(holder.imageview);
                    holder.Folder_Name.setText(getResources().getString(R.string.Create_Folder));
                    holder.Folder_count.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
    }

    // Lists every photo folder except the current one; once the current folder
    // has been skipped, addedIndex is shifted back so it still indexes folder_name1
    private void listEntry1() {
        // Both branches do the same work on different trees; only the base path changes.
        if (fake_state.equals("true1")) {
            File File_entry = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos");
            // listFiles returns an array with no guaranteed order, so the row order follows
            // whatever order it gives.
            File[] f = File_entry.listFiles();
            for (int i = 0; i < f.length; i++) {
                // The match ignores case, so a folder named "Trip" is skipped when the current
                // folder is "trip".
                if (folder_name.equalsIgnoreCase(f[i].getName())) {
                    skippedCurrent = 1;
                } else {
                    // For example, with entries A, current, B: i = 0 adds A at index 0 with addedIndex = 0.
                    // i = 1 is skipped, sets skippedCurrent, and addedIndex becomes 2. i = 2 sets addedIndex
                    // to 1, which is where B was just added.
                    if (skippedCurrent == 1) addedIndex = i - 1;
                    folder_name1.add(f[i].getName());
                    main_folder_image1 = new File(mainDirectory.toString() + "/.SafeBoxfake/Photos" + File.separator + folder_name1.get(addedIndex));
                    File[] image = main_folder_image1.listFiles();
                    // Counts every entry in the folder; the first entry returned becomes the
                    // thumbnail path.
                    if (image != null && image.length != 0) {
                        String no_of_images = String.valueOf(image.length);
                        no_of_image_folder1.add(no_of_images);
                        folder_image1.add(image[0].toString());
                    } else {
                        no_of_image_folder1.add("0");
                        folder_image1.add(null);
                    }
                }
                // addedIndex advances on skipped entries too, which is why it must be pulled back after the
                // skip.
                addedIndex++;
            }

            // The row count comes from the list size after the current folder was skipped.
            count1 = folder_name1.size();
        } else {
            File File_entry = new File(mainDirectory.toString() + "/.SafeBox1/Photos");
            File[] f = File_entry.listFiles();
            for (int i = 0; i < f.length; i++) {
                if (folder_name.equalsIgnoreCase(f[i].getName())) {
                    skippedCurrent = 1;
                } else {
                    // Same index correction as in the .SafeBoxfake branch: after the current
                    // folder is skipped, addedIndex is set to i - 1.
                    if (skippedCurrent == 1) addedIndex = i - 1;
                    folder_name1.add(f[i].getName());
                    main_folder_image1 = new File(mainDirectory.toString() + "/.SafeBox1/Photos" + File.separator + folder_name1.get(addedIndex));
                    File[] image = main_folder_image1.listFiles();
                    if (image != null && image.length != 0) {
                        String no_of_images = String.valueOf(image.length);
                        no_of_image_folder1.add(no_of_images);
                        folder_image1.add(image[0].toString());
                    } else {
                        no_of_image_folder1.add("0");
                        folder_image1.add(null);
                    }
                }
                addedIndex++;
            }

            // count1 feeds both the adapter size and the create-folder row test in the click
            // handler.
            count1 = folder_name1.size();
        }
    }
}
