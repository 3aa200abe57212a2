/*
 * Shows the files of one hidden folder as a thumbnail grid and opens the camera, import, unlock,
 * intruder and settings screens from the toolbar menu. onCreate and onRestart both call
 * loadImagePaths, which fills image_paths newest first from a directory chosen by the fake flag,
 * and then build a new ImageAdapter1 sized to count; the adapter reads image_paths by position. In
 * the "finish" preferences, "mainact" is 0 while this screen is current and 1 before every in-app
 * exit, so onStop can detect a departure with no in-app navigation and set "cleartasknew". With
 * shake detection on, a shake sends the user to the home screen; a stop with the screen off does
 * the same.
 */
package com.fenletia.piclock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MainActivity extends AppCompatActivity {

    // declare objects of various classes to be used
    private GridView imagegrid;
    /**
     * Number of entries collected by the last loadImagePaths call; zero shows the empty-state
     * views, and the unlock menu item then does nothing.
     */
    private int count;
    TextView photo_textview1, photo_textview2;
    ImageView iv;
    String folder, fake_state;
    Toolbar toolbar;
    /**
     * Absolute paths of the folder's entries, newest first; the adapter reads it by position, and
     * it is passed whole to ManagePic and ImagePagerActivity.
     */
    public ArrayList<String> image_paths;

    ArrayList<String> thumbnails_paths = new ArrayList<>();
    private int pos;
    // Shake Feature
    private SensorManager mSensorManager;
    /**
     * Created only when shake_state is true, so onResume and onPause check that flag before
     * touching this listener or mSensorManager.
     */
    private ShakeEventListener mSensorListener;

    File mainDirectory;
    YTD myapp;
    boolean shake_state;
    public InterstitialAd interstitialAds = null;
    ProgressDialog progress1;
    private int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialise Start App
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_main);
        Utils.langInit(this);
        // The application object is cast to YTD; it supplies the ad flag, the base directory, the
        // shake flag and the fake flag read below.
        myapp=(YTD) getApplicationContext();
        if (myapp.isIn_app())
            SetupAds();

        imagegrid = findViewById(R.id.gridView_my_pic);

        photo_textview1 = findViewById(R.id.picture_textview1);
        photo_textview2 = findViewById(R.id.picture_textview2);
        iv=findViewById(R.id.picture_imageview);

        // Folder name from the "foldr" extra; loadImagePaths uses it as the last path segment of
        // the directory it scans, and it is forwarded to the camera, import, unlock and pager
        // screens.
        folder = getIntent().getStringExtra("foldr");

        // toolbar view
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.pic_lock);

        toolbar.setTitle(title);
        String SubTitle=getResources().getString(R.string.photos);
        toolbar.setSubtitle(SubTitle);
        setSupportActionBar(toolbar);
        // The up arrow set here is delivered to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainDirectory=myapp.getMain_dir();
        shake_state=myapp.isShake_state();
        // The value "true1" selects the fake photo directory and the fake settings screen; any
        // other value selects the normal ones.
        fake_state=myapp.getFake();

        // This is the part of code related with shake feature
        if(shake_state)
        {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener
                    .setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                        @Override
                        public void onShake() {
                            // A shake brings the home screen to the front without finishing this
                            // activity, so onStop then sees mainact still 0.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startActivity(startMain);
                        }
                    });
        }

        // This is the part of code used for termination of activity
        SharedPreferences sp_finish=getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor=sp_finish.edit();
        // Marks this screen as current. commit writes synchronously, so the value is stored before
        // any later onStop reads it.
        editor.putInt("mainact", 0);
        editor.commit();

        // get paths of images from sd card
        image_paths=new ArrayList<String>();
        // The list must exist before this call because loadImagePaths appends to it and sets count
        // from its size.
        loadImagePaths();

        if(count==0) {
            // Empty state: with no pictures the placeholder image and both texts are shown;
            // INVISIBLE in the other branch keeps their layout space.
            iv.setVisibility(View.VISIBLE);
            photo_textview1.setVisibility(View.VISIBLE);
            photo_textview2.setVisibility(View.VISIBLE);
        }
        else {
            iv.setVisibility(View.INVISIBLE);
            photo_textview1.setVisibility(View.INVISIBLE);
            photo_textview2.setVisibility(View.INVISIBLE);
        }

        // Instance of ImageAdapter1 Class
        imageAdapter1=new ImageAdapter1(count);
        // The adapter keeps the count it is given, so it must be built after loadImagePaths has
        // run.
        imagegrid.setAdapter(imageAdapter1);

    }

    // following events will register or pause the shake event
    @Override
    protected void onResume() {
        super.onResume();
        if(shake_state){
            // The accelerometer listener is registered here and removed in onPause, so shakes are
            // only detected while this screen is in the foreground.
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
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
        // Leaving with back is an in-app exit, so mainact is set to 1 and onStop will not set
        // cleartasknew.
        super.onBackPressed();
        SharedPreferences sp_finish=getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor=sp_finish.edit();
        editor.putInt("mainact", 1);
        editor.commit();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here as well: mainact becomes 1 and the activity finishes. The method
        // returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences sp_finish=getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor=sp_finish.edit();
            editor.putInt("mainact", 1);
            editor.commit();
            finish();

        }

        return false;
    }

    private ImageAdapter1 imageAdapter1;

    // following is the code for displaying the menu options to user(Toolbar)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main2, menu);
        return true;

    }

    // The following method is used for calling functions based on user selected item from menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // One editor serves every branch; each branch that leaves this screen writes mainact 1
        // before startActivity, so the following onStop sees an in-app exit.
        SharedPreferences sp_finish=getSharedPreferences("finish", MODE_PRIVATE);

        SharedPreferences.Editor editor=sp_finish.edit();



        switch((item.getItemId()))
        {

            case android.R.id.home:

                editor.putInt("mainact", 1);
                editor.commit();finish();
                break;

            case R.id.item_camera:

            {
                    try{
                        editor.putInt("mainact", 1);
                        editor.commit();
                        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                        // When FolderClass.check is false, no camera screen is opened and a toast
                        // says the device has no camera.
                        if(FolderClass.check){
                            // the camera screen above API 10

                            if(currentapiVersion > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
                            {
                                Intent i=new Intent(this, AndroidCamera.class);
                                i.putExtra("foldr_name", folder);
                                startActivity(i);
                            }
                            else
                            {
                                Intent  i=new Intent(this,AndroidCamera.class);
                                i.putExtra("foldr_name", folder);
                                startActivity(i);
                            }
                        }
                        else{

                            Toast.makeText(this, getResources().getString(R.string.Your_device_doesnt_have_camera), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            break;



            case R.id.item_import:
            {
                try
                {
                   if (myapp.isIn_app()){

                    }

                    editor.putInt("mainact", 1);
                    editor.commit();
                    Intent i=new Intent(this,AddPicFolder.class);
                    i.putExtra("foldr_name", folder);
                    startActivity(i);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;


            case R.id.item_unlock:
            {
                // With no pictures (count 0) this item does nothing and mainact stays 0.
                if(count!=0)
                {
                    if (myapp.isIn_app()){

                    }
                    editor.putInt("mainact", 1);
                    editor.commit();
                    Intent i=new Intent(this,ManagePic.class);
                    // ManagePic receives the full path list and the folder name.
                    i.putStringArrayListExtra("pic_path", image_paths);
                    i.putExtra("foldr_name", folder);
                    startActivity(i);
                }
            }
            break;



            case R.id.intrudor:
            {
                int cam_num=new CheckCamera().findFrontFacingCamera();
                // A negative result from findFrontFacingCamera means no front camera; the toast is
                // shown, no screen opens, and mainact is left unchanged.
                if(cam_num<0) {
                    Toast.makeText(this,getResources().getString( R.string.intruder_feature), Toast.LENGTH_LONG).show();
                } else {
                    editor.putInt("mainact", 1);
                    editor.commit();
                    Intent i=new Intent(this,IntruderActivity.class);
                    startActivity(i);
                }
            }
            break;

            case R.id.settings:
            {
                editor.putInt("mainact", 1);
                editor.commit();
                // pick the fake or normal settings screen, then by api version
                if(fake_state.equals("true1")) {
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                        startActivity(new Intent(this, PicLockSettingsFakeLowerApi.class));
                    else
                        startActivity(new Intent(this, PicLockSettingsFakeLowerApi.class));
                } else {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                        startActivity(new Intent(this, PicLockSettings.class));
                    else
                        startActivity(new Intent(this, PicLockSettings.class));
                }
            }
            break;

        }

        // Handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStop() {
        super.onStop();
        //home button
        SharedPreferences sp_finish=getSharedPreferences("finish", MODE_PRIVATE);
        // Default 2 applies when the key was never written and matches neither 0 nor 1.
        int f=sp_finish.getInt("mainact", 2);


        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        // If the stop comes from the screen turning off, a home intent is started, which puts the
        // home screen in front of this activity.
        boolean isScreenOn = pm.isScreenOn();

        if (!isScreenOn) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);

        }
        // mainact 0 means the stop came without an in-app navigation (home key, shake or screen
        // off); that case is stored as cleartasknew true in the same preferences file.
        if(f==0){
            SharedPreferences.Editor editor=sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();


        if (myapp.isIn_app()){

        }

        // Returning to this screen resets both flags: mainact back to 0 and cleartasknew to false.
        SharedPreferences sp_finish=getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor=sp_finish.edit();
        editor.putInt("mainact", 0);
        editor.putBoolean("cleartasknew", false);
        editor.commit();
        // The list is cleared and count reset because loadImagePaths appends; without this every
        // restart would add the same paths again.
        image_paths.clear();
        count=0;
        imageAdapter1.notifyDataSetChanged();
        // get paths of images from sd card
        loadImagePaths();

        if(count==0) {
            iv.setVisibility(View.VISIBLE);
            photo_textview1.setVisibility(View.VISIBLE);
            photo_textview2.setVisibility(View.VISIBLE);
        }
        else {
            iv.setVisibility(View.INVISIBLE);
            photo_textview1.setVisibility(View.INVISIBLE);
            photo_textview2.setVisibility(View.INVISIBLE);
        }

        // Instance of ImageAdapter1 Class
        imageAdapter1=new ImageAdapter1(count);
        imagegrid.setAdapter(imageAdapter1);



    }


    // initialising images
    class ViewHolder {
        ImageView imageview;
        int id;
    }
    // this code will set the images to image view
    public class ImageAdapter1 extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Snapshot of the item count taken at construction; getItem and getItemId return the
         * position itself.
         */
        int count;

        public ImageAdapter1(int count) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.count=count;
        }

        @Override
        public int getCount() {
            return count;
        }
        @Override
        public Object getItem(int i) {
            return i;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {


            // Records the last position rendered.
            pos=position;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.picrow,null);
                holder.imageview = convertView.findViewById(R.id.thumbImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell's view id is set to its current position, and the click handler reads it
            // back with getId. A recycled cell therefore opens the picture it is showing now, not
            // the one it showed before.
            holder.imageview.setId(position);

            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences sp_finish=getSharedPreferences("finish", MODE_PRIVATE);

                    SharedPreferences.Editor editor=sp_finish.edit();
                    editor.putInt("mainact", 1);
                    editor.commit();


                    int id = view.getId();
                    // The pager gets the whole path list plus the start index under "pos", so it
                    // can page through the other pictures from there.
                    Intent I = new Intent(MainActivity.this,ImagePagerActivity.class);
                    I.putStringArrayListExtra("pic_path", image_paths);
                    I.putExtra("pos", id);
                    I.putExtra("folder",folder);
                    startActivity(I);
                }
            });
            // load images from image path
            try
            {
                // Glide loads the file through a file URI. An exception, such as a position
                // outside image_paths, is printed and the cell is returned without a new image.
                Glide.with(MainActivity.this)
                        .load(Uri.fromFile(new File(image_paths.get(position))))
                        .into(holder.imageview);
                holder.id=position;

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    // code for setting up google ads
    private void SetupAds() {
        // initiating ad
        AdView adView = new AdView(this);
        // set size to ad
        adView.setAdSize(AdSize.SMART_BANNER);
        // set id to ad
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The banner is built in code (SMART_BANNER, one request, then load) and added to
        // R.id.ad_layout. onCreate calls this only when isIn_app is true, after setContentView, so
        // the layout already exists.
        AdRequest adRequest;
        // set requested ad
        adRequest = new AdRequest.Builder().build();
        // load the ad
        adView.loadAd(adRequest);
        //get the relative layout
        RelativeLayout rlv = findViewById(R.id.ad_layout);
        // add ad to the relative layout
        rlv.addView(adView);
    }


    // collects the paths of the images in the folder, newest first
    private void loadImagePaths(){
        // The scanned directory is the base directory, then ".SafeBoxfake/Photos" or
        // ".SafeBox1/Photos", then folder.
        File dir=null;

        // fake_state is read again if it is still null, so the equals check below does not run on
        // null.
        if(fake_state==null)
            fake_state = myapp.getFake();
        if(fake_state.equals("true1")){
            dir = new File (mainDirectory.toString() + File.separator + ".SafeBoxfake/Photos" + File.separator+folder);
        } else {
            dir = new File (mainDirectory.toString() + File.separator + ".SafeBox1/Photos" + File.separator+folder);
        }
        File []files;
        // A missing path, or one that is not a directory, adds nothing; count then equals whatever
        // the list already held.
        if(dir.exists() && dir.isDirectory()) {
            files = dir.listFiles();
            //Sorting by last modified, descending
            if(files!=null)
                Arrays.sort(files, new Comparator<File>()
                {
                    public int compare(File f1, File f2)
                    {
                        // Newest first: the lastModified comparison is negated. With f1 at 200 and
                        // f2 at 100, compareTo gives 1, so the result is -1 and f1 sorts before
                        // f2.
                        return  (Long.valueOf(f1.lastModified())).compareTo(f2.lastModified())*(-1) ;
                    }
                });
            // listFiles returns null on an I/O error. Otherwise every entry is appended as found,
            // subdirectories included.
            if(files != null && files.length != 0) {
                System.out.println("File length is>>>>>>>>>>>>>>>> "+files.length);
                for(int i=0;i<files.length;i++)
                {
                    System.out.println("Content Inside File : "+files[i].toString());

                    String filepathinsdcard=files[i].toString();

                    image_paths.add(filepathinsdcard);

                }
            }

        }
        // count is the size of the whole list, including entries that were there before this call.
        count = image_paths.size();
        System.out.println("no. of images : "+count);


    }




}
