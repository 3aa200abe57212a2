/*
 * Stand-in for AndroidAudioRecorder's screen (cafe.adriel.androidaudiorecorder, served by no registry).
 * Record mode: Record/Stop records the microphone into the given file with MediaRecorder, Save returns
 * RESULT_OK. Play mode: plays the file with MediaPlayer, Play/Stop toggles it.
 */
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecorderActivity extends Activity {
    static final String EXTRA_FILE_PATH = "filePath";
    static final String EXTRA_COLOR = "color";
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_CHANNELS = "channels";
    static final String EXTRA_SAMPLE_RATE = "sampleRate";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";
    static final String EXTRA_PLAY = "play";

    private String filePath;
    private boolean play;
    private MediaRecorder recorder;
    private RandomAccessFile output;
    private MediaPlayer player;
    private TextView status;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        play = getIntent().getBooleanExtra(EXTRA_PLAY, false);
        if (getIntent().getBooleanExtra(EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getIntent().getIntExtra(EXTRA_COLOR, Color.DKGRAY));
        status = new TextView(this);
        status.setTextColor(Color.WHITE);
        status.setText(new File(filePath).getName());
        layout.addView(status);
        actionButton = new Button(this);
        actionButton.setOnClickListener(v -> toggle());
        layout.addView(actionButton);
        if (!play) {
            Button save = new Button(this);
            save.setText("Save");
            save.setOnClickListener(v -> {
                stop();
                setResult(RESULT_OK);
                finish();
            });
            layout.addView(save);
        }
        setContentView(layout);
        showState();
        if (play || getIntent().getBooleanExtra(EXTRA_AUTO_START, false)) {
            toggle();
        }
    }

    private void toggle() {
        if (recorder != null || player != null) {
            stop();
            return;
        }
        try {
            if (play) {
                player = new MediaPlayer();
                player.setDataSource(filePath);
                player.setOnCompletionListener(mp -> stop());
                player.prepare();
                player.start();
            } else {
                output = new RandomAccessFile(filePath, "rw");
                output.setLength(0);
                recorder = new MediaRecorder();
                recorder.setAudioSource(getIntent().getIntExtra(EXTRA_SOURCE, MediaRecorder.AudioSource.MIC));
                // Records AAC in an MPEG-4 container through MediaRecorder, while the library
                // writes WAV audio to the file.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioChannels(getIntent().getIntExtra(EXTRA_CHANNELS, 1));
                recorder.setAudioSamplingRate(getIntent().getIntExtra(EXTRA_SAMPLE_RATE, 44100));
                recorder.setOutputFile(output.getFD());
                recorder.prepare();
                recorder.start();
            }
        } catch (IOException | RuntimeException e) {
            stop();
            status.setText(e.toString());
            return;
        }
        showState();
    }

    private void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was recorded
            }
            recorder.release();
            recorder = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        showState();
    }

    private void showState() {
        actionButton.setText(recorder != null || player != null ? "Stop" : play ? "Play" : "Record");
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }
}
