/*
 * The in-app browser. It loads the address typed into the field and collects the addresses of
 * the videos the page loads. The Videos button lists them in ParsedVideoList; the one chosen
 * there for download (result code 7, DOWNLOAD_URL) is handed to WebDownloads, which saves it into
 * the vault's WebDownloads video folder. Leaving by another route than back or up sends the user
 * to Splash1 next time, a shake opens the home screen and screen-off closes it, as in WebDownloads.
 */
package com.fenletia.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenletia.browser.webdownloader.util.FileUtil;
import com.fenletia.piclock.R;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.YTD;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VJWeb extends AppCompatActivity {

    private static final int PARSED_VIDEO_LIST = 1;
    private static final int DOWNLOAD = 7;
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "webm", "3gp", "mkv", "mov", "m4v", "avi", "flv", "ts", "m3u8");

    EditText urlField;
    Button videos;
    WebView webView;
    ArrayList<String> videoUrls = new ArrayList<>();
    YTD myapp;
    Boolean shake_state;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        if (sp_finish.getBoolean("cleartasknew", false)) {
            sp_finish.edit().putBoolean("cleartasknew", false).apply();
            finish();
            startActivity(new Intent(this, Splash1.class));
        }
        sp_finish.edit().putInt("vjweb", 0).apply();

        setContentView(R.layout.vjweb);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pic Lock");
        toolbar.setSubtitle("Browser");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        urlField = findViewById(R.id.url_field);
        videos = findViewById(R.id.videos);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                addIfVideo(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                urlField.setText(url);
            }
        });

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAddress();
            }
        });
        urlField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loadAddress();
                return true;
            }
            return false;
        });
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoUrls.isEmpty()) {
                    Toast.makeText(VJWeb.this, R.string.no_videos_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                getSharedPreferences("finish", MODE_PRIVATE).edit().putInt("vjweb", 1).apply();
                Intent i = new Intent(VJWeb.this, ParsedVideoList.class);
                i.putStringArrayListExtra("VIDEO_URL", videoUrls);
                startActivityForResult(i, PARSED_VIDEO_LIST);
            }
        });

        myapp = (YTD) getApplicationContext();
        shake_state = myapp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                public void onShake() {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                }
            });
        }
    }

    /** Loads the typed address; one without a scheme is taken as http. An empty one is refused. */
    void loadAddress() {
        String address = urlField.getText().toString().trim();
        if (address.isEmpty()) {
            Toast.makeText(this, R.string.enter_url, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        videoUrls.clear();
        videos.setText(getString(R.string.videos_found, 0));
        webView.loadUrl(address);
    }

    /** Keeps the address when its path ends in a video file's extension. */
    void addIfVideo(String url) {
        String path = url.split("[?#]")[0];
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (path.lastIndexOf('.') > path.lastIndexOf('/') && VIDEO_EXTENSIONS.contains(extension)
                && !videoUrls.contains(url)) {
            videoUrls.add(url);
            videos.setText(getString(R.string.videos_found, videoUrls.size()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSharedPreferences("finish", MODE_PRIVATE).edit().putInt("vjweb", 0).apply();
        if (requestCode == PARSED_VIDEO_LIST && resultCode == DOWNLOAD && data != null) {
            String url = data.getStringExtra("DOWNLOAD_URL");
            String title = FileUtil.getFileNameByUrl(url);
            String vault = "true1".equals(myapp.getFake()) ? "/.SafeBoxfake" : "/.SafeBox1";
            File folder = new File(myapp.getMain_dir() + vault + "/Videos" + File.separator + "WebDownloads");
            getSharedPreferences("finish", MODE_PRIVATE).edit().putInt("vjweb", 1).apply();
            Intent i = new Intent(this, WebDownloads.class);
            i.putExtra("IS_COMING_FROM_WEB", true);
            i.putExtra("url", url);
            i.putExtra("downloadpath", new File(folder, title).getAbsolutePath());
            i.putExtra("tag", webView.getUrl());
            i.putExtra("title", title);
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        if (shake_state)
            mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getSharedPreferences("finish", MODE_PRIVATE).edit().putInt("vjweb", 0).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            finish();
        }
        if (sp_finish.getInt("vjweb", 2) == 0) {
            sp_finish.edit().putBoolean("cleartasknew", true).apply();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        getSharedPreferences("finish", MODE_PRIVATE).edit().putInt("vjweb", 1).apply();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getSharedPreferences("finish", MODE_PRIVATE).edit().putInt("vjweb", 1).apply();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
