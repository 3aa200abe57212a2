/*
 * Shows the photos of one hidden folder in a swipeable full-screen pager and lets the user move
 * the shown photo out to a chosen directory, delete it, open it in another app, or run a timed
 * slideshow. onCreate builds the image_path list from a folder under a base path kept in
 * preferences, sorts it newest first and hands it to the inner adapter. Every button handler and
 * activity result reads or changes that shared list, then calls notifyDataSetChanged. Restoring
 * goes through a directory picker, and onActivityResult copies the shown photo there, deletes the
 * original and drops it from the list. Lifecycle callbacks register the shake sensor, send the
 * user to the password screen when stopped with the screen off, and use the leaving flag to decide
 * what onStop writes to preferences.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.MyMediaScanner;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;
import com.fenletia.utilities.FileBrowserActivity;
import com.fenletia.piclock.DeactivateViewPager;
import com.fenletia.piclock.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImagePagerActivity extends AppCompatActivity {
	ImageButton restore,delete,share,forward,backward,Slideplay;
     int index;
    DeactivateViewPager pager;
    String folder;
    LinearLayout ltop,lbottom,ltop_line,lbottom_line;
    View imageLayout;
    /**
     * layout_state is true while the top and bottom bars are hidden and is flipped by tapping a
     * page; shake_state comes from the application object; needToStartPlaying comes from the
     * "play" extra and starts the slideshow at the end of onCreate.
     */
    boolean layout_state,shake_state,needToStartPlaying;
    HomeWatcher mHomeWatcher;
    /**
     * pagerPosition starts from the "pos" extra and follows navigation; state is 0 when idle and 1
     * while the slideshow runs; slidepos is the slideshow's page counter; leaving is 1 once the
     * user leaves by back or share, which stops onStop from writing "cleartasknew".
     */
    int pagerPosition,state,slidepos,leaving=0;
     /**
      * Absolute paths in page order; the adapter's count and each page's image come from here, so
      * any removal must be followed by notifyDataSetChanged to rebuild the pages.
      */
     ArrayList<String> image_path;
    private static final String STATE_POSITION = "STATE_POSITION";
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * The two request codes tell onActivityResult which picker answered: the file browser returns
     * a plain path, the tree picker returns a document tree URI.
     */
    public final int REQUEST_PICK_DIRECTORY=127;
    public final int SELECT_FOLDER_PERMISSION = 126;
    ImagePagerAdapter pageradapter;
        /**
         * Both stay null until the slideshow first starts, which is why every stop site checks
         * handler before removing the pending runnable.
         */
        Handler handler;
        Runnable runnable;

    int currentRotation=0;
    /**
     * leaving is set so the onStop that follows finishing does not write "cleartasknew"; the
     * pending slideshow step is removed so it cannot fire on a finishing activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leaving=1;
        if(handler!=null){
            handler.removeCallbacks(runnable);
        }
        finish();
    }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                leaving=1;
                if(handler!=null){
                    handler.removeCallbacks(runnable);
                }
                finish();
        }
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        leaving=0;
        SharedPreferences preferences = getSharedPreferences("finish",Context.MODE_PRIVATE);
        SharedPreferences.Editor newPref= preferences.edit();
        newPref.putBoolean("cleartasknew",false);
        newPref.commit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_pic);
        Utils.langInit(this);

        Intent intent=getIntent();
        // Defaults to the first page when the caller sends no position.
        pagerPosition=intent.getIntExtra("pos", 0);
        folder=getIntent().getStringExtra("folder");
        needToStartPlaying=getIntent().getBooleanExtra("play",false);
        image_path=new ArrayList<>();

        final SharedPreferences prefs_path = getSharedPreferences("CURRENT_PATH", Context.MODE_PRIVATE);
        // The base path must have been stored before this screen opens, since new File(String)
        // throws NullPointerException on a null path.
        String path= prefs_path.getString("PATH", null);


        final SharedPreferences prefs = getSharedPreferences("FakePassword", Context.MODE_PRIVATE);
        // The flag is tested with contains, so any stored value holding "true1" selects the fake
        // parent folder; a missing value reads as "false1" and selects the normal one.
        final String fakeState = prefs.getString("checkfake", "false1");//second parameter is necessary ie.,Value to return if this preference does not exist.

        File baseDir=new File(path);
        File photoFolder;

        if(fakeState.contains("true1")){
            photoFolder = new File(baseDir.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator+ "Photos" + File.separator + folder);
        }else {
            photoFolder = new File(baseDir.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator+ "Photos" + File.separator + folder);
        }

        // A missing folder, or listFiles returning null on an I/O error, leaves the list empty:
        // the pager shows no pages and restore, delete and share skip their dialogs because of
        // their size checks.
        if(photoFolder.exists()&&photoFolder.isDirectory()){
            File[] files=photoFolder.listFiles();
            if(files!=null){
                if(files.length>1){
                    // newest first
                    Arrays.sort(files,new Comparator() {
                        // Orders by descending lastModified, so files modified at 300 and 100 come
                        // out 300 first; equal times compare as 0. Sorting is skipped for zero or
                        // one file.
                        public int compare(Object o1, Object o2) {

                            if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                                return -1;
                            } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                                return +1;
                            } else {
                                return 0;
                            }
                        }

                    });
                }

                if(files.length!=0){
                    // Every entry of the folder is added in sorted order, without filtering by
                    // type.
                    for(int k=0;k<files.length;k++){
                        File file=files[k];
                        image_path.add(file.getAbsolutePath());
                    }
                }
            }
        }

        pageradapter=new ImagePagerAdapter();
        pager = findViewById(R.id.pager);
        // After recreation the saved page wins over the intent's "pos" extra.
        if(savedInstanceState!=null){
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        ltop = findViewById(R.id.lid);
        lbottom = findViewById(R.id.lid1);
        ltop_line = findViewById(R.id.ltop);
        lbottom_line = findViewById(R.id.ltop1);
        Slideplay = findViewById(R.id.slideplay);
         Slideplay.setImageResource(R.drawable.play_icon);
        restore= findViewById(R.id.button_restore);
        delete= findViewById(R.id.button_delete);
        share= findViewById(R.id.button_share);
        forward= findViewById(R.id.button_forword);
        backward= findViewById(R.id.button_previous);

        // The application object must be a YTD, otherwise this cast throws ClassCastException.
        YTD ytd = ((YTD) getApplicationContext());
        shake_state = ytd.isShake_state();

        // The sensor objects are only created when shaking is enabled; onResume and onPause test
        // the same flag, so they never touch a null mSensorManager.
        if(shake_state)
        {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                // A shake finishes this screen and opens the password screen in a cleared new task
                // with NEED_TO_CLOSE_APP set.
                public void onShake() {

                    Intent passScreen = new Intent(ImagePagerActivity.this, PassWordEntry.class);
                    passScreen.putExtra("NEED_TO_CLOSE_APP", true);
                    passScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    finish();
                    startActivity(passScreen);

                }
            });
        }
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The slideshow is stopped first so the shown page, which onActivityResult later
                // reads with getCurrentItem, stays the one the user confirmed.
                if(handler!=null){
                    handler.removeCallbacks(runnable);
                }

                Slideplay.setImageResource(R.drawable.play_icon);
                state=0;

                if(image_path!=null&&image_path.size()>0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImagePagerActivity.this);
                    builder.setTitle(getResources().getString(R.string.Conform));
                    builder.setMessage(getResources().getString(R.string.Are_u_sure_to_restore_pic));
                    builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // On Android 10 and later the user grants a document tree on the first
                            // volume the storage manager lists; the answer arrives as
                            // SELECT_FOLDER_PERMISSION. Older versions use the file browser,
                            // started at the external storage root, which answers as
                            // REQUEST_PICK_DIRECTORY with a plain path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                StorageManager sm = (StorageManager)getSystemService(STORAGE_SERVICE);
                                StorageVolume sv = sm.getStorageVolumes().get(0);
                                Intent intent = sv.createOpenDocumentTreeIntent();
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivityForResult(intent, SELECT_FOLDER_PERMISSION);
                            }else{
                                Intent intent = new Intent(ImagePagerActivity.this, FileBrowserActivity.class);
                                intent.setAction("com.appfry.socialvideos.activity.SELECT_DIRECTORY_ACTION");
                                intent.putExtra("com.appfry.socialvideos.activity.directoryPath", Environment.getExternalStorageDirectory().getAbsolutePath());
                                startActivityForResult(intent, REQUEST_PICK_DIRECTORY);
                            }
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }


            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(handler!=null){
                    handler.removeCallbacks(runnable);
                }

                Slideplay.setImageResource(R.drawable.play_icon);
                state=0;

                if(image_path!=null&&image_path.size()>0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ImagePagerActivity.this);
                    builder.setTitle(getResources().getString(R.string.Conform));
                    builder.setMessage(getResources().getString(R.string.Are_u_sure_to_delete_pic));
                    builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The index check guards against a current item beyond the list; the
                            // same index is then used for the file and the list entry.
                            int size = image_path.size();
                            if(pager.getCurrentItem() < size) {
                                File deleteFile=new File(image_path.get(pager.getCurrentItem()));
                                // The list entry is removed even when delete returns false, so the
                                // page disappears either way.
                                deleteFile.delete();
                                image_path.remove(pager.getCurrentItem());
                                pageradapter.notifyDataSetChanged();
                            }
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(handler!=null){
                    handler.removeCallbacks(runnable);
                }

                Slideplay.setImageResource(R.drawable.play_icon);
                state=0;

                if(image_path!=null&&image_path.size()>0) {

                    // The shown photo is opened in another app rather than sent, through a content
                    // URI.
                    final File file=new File(image_path.get(pager.getCurrentItem()));

                    if (file.exists()) {
                        Uri uriToFile=null;
                        try {
                            // The authority is the package name plus ".provider" and must match
                            // the provider declared for the app; a file outside that provider's
                            // paths throws IllegalArgumentException and the click does nothing.
                            uriToFile = FileProvider.getUriForFile(ImagePagerActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uriToFile, "image/*");
                        List<ResolveInfo> resInfoList =
                                getPackageManager()
                                        .queryIntentActivities(intent,
                                                PackageManager.MATCH_DEFAULT_ONLY);

                        // Read and write access is granted to every package that can handle the
                        // view intent, so whichever app opens it can read the URI.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            ImagePagerActivity.this.grantUriPermission(
                                    packageName,
                                    uriToFile,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        startActivity(intent);
                        // Marks the exit as intended so the onStop caused by the viewer coming
                        // forward does not write "cleartasknew".
                        leaving=1;
                    }

                }
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves one page forward; with five photos on page 2 it goes to page 3 and records
                // it in pagerPosition.
                int pno = pager.getCurrentItem();
                if(pno<image_path.size()){
                    int f=pno+1;
                    pager.setCurrentItem(f);
                    pagerPosition=f;
                }
            }
        });

        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back and stops at page 0.
                int pno = pager.getCurrentItem();
                if(pno>0){
                    int f=pno-1;
                    pager.setCurrentItem(f);
                    pagerPosition=f;
                }
            }
        });

        Slideplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between starting and stopping; stopping removes the pending step,
                // restores the play icon and resets state.
                if (state == 0) {
                    state= 1;
                    Slideplay.setImageResource(R.drawable.stop_icon);
                     slidepos=pager.getCurrentItem();
                    // The handler is made on the UI thread during the click, so the runnable also
                    // runs there and may move the pager. Each start replaces handler and runnable.
                    handler=new Handler();

                    runnable=new Runnable() {
                        public void run() {
                            // Each tick, 2000 ms apart, advances one page and reschedules itself
                            // while slidepos is below the list size; starting on page 0 of 3,
                            // ticks request pages 1, 2 and 3, and the next tick sees 3 equal to
                            // the size and stops the show.
                            if(slidepos<image_path.size()){
                                slidepos=slidepos+1;
                                pager.setCurrentItem(slidepos);
                                pagerPosition=slidepos;
                                handler.postDelayed(this, 2000);
                            }else {
                                if(handler!=null){
                                    handler.removeCallbacks(runnable);
                                }
                                Slideplay.setImageResource(R.drawable.play_icon);
                                state=0;
                            }
                        }
                    };
                    handler.postDelayed(runnable,2000);

                } else {
                    if(handler!=null){
                        handler.removeCallbacks(runnable);
                    }

                    Slideplay.setImageResource(R.drawable.play_icon);
                    state=0;
                }
            }
        });


        // The adapter is set before setCurrentItem so the requested page exists when the position
        // is applied.
        pager.setAdapter(pageradapter);
        pager.setCurrentItem(pagerPosition);
        // Keeps up to three pages on each side of the current one instantiated, each with its
        // image load already started.
        pager.setOffscreenPageLimit(3);

        setUpHomeWatcher();

        // performClick runs the same listener as a tap, after the pager is ready, so the slideshow
        // starts from the restored page.
        if(needToStartPlaying){
            Slideplay.performClick();

        }
    }

    /**
     * Both home callbacks are empty; the watcher is started here and stopped in onDestroy.
     */
    private void setUpHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
            }
            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    /**
     * Handles the answer from either directory picker by moving the currently shown photo into the
     * chosen place and dropping it from the pager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case SELECT_FOLDER_PERMISSION: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        try {
                            // The URI grant is checked only when the tree is used, so a
                            // SecurityException anywhere in this block ends in the error toast.
                            Uri grantedUri= data.getData();
                            System.out.println("grantedUri : " + grantedUri);
                            String dirPath=null;
                            try {
                                // tree uri looks like ".../tree/<volume>:<relative path>"
                                String fullPath = URLDecoder.decode(grantedUri.toString(), "UTF-8");

                                // For a decoded URI ending ".../tree/primary:Pictures/Out",
                                // relativePath is "Pictures/Out", treePath ends at "primary" and
                                // volumeId is "primary".
                                String relativePath = fullPath.substring(fullPath.lastIndexOf(":")+1,fullPath.length());
                                String treePath = fullPath.substring(0,fullPath.lastIndexOf(":"));
                                String volumeId = treePath.substring(treePath.lastIndexOf("/")+1,treePath.length());
                                // The primary volume maps to the external storage directory; any
                                // other volume is resolved only when exactly two volumes exist,
                                // using the second one, so with another count dirPath stays null.
                                if (volumeId.contains("primary")) {
                                    dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + relativePath;
                                    System.out.println("PATH : " + dirPath);
                                } else {
                                    StorageManager sm =
                                            (StorageManager) getSystemService(STORAGE_SERVICE);
                                    StorageVolume storageVolume = null;
                                    List<StorageVolume> storageVolumes = sm.getStorageVolumes();
                                    // Android 11 and later read the volume's directory directly;
                                    // Android 10 goes through the reflection helper asking for a
                                    // removable volume.
                                    if(storageVolumes.size() == 2) {
                                        storageVolume = storageVolumes.get(1);
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                            dirPath = storageVolume.getDirectory().getAbsolutePath() + File.separator + relativePath;
                                        } else {
                                            dirPath = getExternalStoragePath(ImagePagerActivity.this, true) + File.separator + relativePath;
                                        }
                                        System.out.println("PATH : " + dirPath);
                                    }
                                }

                                // The file on the shown page is the one moved; dpath is only
                                // handed to the media scanner, while the copy itself goes through
                                // the tree URI.
                                int pno = pager.getCurrentItem();
                                String path=image_path.get(pno);
                                File filef=new File(path);
                                filef.setLastModified(System.currentTimeMillis());
                                String name=filef.getName();
                                String dpath=dirPath+File.separator+name;

                                // A new document named after the photo is created in the granted
                                // tree, and its URI is opened for writing.
                                DocumentFile pickedDir = DocumentFile.fromTreeUri(this, grantedUri);
                                Uri uri=pickedDir.createFile("image/*", name).getUri();

                                try {
                                    ParcelFileDescriptor pfd = getContentResolver().
                                            openFileDescriptor(uri, "w");
                                    if (pfd != null) {
                                        try (ParcelFileDescriptor descriptor = pfd;
                                             FileOutputStream fileOutputStream =
                                                     new FileOutputStream(
                                                             pfd.getFileDescriptor());
                                             InputStream in = new FileInputStream(filef)) {
                                            // Copies in 1024-byte chunks until read returns -1;
                                            // the try-with-resources closes the descriptor and
                                            // both streams even if a write fails.
                                            byte[] buf = new byte[1024];
                                            int len;
                                            while ((len = in.read(buf)) != -1) {

                                                fileOutputStream.write(buf, 0, len);
                                            }

                                            // Let the document provider know you're done by closing the stream.

                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                            in.close();
                                            pfd.close();
                                        }
                                    }

                                    // The original is deleted only after the copy finished without
                                    // an exception; an IOException skips deletion and list removal
                                    // and is only printed.
                                    if(filef.exists()) {
                                        filef.delete();
                                    }

                                    // Passes the destination path and the application context to
                                    // MyMediaScanner.
                                    new MyMediaScanner(getApplicationContext(), new File(dpath), null);

                                    image_path.remove(pno);
                                    pageradapter.notifyDataSetChanged();

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } catch (SecurityException se) {
                            // A failure while using the granted tree shows the directory error
                            // toast.
                            se.printStackTrace();
                            Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.error_directory_choose), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.error_directory_choose), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A cancelled or failed picker shows a centred error toast and changes
                    // nothing.
                    final Toast toast = Toast.makeText(this, getResources().getString(R.string.file_browser_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            }

            case REQUEST_PICK_DIRECTORY: {
                if (resultCode == RESULT_OK) {

                    // A RESULT_OK answer from the file browser is expected to carry the chosen
                    // directory path in this extra.
                    final String dirPath = data.getStringExtra("com.appfry.socialvideos.activity.directoryPathRet");

                    int pno = pager.getCurrentItem();
                        String path=image_path.get(pno);
                        File filef=new File(path);
                        filef.setLastModified(System.currentTimeMillis());
                        String name=filef.getName();
                        String dpath=dirPath+File.separator+name;
                    File fromFile = new File(path);
                    File toFile = new File(dpath);

                    try {
                        // A failed move shows the error toast and returns before the source is
                        // deleted or the list is changed.
                        moveFile(fromFile, toFile);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Toast.makeText(ImagePagerActivity.this, getResources().getString(R.string.error_directory_choose), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // moveFile already deletes the source, so this only acts if that delete left
                    // the file in place.
                    if(fromFile.exists()) {
                        fromFile.delete();
                    }

                    new MyMediaScanner(getApplicationContext(), new File(dpath), null);

                    image_path.remove(pno);
                    pageradapter.notifyDataSetChanged();

                } else {
                    final Toast toast = Toast.makeText(this, getResources().getString(R.string.file_browser_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }


            }

        }
    }

    /**
     * Opens the destination first, creating or truncating it, then streams the whole source into
     * it with transferTo from position 0 to the source size, closes the source and deletes it. The
     * nested finally closes the destination channel even when closing the source throws.
     */
    private void moveFile(File fromFile, File toFile) throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            toChannel = new FileOutputStream(toFile).getChannel();
            fromChannel = new FileInputStream(fromFile).getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            fromChannel.close();
            fromFile.delete();
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
            } finally {
                if (toChannel != null) {
                    toChannel.close();
                }
            }
        }
    }

    // Looks up a volume path through the hidden StorageManager.getVolumeList API.
    private String getExternalStoragePath(Context context, boolean is_removable) {
        // The volume list and the StorageVolume methods are looked up by name at run time.
        StorageManager storage_manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storage_volume_clazz = null;
        try {
            storage_volume_clazz = Class.forName("android.os.storage.StorageVolume");
            Method get_volume_list_method = storage_manager.getClass().getMethod("getVolumeList");
            Method getPath = storage_volume_clazz.getMethod("getPath");
            Method isRemovable = storage_volume_clazz.getMethod("isRemovable");
            Object result = get_volume_list_method.invoke(storage_manager);
            // Returns the path of the first volume whose removable flag equals is_removable.
            for (int i = 0; i < Array.getLength(result); i++) {
                Object storage_volume_element = Array.get(result, i);
                String path = (String) getPath.invoke(storage_volume_element);
                boolean removable = (Boolean) isRemovable.invoke(storage_volume_element);
                if (is_removable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // No matching volume, or any reflection failure, gives null.
        return null;
    }

    /**
     * The accelerometer listener is registered at UI rate only while this screen is in the
     * foreground, paired with the unregister in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(shake_state)
        {
        mSensorManager.registerListener(mSensorListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Unregisters before calling super, mirroring the order of onResume.
     */
    @Override
    protected void onPause() {

        if(shake_state)
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    /**
     * When the screen is off at stop time, this screen finishes and the password screen opens in a
     * cleared new task.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (!powerManager.isScreenOn()) {

            Intent passScreen = new Intent(ImagePagerActivity.this, PassWordEntry.class);
            passScreen.putExtra("NEED_TO_CLOSE_APP", true);
            passScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(passScreen);

        }
        // A stop that was not an intended exit writes "cleartasknew" true; onRestart writes it
        // back to false.
        if(leaving==0){
            SharedPreferences preferences = getSharedPreferences("finish",Context.MODE_PRIVATE);
            SharedPreferences.Editor newPref= preferences.edit();
            newPref.putBoolean("cleartasknew",true);
            newPref.commit();
        }
    }


    /**
     * Stores the current page under STATE_POSITION, which onCreate reads back before setting the
     * pager's position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    /**
     * Builds one page per entry of image_path, read live from the activity, so the list is the
     * only source of truth for pages.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return image_path.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // imageLayout is overwritten by every page built and holds only the most recently
            // inflated one.
            imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, view, false);
            currentRotation = 0;
            final TouchImageView imageView = imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = imageLayout.findViewById(R.id.loading);
            // Tapping any page shows or hides both bars and their lines together; layout_state
            // starts false, so the first tap hides them.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout_state == true) {
                        ltop.setVisibility(View.VISIBLE);
                        ltop_line.setVisibility(View.VISIBLE);
                        lbottom.setVisibility(View.VISIBLE);
                        lbottom_line.setVisibility(View.VISIBLE);
                        layout_state = false;
                    } else {
                        ltop.setVisibility(View.INVISIBLE);
                        ltop_line.setVisibility(View.INVISIBLE);
                        lbottom.setVisibility(View.INVISIBLE);
                        lbottom_line.setVisibility(View.INVISIBLE);
                        layout_state = true;
                    }
                }
            });

            // Glide loads the file into the view asynchronously, so the page is returned before
            // the image appears.
            Glide.with(ImagePagerActivity.this)
                    .load(Uri.fromFile(new File(image_path.get(position))))
                    .into(imageView);


            ((ViewPager) view).addView(imageLayout, 0);
            // The inflated view itself is the page key that isViewFromObject matches.
            return imageLayout;
        }

        /**
         * The adapter keeps no state of its own; the page position is restored through
         * STATE_POSITION instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }


        @Override
        public void startUpdate(View container) {
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
         * after a removal each page shows the path now at its index.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        /**
         * Removes the page view that instantiateItem added, since the view is also the key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Nothing is saved for the adapter, matching the empty restoreState.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Pages match only the exact view returned by instantiateItem.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }
}
