package com.dorlabex.audiovideomix.app.tovideo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.activity.BaseActivity;
import com.dorlabex.audiovideomix.app.activity.SaveActivity;
import com.dorlabex.audiovideomix.app.audiofile.SelectAudio;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import setup.ActivitySetup;

/**
 * Editor: trims the video (extra "song") and the chosen audio on two range bars, previews them
 * together and hands both ranges to SaveActivity. RESULT_OK from SaveActivity is passed on.
 */
public class AddAudioInVideo extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_AUDIO = 402;
    private static final int REQUEST_SAVE = 403;

    ImageView playOverlay, playPauseButton;
    VideoSliceSeekBar videoSeekBar, audioSeekBar;
    VideoView videoView;
    TextView videoStartText, videoEndText, audioStartText, audioEndText;
    /**
     * The chosen video range in milliseconds.
     */
    final VideoRange videoRange = new VideoRange();
    MediaPlayer audioPlayer;
    boolean playing;
    private TextView audioNameText;
    private String videoPath;
    private InterstitialAd interstitialAd;
    private final Handler handler = new Handler();
    /**
     * Moves the playback marker every 100 ms and stops the preview at the end of the range.
     */
    private final Runnable playbackUpdater = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            videoSeekBar.setPlaybackPosition(position);
            if (position >= videoRange.end) {
                stopPreview();
            } else {
                handler.postDelayed(this, 100L);
            }
        }
    };

    static final class VideoRange {
        int start;
        int end;
    }

    /**
     * Starts the preview from the range starts when playing is set, else pauses video and audio.
     */
    void togglePlayback() {
        handler.removeCallbacks(playbackUpdater);
        if (playing) {
            int position = videoView.getCurrentPosition();
            if (position < videoRange.start || position >= videoRange.end) {
                videoView.seekTo(videoRange.start);
                if (audioPlayer != null)
                    audioPlayer.seekTo(audioSeekBar.getLeftProgress());
            }
            videoView.start();
            handler.post(playbackUpdater);
        } else {
            videoView.pause();
            if (audioPlayer != null)
                audioPlayer.pause();
        }
    }

    private void stopPreview() {
        playing = false;
        playPauseButton.setImageResource(R.drawable.ic_playy);
        togglePlayback();
    }

    void loadNextAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void prepareAudio() {
        if (audioPlayer != null)
            audioPlayer.release();
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(AudioSelection.audioPath);
        } catch (IOException e) {
            audioPlayer = null;
            Toast.makeText(this, "This audio can't be played", Toast.LENGTH_SHORT).show();
            return;
        }
        audioPlayer.setOnPreparedListener(new AddAudioInVideo$2(this));
        audioPlayer.setOnCompletionListener(new AddAudioInVideo$13(this));
        audioPlayer.prepareAsync();
        audioNameText.setText(AudioSelection.audioName);
        // The chosen audio replaces the video's own sound.
        videoView.setOnPreparedListener(new AddAudioInVideo$3(this));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_audio);
        ActivitySetup.apply(this);

        videoView = (VideoView) findViewById(R.id.videoView);
        playOverlay = (ImageView) findViewById(R.id.play_overlay);
        playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
        videoSeekBar = (VideoSliceSeekBar) findViewById(R.id.video_seek_bar);
        audioSeekBar = (VideoSliceSeekBar) findViewById(R.id.audio_seek_bar);
        videoStartText = (TextView) findViewById(R.id.video_start);
        videoEndText = (TextView) findViewById(R.id.video_end);
        audioStartText = (TextView) findViewById(R.id.audio_start);
        audioEndText = (TextView) findViewById(R.id.audio_end);
        audioNameText = (TextView) findViewById(R.id.audio_name);

        videoPath = getIntent().getStringExtra("song");
        videoView.setOnPreparedListener(new AddAudioInVideo$11(this));
        videoView.setOnCompletionListener(new AddAudioInVideo$10(this));
        videoView.setOnErrorListener(new AddAudioInVideo$4(this));
        videoView.setVideoPath(videoPath);

        AddAudioInVideo$12 playListener = new AddAudioInVideo$12(this);
        playOverlay.setOnClickListener(playListener);
        playPauseButton.setOnClickListener(playListener);
        findViewById(R.id.btnSelectAudio).setOnClickListener(this);
        findViewById(R.id.btnDone).setOnClickListener(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AddAudioInVideo$5(this));
        loadNextAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectAudio:
                startActivityForResult(new Intent(this, SelectAudio.class), REQUEST_AUDIO);
                break;
            case R.id.btnDone:
                if (audioPlayer == null) {
                    Toast.makeText(this, "Please select an audio", Toast.LENGTH_SHORT).show();
                    break;
                }
                // SaveActivity hands the positions to ffmpeg, in seconds.
                Intent intent = new Intent(this, SaveActivity.class);
                intent.putExtra("videopath", videoPath);
                intent.putExtra("leftpos", videoRange.start / 1000);
                intent.putExtra("endpos", (videoRange.end - videoRange.start) / 1000);
                intent.putExtra("duration", videoRange.end - videoRange.start);
                intent.putExtra("audio", AudioSelection.audioPath);
                startActivityForResult(intent, REQUEST_SAVE);
                if (interstitialAd.a.a()) {
                    interstitialAd.a.c();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_SAVE) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_AUDIO && AudioSelection.selectionType == 1) {
            prepareAudio();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playing)
            stopPreview();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(playbackUpdater);
        if (audioPlayer != null)
            audioPlayer.release();
        super.onDestroy();
    }
}
