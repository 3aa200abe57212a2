/*
 * Stand-in for AndroidAudioRecorder (cafe.adriel.androidaudiorecorder, served by no registry): the builder
 * that the audio list calls. record() and play() open AudioRecorderActivity for a result with requestCode.
 */
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AndroidAudioRecorder {
    private final Activity activity;
    private String filePath;
    private int color;
    private int requestCode;
    /**
     * Source, channel and sampleRate start as null here, so open() needs all three set; the
     * library gives them defaults (microphone, stereo, 44100 Hz).
     */
    private AudioSource source;
    private AudioChannel channel;
    private AudioSampleRate sampleRate;
    private boolean autoStart;
    private boolean keepDisplayOn;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        this.source = source;
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        this.channel = channel;
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    public void record() {
        open(false);
    }

    public void play() {
        open(true);
    }

    private void open(boolean play) {
        Intent intent = new Intent(activity, AudioRecorderActivity.class)
                .putExtra(AudioRecorderActivity.EXTRA_FILE_PATH, filePath)
                .putExtra(AudioRecorderActivity.EXTRA_COLOR, color)
                .putExtra(AudioRecorderActivity.EXTRA_SOURCE, source.getSource())
                .putExtra(AudioRecorderActivity.EXTRA_CHANNELS, channel.getChannels())
                .putExtra(AudioRecorderActivity.EXTRA_SAMPLE_RATE, sampleRate.getSampleRate())
                .putExtra(AudioRecorderActivity.EXTRA_AUTO_START, autoStart)
                .putExtra(AudioRecorderActivity.EXTRA_KEEP_DISPLAY_ON, keepDisplayOn)
                .putExtra(AudioRecorderActivity.EXTRA_PLAY, play);
        activity.startActivityForResult(intent, requestCode);
    }
}
