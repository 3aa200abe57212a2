/*
 * Shows a numeric PIN lock screen that either creates the first PIN or checks an entered one
 * against a stored real PIN and a decoy PIN, then sends the user to the next screen. onCreate
 * hides the title and status bar, opens several SharedPreferences files, works out a folder for
 * photos and sets up the lock view, which gets this activity as its input listener. An entered PIN
 * reaches correct or incorrect; both clear the decoy once, update flags in the shared preference
 * files, and on success call callLogActivity to pick the next activity. A SurfaceView drives the
 * front camera through the SurfaceHolder callbacks, so mCamera is only open between surfaceCreated
 * and surfaceDestroyed; from the second wrong PIN on, it saves a JPEG under mainDirectory. When
 * Play reports an update, a Remote Config flag picks an immediate or a flexible update flow.
 */
package com.fenletia.piclock.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.CheckCamera;
import com.fenletia.piclock.MainClass;
import com.fenletia.piclock.dataprovider.SecurityQuestionsDataProvider;
import com.fenletia.piclock.pinView.BlurLockView;
import com.fenletia.piclock.pinView.Password;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PassWordEntry extends AppCompatActivity implements View.OnClickListener, BlurLockView.OnPasswordInputListener, BlurLockView.OnLeftButtonClickListener, SurfaceHolder.Callback {

    /**
     * Name of the preference file that holds "pass" and "fakepass". It is static because the
     * static setPreference and getPreference helpers read it without an instance.
     */
    private static String PREFS_NAME = "Password";
    ConnectionDetector connectionDetector;
    File mainDirectory;
    ImageView bg;
    String e_mail_address;

    SharedPreferences clearFakePassPref;
    String fakePass;
    SharedPreferences fakeSp;
    SharedPreferences mailSp;
    String pass;
    SharedPreferences prefs;
    SharedPreferences.Editor clearFakePassPrefEditor;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editorFake;
    boolean shake_state;
    private BlurLockView blurLockView;
    private Camera mCamera;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    private SurfaceView sv;
    /**
     * Index of the front camera found in surfaceCreated. A negative value means none was found,
     * and no camera is opened.
     */
    private int cameraId = 0;
    private Camera.Parameters parameters;
    private int CAMERA_PERMISSION_CODE = 100;
    private SurfaceHolder sHolder;
    /**
     * Request code handed to the Play update flow. onActivityResult gets it back but only passes
     * it to super.
     */
    private final int APP_UPDATE = 1923;
    HomeWatcher mHomeWatcher;
    /**
     * True when the last accepted PIN was the decoy. callLogActivity stores it as "checkfake"
     * before moving on.
     */
    boolean isFake = false;
    /**
     * Wrong-PIN count for this activity instance only. It is never saved, so it starts again at
     * zero whenever the activity is created again.
     */
    int intruderCounter = 0;
    YTD myapp;
    List<SecurityQuestionsDataProvider> securityData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Another screen can start this activity with NEED_TO_CLOSE_APP just to close it. The
        // early return skips all layout, preference and camera setup.
        boolean needToClose = getIntent().getBooleanExtra("NEED_TO_CLOSE_APP", false);
        System.out.println("needToClose : " + needToClose);
        if (needToClose) {
            finish();
            return;
        }
        // requestWindowFeature has to run before setContentView below; the framework rejects it
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        connectionDetector = new ConnectionDetector(PassWordEntry.this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.pass);

        // ======================  AppUpdate =====================================
        checkInAppUpdates();


        // These editors are kept in fields: callLogActivity writes through editorFake, and correct
        // and incorrect write through clearFakePassPrefEditor.
        fakeSp = getSharedPreferences("FakePassword", MODE_PRIVATE);
        editorFake = fakeSp.edit();

        mailSp = getSharedPreferences("Email", MODE_PRIVATE);
        editor = mailSp.edit();

        clearFakePassPref = getSharedPreferences("CLEAR_FAKE_PASS_ONCE", MODE_PRIVATE);
        clearFakePassPrefEditor = clearFakePassPref.edit();

        // The order matters. getIdView must set blurLockView before setValueInPassVIew configures
        // it, and setUpIntrudorAndPath adds the surface callback that later opens the camera.
        getIdView();
        setUpIntrudorAndPath();
        setValueInPassVIew();

        setUpHomeWatcher();


    }

    /**
     * Asks Play for update info in the background. Remote Config is fetched only when an update is
     * available. Only a success listener is attached, so a failed lookup does nothing.
     */
    private void checkInAppUpdates() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(result -> {
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                checkRemoteConfig(appUpdateManager, result);
            }
        });
    }

    /**
     * reset drops values that were fetched and activated before, so the flag read below comes from
     * this fetch or from defaults. The listener is tied to this activity. A true
     * "update_immediate_enabled" starts an IMMEDIATE flow; false or missing starts a FLEXIBLE one.
     * A failed fetch starts no flow at all.
     */
    private void checkRemoteConfig(AppUpdateManager appUpdateManager, AppUpdateInfo result) {
        FirebaseRemoteConfig.getInstance().reset();
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task != null && task.isSuccessful()) {
                            Log.d("PassWordEntry", "Config params updated: " + task.getResult());
                            boolean showDialog = mFirebaseRemoteConfig.getBoolean("update_immediate_enabled");
                            try {
                                if (showDialog) {
                                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, PassWordEntry.this, APP_UPDATE);
                                } else {
                                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, PassWordEntry.this, APP_UPDATE);
                                }
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * The result of the update flow arrives here with APP_UPDATE and is only passed to super, so a
     * declined update leaves the lock screen working.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both home-key callbacks are empty. The watcher runs from here until onDestroy stops it.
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

    /**
     * mSensorManager and mSensorListener are created only when shake_state was true during
     * onCreate, so the same guard here and in onPause keeps both calls off null fields. It also
     * keeps register and unregister paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shake_state)
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        if (shake_state)
            mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    /**
     * Works out the photo folder once and caches it in CURRENT_PATH under "PATH"; later launches
     * reuse the cached path without checking permissions again. On API 23 and above, mainDirectory
     * stays null and nothing is cached if the storage permission is missing. That permission is
     * READ_MEDIA_IMAGES from API 33, otherwise WRITE_EXTERNAL_STORAGE. The check then runs again
     * on the next launch, and photos are skipped until it passes.
     */
    private void setUpIntrudorAndPath() {
        Utils.langInit(this);
        myapp = (YTD) getApplicationContext();
        sv = findViewById(R.id.front_surface_camera);
        sHolder = sv.getHolder();
        sHolder.addCallback(this);
        sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        SharedPreferences sp = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        String path = sp.getString("PATH", null);
        if (path == null) {
            mainDirectory = null;
        } else mainDirectory = new File(path);
        if (mainDirectory == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasNotPermission;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    hasNotPermission = ContextCompat.checkSelfPermission(
                            this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;
                } else {
                    hasNotPermission = ContextCompat.checkSelfPermission(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                }

                System.out.println("hasNotPermission : " + hasNotPermission);
                if (!hasNotPermission) {
                    // Example: on API 31, which is above R (30), the app's private files dir is
                    // used; on API 29 the folder is ".AndroidLibs" on external storage plus a
                    // subfolder named with the MD5 hex of "28".
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        mainDirectory = this.getFilesDir();
                    } else {
                        String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".AndroidLibs";
                        String userID = convertPassMd5("28");
                        mainDirectory = new File(directoryPath + File.separator + userID);
                    }

                }
            } else {
                String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".AndroidLibs";
                String userID = convertPassMd5("28");
                mainDirectory = new File(directoryPath + File.separator + userID);
            }
            // commit writes synchronously, so the cached path is on disk before the rest of setup
            // reads any preferences.
            if (mainDirectory != null) sp.edit().putString("PATH", mainDirectory.getAbsolutePath()).commit();
        }
        // With shake enabled, each shake fires a HOME intent. That puts the device's home screen
        // in front and does not finish this activity.
        shake_state = myapp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                    Intent i = new Intent("android.intent.action.MAIN");
                    i.addCategory("android.intent.category.HOME");
                    startActivity(i);
                }
            });
        }


        // Each time the lock screen is created, "cleartasknew" in the "finish" preferences is
        // reset to false.
        SharedPreferences finishPref = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor finishEditor = finishPref.edit();
        finishEditor.putBoolean("cleartasknew", false);
        finishEditor.commit();
        // To identify default password and fake applock Entry password
        SharedPreferences password_sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // "0" is the value for "not set" in both keys; correct and incorrect compare against the
        // same value.
        pass = password_sp.getString("pass", "0");
        fakePass = password_sp.getString("fakepass", "0");
    }

    /**
     * Returns the MD5 of the input as lowercase hex. Returns null if MD5 is unavailable.
     */
    public String convertPassMd5(String password) {
        String digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(password.getBytes(), 0, password.length());
            // BigInteger.toString(16) drops leading zeros. For example, a digest whose first byte
            // is 0x0a gives 31 hex characters, and the loop below pads it back to 32.
            digest = new BigInteger(1, md5.digest()).toString(16);
            while (digest.length() < 32) {
                digest = "0" + digest;
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return digest;
    }

    private void getIdView() {

        blurLockView = findViewById(R.id.blurlockview);
    }

    /**
     * An empty stored "pass" means no PIN exists yet. The title then asks the user to create one,
     * the length is fixed at 4, and the forget button is hidden and blank. Otherwise the length
     * follows the stored PIN; for example, a stored "123456" makes the view expect six digits.
     */
    private void setValueInPassVIew() {


        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String password = sp.getString("pass", "");
        sp.getString("fakepass", "");

        blurLockView.setCorrectPassword(password);
        blurLockView.setType(getPasswordType(), false);

        blurLockView.setOnLeftButtonClickListener(this);
        blurLockView.setOnPasswordInputListener(this);


        blurLockView.setRightButton(getResources().getString(R.string.pass_clear));

        // The forget-password button shows only once a PIN exists; a tap on it arrives in the
        // no-argument onClick through setOnLeftButtonClickListener.
        if (!password.isEmpty()) {
            blurLockView.getLeftButton().setVisibility(View.VISIBLE);
            blurLockView.setLeftButton(getResources().getString(R.string.pass_forget_password));
        } else {
            blurLockView.getLeftButton().setVisibility(View.INVISIBLE);
            blurLockView.setLeftButton("");
        }
        blurLockView.setTextColor(Color.parseColor("#ffffff"));
        if (password == null || password.isEmpty()) {
            blurLockView.setTitle(getResources().getString(R.string.pass_title_create_password));
            blurLockView.setPasswordLength(4);
        } else {
            blurLockView.setTitle(getResources().getString(R.string.pass_title_enter_password));
            blurLockView.setPasswordLength(password.length());
        }
        blurLockView.setTypeface(getTypeface());
    }

    /**
     * Reads pass and fakePass again because setPreference may have changed them since onCreate. If
     * a decoy exists and ISCLEARED is not set, the decoy is wiped to "0" and the flag is set, so
     * this happens only once. If no decoy exists, DONOT_SHOW_DIALOG/IS_MARK_TRUE and ISCLEARED are
     * both set.
     */
    public void correct(String inputPassword) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        pass = sp.getString("pass", "0");
        fakePass = sp.getString("fakepass", "0");
        if (!fakePass.equals("0")) {
            // clear the fake password once
            boolean clearPass = clearFakePassPref.getBoolean("ISCLEARED", false);
            if (!clearPass) {
                sp.edit().putString("fakepass", "0").commit();
                clearFakePassPrefEditor.putBoolean("ISCLEARED", true);
                clearFakePassPrefEditor.commit();

            }
        } else {
            SharedPreferences prefs = getSharedPreferences("DONOT_SHOW_DIALOG", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("IS_MARK_TRUE", true);
            edit.commit();
            clearFakePassPrefEditor.putBoolean("ISCLEARED", true);
            clearFakePassPrefEditor.commit();
        }

        // Read again because the block above may just have reset the decoy to "0".
        fakePass = sp.getString("fakepass", "0");
        // The real PIN is checked first, then the decoy. Any other input is saved as the new real
        // PIN and accepted. For example, with no "pass" stored, pass is "0", so an input of "1234"
        // matches neither and becomes the PIN.
        if (inputPassword.equals(pass)) {
            isFake = false;
            callLogActivity();
        } else if (inputPassword.equals(fakePass)) {
            isFake = true;
            callLogActivity();
        } else {
            isFake = false;
            // setPreference uses apply, which writes in the background while navigation goes ahead
            // right away.
            setPreference(PassWordEntry.this, "pass", inputPassword);
            callLogActivity();
        }
    }

    /**
     * Records which PIN was accepted as "true1" or "false1" under "checkfake", then picks the next
     * screen from the saved security-question data.
     */
    private void callLogActivity() {
        editorFake.putString("checkfake", isFake ? "true1" : "false1").commit();

        mailSp.getString("mail", "");


        // get saved data of security questions and whether they are answered
        SharedPreferences questions_sp = getSharedPreferences("SECURITY_QUESTIONS", MODE_PRIVATE);
        // Routing: a stored question list that parses to a non-empty list goes to MainClass. With
        // no list, an IS_QUESTIONS_ANSWERED that is explicitly false also goes to MainClass.
        // Otherwise, whether the flag is true or missing (the default true), the user goes to
        // ConfigureSecurityQuestionsActivity. Example: on a fresh install neither key exists, so
        // the list is empty, skipped is false, and the configure screen opens.
        String storedQuestions = questions_sp.getString("SECURITY_QUESTIONS_DATA", null);
        boolean isSecurityQuestionsSkipped = !questions_sp.getBoolean("IS_QUESTIONS_ANSWERED", true);

        if (storedQuestions != null) {
            // fetch the question from storedQuestions which were answered by user

            Gson gson = new Gson();
            // The TypeToken carries the generic element type, so Gson builds
            // SecurityQuestionsDataProvider objects and not plain maps.
            securityData = gson.fromJson(storedQuestions, new TypeToken<ArrayList<SecurityQuestionsDataProvider>>() {
            }.getType());
        } else {
            securityData = new ArrayList<>();
        }

        if (securityData != null && securityData.size() > 0) {
            // lets take user to the log activity
            Intent i = new Intent(PassWordEntry.this, MainClass.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // A transition of 0, 0 removes the animation between the two screens.
            overridePendingTransition(0, 0);
        } else {
            if (isSecurityQuestionsSkipped) {
                // lets take user to the log activity
                Intent i = new Intent(PassWordEntry.this, MainClass.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(0, 0);

            } else {
                // the questions which were answered by the user are not found.

                Intent i = new Intent(PassWordEntry.this, ConfigureSecurityQuestionsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(0, 0);

            }
        }


    }

    /**
     * Clicks on plain views are not handled here.
     */
    public void onClick(View view) {

    }

    /**
     * Single key presses are ignored; only the final correct or incorrect result is acted on.
     */
    @Override
    public void input(String inputPassword) {
    }

    /**
     * Clears the decoy once, as correct does, and then still accepts an input that equals the
     * decoy read after that step. Any other input shows the try-again title and raises
     * intruderCounter. Example: the first wrong PIN brings the count to 1 and takes no photo; the
     * second brings it to 2 and calls ClickPhoto, as does every wrong PIN after that.
     */
    public void incorrect(String inputPassword) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String fakePass = sp.getString("fakepass", "0");

        if (!fakePass.equals("0")) {

            boolean clearPass = clearFakePassPref.getBoolean("ISCLEARED", false);
            if (!clearPass) {
                sp.edit().putString("fakepass", "0").commit();
                clearFakePassPrefEditor.putBoolean("ISCLEARED", true);
                clearFakePassPrefEditor.commit();

            }
        } else {

            SharedPreferences prefs = getSharedPreferences("DONOT_SHOW_DIALOG", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("IS_MARK_TRUE", true);
            edit.commit();
            clearFakePassPrefEditor.putBoolean("ISCLEARED", true);
            clearFakePassPrefEditor.commit();

        }
        if (inputPassword.equals(sp.getString("fakepass", "0"))) {
            isFake = true;
            callLogActivity();
        } else {
            blurLockView.setTitle(getResources().getString(R.string.pass_try_again));
            intruderCounter++;
            if (intruderCounter > 1)
                ClickPhoto();
        }

    }

    /**
     * Handles the forget-password button. The flag defaults to false, so SecurityAnswerActivity
     * opens only when the questions were explicitly marked answered; otherwise a toast is shown.
     */
    @Override
    public void onClick() {

        SharedPreferences questions_sp = getSharedPreferences("SECURITY_QUESTIONS", MODE_PRIVATE);
        boolean isSecurityQuestionsAnswered = questions_sp.getBoolean("IS_QUESTIONS_ANSWERED", false);

        if (isSecurityQuestionsAnswered) {
            Intent i = new Intent(PassWordEntry.this, SecurityAnswerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else {
            // security questions were not answered yet. lets tell user they were not answered
            Toast.makeText(this,getResources().getString(R.string.not_answered), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * A valid address is saved under "mail" in the Email preferences, a centered toast is shown,
     * and SendRecoveryMail is called. An invalid address opens a dialog that adds help text to the
     * error. Its OK button opens a help page in the browser.
     */
    private void showUpdateEmailDialogAndSendMail(String mail) {
        if (isValidEmail(mail)) {
            SharedPreferences mail_id = getSharedPreferences("Email", MODE_PRIVATE);
            e_mail_address = mail;
            mail_id.edit().putString("mail", e_mail_address).commit();
            Toast toast = Toast.makeText(PassWordEntry.this, getResources().getString(R.string.Sending_Message), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            SendRecoveryMail();

        } else {
            String errror_mail = getResources().getString(R.string.error_mail);
            String helpText = getResources().getString(R.string.need_to_read_faq);
            errror_mail += "\n\n" + helpText;
            MaterialDialog setMailDialog = new MaterialDialog.Builder(PassWordEntry.this)
                    .title(R.string.passcode_mail)
                    .titleColorRes(R.color.primary)
                    .titleGravity(GravityEnum.CENTER)
                    .content(errror_mail)
                    .positiveText(R.string.ok)
                    .positiveColorRes(R.color.primary)
                    .negativeText(R.string.pass_cancel)
                    .build();


            // The custom listeners replace the dialog's default button handling, so each one has
            // to dismiss the dialog itself.
            setMailDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMailDialog.dismiss();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/app/"));
                    startActivity(browserIntent);
                }
            });
            setMailDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMailDialog.dismiss();
                }
            });

            setMailDialog.show();
        }
    }

    /**
     * Null or empty input fails before the pattern runs. Otherwise the whole text must match
     * Patterns.EMAIL_ADDRESS, not just part of it.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }


    /**
     * Loads the font from the app's assets on each call; setValueInPassVIew calls it once.
     */
    private Typeface getTypeface() {
        return Typeface.createFromAsset(getAssets(), "newFont.ttf");
    }

    /**
     * The lock view is always set to the NUMBER password type.
     */
    private Password getPasswordType() {
        return Password.NUMBER;
    }

    /**
     * Static, so any Context can write a key into the password file. apply updates the in-memory
     * values at once and writes to disk in the background.
     */
    public static void setPreference(Context context, String key, String value) {

        SharedPreferences.Editor mEdit = context.getSharedPreferences
                (PREFS_NAME, MODE_PRIVATE).edit();
        mEdit.putString(key, value);
        mEdit.apply();
    }

    /**
     * Returns "" for a missing key, whereas correct and incorrect treat "0" as unset.
     */
    public static String getPreference(Context context, String key) {

        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);

        return prefs.getString(key, "");
    }

    /**
     * Saves one front-camera frame. The file is named after the time the callback runs, as
     * "<millis>_.jpg" in an "Intruder" subfolder.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            long time = System.currentTimeMillis();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // RGB_565 uses 2 bytes per pixel instead of 4 with ARGB_8888, which halves the decoded
            // bitmap's memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmpRot = (BitmapFactory.decodeByteArray(data, 0, data.length,
                    options));

            Bitmap rotatedBitmap = null;
            int rotation = 0;
            // A frame wider than it is tall is turned -90 degrees to portrait; for example, a
            // 640x480 frame becomes 480x640.
            if (bmpRot.getHeight() < bmpRot.getWidth()) {
                rotation = -90;
            }
            if (rotation != 0) {

                android.graphics.Matrix boxMatrix = new android.graphics.Matrix();

                boxMatrix.postRotate(rotation);
                rotatedBitmap = Bitmap.createBitmap(bmpRot, 0, 0, bmpRot.getWidth(), bmpRot.getHeight(), boxMatrix, true);

            } else {
                rotatedBitmap = Bitmap.createScaledBitmap(bmpRot, bmpRot.getWidth(), bmpRot.getHeight(), true);
            }
            try {
                // If no folder was resolved, because storage permission was missing during setup,
                // the photo is dropped without a message.
                if (mainDirectory == null) {
                    return;
                }
                File fileintruder = new File(mainDirectory.getAbsolutePath(), "Intruder");
                if (!fileintruder.exists()) {
                    fileintruder.mkdirs();
                }
                File file = null;

                file = new File(mainDirectory
                        .getAbsolutePath()
                        + File.separator
                        + "Intruder" + File.separator + time + "_" + ".jpg");

                // try-with-resources closes the stream even if compress throws. Quality 100 is the
                // highest JPEG quality.
                try (FileOutputStream fos = new FileOutputStream(file.getPath())) {

                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }

                // recycle frees the saved bitmap's pixel memory right away instead of waiting for
                // garbage collection.
                if (rotatedBitmap != null) {
                    rotatedBitmap.recycle();
                    rotatedBitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Does nothing if no camera is open, which happens when the surface is missing, no front
     * camera exists or the camera permission was denied. On API 23 and above it also needs both
     * the camera and the storage permission. The picture arrives later in pictureCallback on its
     * own, and takePicture errors are only logged.
     */
    public void ClickPhoto() {
        System.out.println("click photo called : " + mCamera);
        if (mCamera == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean storageDenied;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                storageDenied = ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;
            } else {

                storageDenied = ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            }

            boolean cameraDenied = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

            if (!storageDenied && !cameraDenied) {
                // permission available
                try {
                    mCamera.takePicture(null, null, pictureCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            try {
                mCamera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the device has a camera and a front one is found, any earlier instance is released before
     * opening it, so the same camera is not held twice. The preview is then attached to the
     * surface and turned 90 degrees for portrait. If attaching fails, the camera is released and
     * set to null, so ClickPhoto skips.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // Open the Front Camera
            CheckCamera checkCamera = new CheckCamera();
            cameraId = checkCamera.findFrontFacingCamera();
            if (cameraId >= 0) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean cameraDenied = ContextCompat.checkSelfPermission(
                            this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
                    if (!cameraDenied) {
                        releaseCameraAndPreview();
                        try {
                            mCamera = Camera.open(cameraId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    releaseCameraAndPreview();
                    try {
                        mCamera = Camera.open(cameraId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(sHolder);

                mCamera.setDisplayOrientation(90);
            }
        } catch (Exception exception) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void releaseCameraAndPreview() {

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

    }

    /**
     * Restarts the preview with the last entry of the supported preview sizes, whatever the device
     * lists last. The preview is stopped before setParameters changes its size. On API 23 and
     * above this happens only with both the storage and the camera permission. The else branch
     * does the same steps without the permission check.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean storageDenied;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                storageDenied = ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;
            } else {

                storageDenied = ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            }
            boolean cameraDenied = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

            if (!storageDenied && !cameraDenied) {

                if (mCamera != null) {
                    // Now set the preview.
                    if (sHolder.getSurface() == null) {
                        return;
                    }
                    parameters = mCamera.getParameters();
                    mCamera.stopPreview();
                    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                    for (int i = 0; i < sizes.size(); i++) {
                    }
                    parameters.setPreviewSize(
                            sizes.get(sizes.size() - 1).width,
                            sizes.get(sizes.size() - 1).height);

                    mCamera.setParameters(parameters);

                    try {
                        mCamera.setPreviewDisplay(sHolder);
                        mCamera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        } else {
            if (mCamera != null) {

                // Now set the preview.
                if (sHolder.getSurface() == null) {
                    return;
                }
                parameters = mCamera.getParameters();
                mCamera.stopPreview();
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                for (int i = 0; i < sizes.size(); i++) {
                }
                parameters.setPreviewSize(
                        sizes.get(sizes.size() - 1).width,
                        sizes.get(sizes.size() - 1).height);

                mCamera.setParameters(parameters);

                try {
                    mCamera.setPreviewDisplay(sHolder);
                    mCamera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Releases the camera when the surface goes away, which frees it for other apps. With mCamera
     * null, ClickPhoto does nothing until surfaceCreated runs again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

    }

    /**
     * Returns a value in min..max, both ends included. Example: min 3 and max 7 gives nextInt(5),
     * so 0..4 plus 3, which is 3..7. min equal to max is rejected. A range wider than int, such as
     * min Integer.MIN_VALUE with max 0, makes the bound not positive, and nextInt throws.
     */
    private static int getRandomNumberInRange(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * The body is empty, so showUpdateEmailDialogAndSendMail only saves the address and shows its
     * toast.
     */
    private void SendRecoveryMail() {
    }

}
