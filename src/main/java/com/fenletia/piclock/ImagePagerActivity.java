/*
 * Shows a list of image files, passed in by path through the intent, as a swipeable full-screen
 * pager with buttons to restore, delete, share, step through and slideshow the pictures. Restore
 * and delete both remove the current entry from the shared path list and call
 * notifyDataSetChanged, and the adapter then rebuilds every page. The finishing flag and the
 * "cleartasknew" preference record whether the activity was left on purpose or stopped some other
 * way. When the application's shake setting is on, an accelerometer listener is registered only
 * between onResume and onPause, and a shake opens the home screen.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePagerActivity extends AppCompatActivity {

    private static final String STATE_POSITION = "STATE_POSITION";
    ImageButton delete, restore, share, Slideplay,forward,backward;
    /**
     * Paths of the images shown; the same list object is handed to the adapter, so removals here
     * change its page count directly.
     */
    ArrayList<String> image_path;
    /**
     * state is 0 while no slideshow runs and 1 while one runs; slidepos is the page the slideshow
     * last moved to; pagerPosition is the page to open on or last moved to.
     */
    int currentRotation = 0, counter = 0, state = 0, slidepos, pagerPosition;
    Handler handler;
    Runnable runnable;
    LinearLayout ltop, lbottom,ltop_line,lbottom_line;
    /**
     * True while the top and bottom toolbars are hidden; each tap on an image flips it.
     */
    boolean layout_state;
    ViewPager pager;
    View imageLayout;
    ImagePagerAdapter pageradapter;
    String folder;
    // 1 when the activity is left on purpose, so onStop does not request clearing the task
    int finishing = 0;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Read once in onCreate; mSensorManager and mSensorListener exist only when it is true, so
     * every later use of them checks it first.
     */
    boolean shake_state ;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks this as an intended exit, so onStop leaves "cleartasknew" unset, and stops any
        // pending slideshow step from running after the activity is gone.
        finishing = 1;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here as well, with the same flag and slideshow cleanup as onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishing = 1;
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            finish();
        }
        return false;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // On coming back, the exit flag is cleared and the stored "cleartasknew" request is reset
        // to false, undoing what onStop may have written.
        finishing = 0;
        SharedPreferences sp_finish = this.getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putBoolean("cleartasknew", false);
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_pic);
        Utils.langInit(this);
        // The "pos" extra picks the first page, but a saved position from an earlier instance,
        // when present, overrides it.
        image_path = getIntent().getStringArrayListExtra("pic_path");
        pageradapter = new ImagePagerAdapter(image_path);
        pager = findViewById(R.id.pager);
        pagerPosition = getIntent().getIntExtra("pos", 0);
        folder = getIntent().getStringExtra("folder");
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        ltop = findViewById(R.id.lid);
        lbottom = findViewById(R.id.lid1);
        ltop_line=findViewById(R.id.ltop);
        lbottom_line=findViewById(R.id.ltop1);

        Slideplay = findViewById(R.id.slideplay);
        Slideplay.setImageResource(R.drawable.play_icon);
        restore = findViewById(R.id.button_restore);
        delete = findViewById(R.id.button_delete);
        share = findViewById(R.id.button_share);
        forward=findViewById(R.id.button_forword);
        backward=findViewById(R.id.button_previous);
        // The shake setting comes from the application object; without it no sensor objects are
        // created at all.
        shake_state = ((YTD) this.getApplicationContext()).isShake_state();
        if(shake_state) {
            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory( Intent.CATEGORY_HOME );

                    startActivity(homeIntent);
                }
            });
        }
        restore.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v){
            // With no images left there is nothing to act on, so restore, delete and share all
            // return at once.
            if (image_path.isEmpty()) return;
            AlertDialog.Builder alert = new AlertDialog.Builder(ImagePagerActivity.this);
            alert.setTitle(getResources().getString(R.string.Conform));
            alert.setMessage(getResources().getString(R.string.Are_u_sure_to_restore_pic));
            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The current page is read when OK is pressed, not when the dialog was opened.
                    int current_pos = pager.getCurrentItem();
                    String path = image_path.get(current_pos);
                    final File f = new File(path);
                    // The target folder under external storage is created on demand with any
                    // missing parents.
                    File dir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + folder);
                    if (!dir.exists())
                        dir.mkdirs();
                    // The new name joins the time in milliseconds and the page index as digits,
                    // not as a sum: at time 1700 and page 2 it ends "17002hjhj.jpg", so two
                    // restores in the same millisecond still get different names if their pages
                    // differ.
                    final File bfile = new File(Environment.getExternalStorageDirectory()
                            + File.separator + folder + File.separator +System.currentTimeMillis()+current_pos+"hjhj.jpg");
                    // The file is copied in 1024-byte chunks; the original is deleted and its
                    // entry removed only after the copy finished without an exception, so a failed
                    // copy leaves the list and both files as they were.
                    try (InputStream in = new FileInputStream(f);
                         OutputStream out = new FileOutputStream(bfile)) {

                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                        f.delete();
                        // The new copy is handed to MyMediaScanner after the original is gone.
                        new MyMediaScanner(getApplicationContext(), bfile, null);
                        image_path.remove(current_pos);
                        // Because getItemPosition returns POSITION_NONE, this makes the pager drop
                        // and rebuild all pages, so the removed image disappears.
                        pageradapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            AlertDialog alertdialog = alert.create();
            alertdialog.show();}
    });

        delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v){
            if (image_path.isEmpty()) return;
            AlertDialog.Builder alert1 = new AlertDialog.Builder(ImagePagerActivity.this);
            alert1.setTitle(getResources().getString(R.string.Conform));
            alert1.setMessage(getResources().getString(R.string.Are_u_sure_to_delete_pic));
            alert1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The file and its list entry are removed by the same current index; the list
                    // is changed only after the file call.
                    File f = new File(image_path.get(pager.getCurrentItem()));
                    f.delete();
                    image_path.remove(pager.getCurrentItem());
                    pageradapter.notifyDataSetChanged();
                }
            });
            alert1.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            AlertDialog alertdialog1 = alert1.create();
            alertdialog1.show();}
    } );

        share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v){
            if (image_path.isEmpty()) return;
            File f = new File(image_path.get(pager.getCurrentItem()));
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The file is shared through a content URI from this app's FileProvider, whose
            // authority is the package name plus ".provider".
            Uri screenshotUri = FileProvider.getUriForFile(ImagePagerActivity.this, getPackageName() + ".provider", f);
            sharingIntent.setType("image/*");
            String extraText = getResources().getString(R.string.share_extra_text);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,extraText);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            String share_header = getResources().getString(R.string.share_header);
            startActivity(Intent.createChooser(sharingIntent, share_header));
            // Opening the chooser counts as an intended exit, so the onStop that follows does not
            // set "cleartasknew".
            finishing=1;
        }
    });
        forward.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int current_pos = pager.getCurrentItem();
            // Moves one page on and remembers it; the check compares with the list size, not the
            // last index.
            if (current_pos < image_path.size()) {
                pager.setCurrentItem(++current_pos);
                pagerPosition = current_pos;
            }
        }
    });
        backward.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int current_pos = pager.getCurrentItem();
            // Moves one page back only when not already on the first page.
            if (current_pos > 0) {
                pager.setCurrentItem(--current_pos);
                pagerPosition = current_pos;
            }
        }
    });

        Slideplay.setOnClickListener(new View.OnClickListener() {
         @Override
        public void onClick(View v) {
            // The same button starts the slideshow when state is 0 and stops it when state is 1.
            if (state == 0) {
                String slide_show_start = getResources().getString(R.string.slideplay_started);
                Toast.makeText(ImagePagerActivity.this, slide_show_start, Toast.LENGTH_SHORT).show();
                state = 1;
                Slideplay.setImageResource(R.drawable.stop_icon);
                // The slideshow counts from the page shown now, not from pagerPosition.
                slidepos = pager.getCurrentItem();
                handler = new Handler();
                runnable= new Runnable() {
                    @Override
                    public void run() {
                        // Each tick moves one page and schedules itself again 2000 ms later. With
                        // three images starting at page 0, the ticks set 1, 2 and 3, and the next
                        // tick finds slidepos equal to the size, shows the stop message and resets
                        // the button and state.
                        if (slidepos < image_path.size()) {
                            ++slidepos;
                            pager.setCurrentItem(slidepos);
                            pagerPosition=slidepos;
                            handler.postDelayed(this, 2000);
                        } else if (handler != null) {
                            String slide_show_stop = getResources().getString(R.string.slideplay_stopped);
                            Toast.makeText(ImagePagerActivity.this, slide_show_stop, Toast.LENGTH_SHORT).show();
                            handler.removeCallbacks(runnable);
                            Slideplay.setImageResource(R.drawable.play_icon);
                            state = 0;
                        }
                    }
                };
                handler.postDelayed(runnable, 2000);
            } else {
                // Stopping removes the pending tick, so the runnable schedules nothing more.
                if (handler != null) {
                    String slide_show_stop = getResources().getString(R.string.slideplay_stopped);
                    Toast.makeText(ImagePagerActivity.this, slide_show_stop, Toast.LENGTH_SHORT).show();
                    handler.removeCallbacks(runnable);
                    Slideplay.setImageResource(R.drawable.play_icon);
                    state = 0;
                }
            }
        }
    });
        // The adapter is attached after all listeners, then the pager jumps to the chosen start
        // page.
        pager.setAdapter(pageradapter);
        pager.setCurrentItem(pagerPosition);
    }

    @Override
    protected void onResume(){
    super.onResume();
        // The listener is registered here and removed in onPause, so shakes are only sensed while
        // the activity is in the foreground.
        if(shake_state)
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        if(shake_state)
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onStop(){
    super.onStop();
    PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    boolean isScreenOn = powerManager.isScreenOn();
        // When the activity stops because the screen went off, the home screen is launched.
        if(!isScreenOn) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        }
        // An exit not marked by back, share or finish stores "cleartasknew" as true; commit writes
        // it at once, before the activity may be killed.
        if(finishing==0)
        {
            SharedPreferences sp_finish= this.getSharedPreferences("finish", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew",true);
            editor.commit();
        }
}
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current page under STATE_POSITION, which onCreate reads back in place of the
        // "pos" extra.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }


    /**
     * Builds one inflated page per path, loading the image with Glide; the page view itself is the
     * key returned to the ViewPager.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> images;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so deletions
         * and restores are shown at once, at the cost of reloading the visible images.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }
        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // imageLayout always holds the page inflated most recently, not the one on screen.
            imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            // Each new page resets the shared rotation value to 0.
            if(currentRotation!=0){currentRotation=0;}
            final TouchImageView imageView = imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = imageLayout.findViewById(R.id.loading);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Tapping any image toggles both toolbars and their separator lines together;
                    // INVISIBLE keeps their space in the layout, so the image does not move.
                    if (layout_state) {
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
                }});
            // Loads from image_path rather than the adapter's own list; both are the same object,
            // so the index matches.
            Glide.with(ImagePagerActivity.this)
                    .load(Uri.fromFile(new File(image_path.get(position))))
                    .into(imageView);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view as its own key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * The adapter keeps no state across recreation; the page position is restored by the
         * activity instead.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
