/*
 * Lets the user set a new numeric password, or a separate fake one when the starting intent
 * carries "isFake" true, on a full-screen BlurLockView. onCreate reads the flag, configures the
 * view and starts a HomeWatcher, which onDestroy stops. The view reports an accepted code through
 * correct(), which stores it under "pass" or "fakepass" in the "Password" preferences file and
 * closes with RESULT_OK; incorrect() only retitles the view. If the screen is off when the
 * activity stops, PassWordEntry is launched.
 */
package com.fenletia.piclock.newpasswordview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.pinView.BlurLockView;
import com.fenletia.piclock.pinView.Password;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener, BlurLockView.OnPasswordInputListener, BlurLockView.OnLeftButtonClickListener {

    private BlurLockView blurLockView;
    private CoordinatorLayout coordinatorLayout;
    private static String PREFS_NAME_MAIN = "Password";
    SharedPreferences prefs;
    HomeWatcher mHomeWatcher;
    ImageView bg;
    /**
     * Set once in onCreate from the "isFake" extra, default false; it decides both the title shown
     * and which preference key correct() writes.
     */
    boolean isFake=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, so this stays ahead of the
        // layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar()!=null)
        {
            getSupportActionBar().hide();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(com.fenletia.piclock.R.layout.pass);
        isFake = getIntent().getBooleanExtra("isFake",false);
        getIdView();
        // Uses blurLockView, so getIdView must run first.
        setValueInPassVIew();
        setUpHomeWatcher();
    }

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

    /**
     * When the stop happens because the screen turned off, PassWordEntry is started in a new task
     * so the entry screen is what comes up next; with the screen on, stopping does nothing extra.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if(isScreenOn == false) {
            Intent intent = new Intent(this,PassWordEntry.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeWatcher != null) mHomeWatcher.stopWatch();
    }

    private void getIdView() {
        blurLockView = findViewById(com.fenletia.piclock.R.id.blurlockview);
        coordinatorLayout = findViewById(com.fenletia.piclock.R.id.coordinatorLayout);
        // The cancel button is given a label and listener below but is kept invisible here.
        blurLockView.getLeftButton().setVisibility(View.INVISIBLE);
    }

    private void setValueInPassVIew() {
         // Same file and key that setPreference writes for the main password; an unset value reads
         // as the empty string.
         String password = getSharedPreferences(PREFS_NAME_MAIN, MODE_PRIVATE).getString("pass", "");
        blurLockView.setCorrectPassword("");
        if (isFake){
            // Only in fake mode does the view receive the current main password as well.
            blurLockView.setIsFake(true);
            blurLockView.setMainPassword(password);
        }
        blurLockView.setType(getPasswordType(), false);
        blurLockView.setOnLeftButtonClickListener(this);
        blurLockView.setOnPasswordInputListener(this);
        blurLockView.setRightButton(getResources().getString(com.fenletia.piclock.R.string.pass_clear));
        blurLockView.setLeftButton(getResources().getString(com.fenletia.piclock.R.string.pass_cancel));
        blurLockView.setTextColor(Color.parseColor("#ffffff"));
        // Entry length follows the stored main password, e.g. a stored "1234" gives 4; with
        // nothing stored it is 0.
        blurLockView.setPasswordLength(password.length());
        if (isFake) {
            String title = getResources().getString(com.fenletia.piclock.R.string.create_fake_password);
            blurLockView.setTitle(title);
        }
        else{
            String title = getResources().getString(com.fenletia.piclock.R.string.change_password);
            blurLockView.setTitle(title);
        }
        blurLockView.setTypeface(getTypeface());
        bg=findViewById(com.fenletia.piclock.R.id.bg);
        blurLockView.setBlurRadius(15);
        //for image
        blurLockView.setBlurredView(bg);

    }

    @Override
    public void input(String input) {

    }

    /**
     * Called by BlurLockView with the accepted code; the fake flag selects the key, "fakepass" or
     * "pass", and either way the activity then closes.
     */
    @Override
    public void correct(String input) {
        if(isFake){
            setPreference(ChangePassword.this, "fakepass", input);
            finishWithResultOk();
        }
        else{
            setPreference(ChangePassword.this, "pass", input);
            finishWithResultOk();
        }
    }

    /**
     * The caller receives RESULT_OK with no data, and the activity finishes.
     */
    private void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();

    }

    /**
     * A rejected entry only swaps the title to the confirm-password prompt; nothing is stored.
     */
    @Override
    public void incorrect(String input) {
        blurLockView.setTitle(getResources().getString(R.string.pass_confirm_password));
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Cancel from the view's left button closes without saving or setting a result.
     */
    @Override
    public void onClick() {
        finish();
    }
    private Typeface getTypeface() {
        return Typeface.createFromAsset(getAssets(), "newFont.ttf");
    }
    private Password getPasswordType() {
        return Password.NUMBER;
    }
    /**
     * Writes one string to the private "Password" file; the edit is queued with apply() and then
     * committed, and the returned boolean is commit()'s result.
     */
    public static boolean setPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME_MAIN, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
        return editor.commit();
    }
    /**
     * Reads from the same file as setPreference; a missing key yields the empty string.
     */
    public static String getPreference(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME_MAIN, Context.MODE_PRIVATE).getString(key, "");
    }
    private void showSnackbar(){
        Snackbar snackbar=Snackbar.make(coordinatorLayout,"Your password is change successfully!",Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.GREEN);
        View sbView=snackbar.getView();
        TextView textView=sbView.findViewById(com.fenletia.piclock.R.id.snackbar_text);
        textView.setTextColor(Color.GREEN);
        snackbar.show();
    }
}
