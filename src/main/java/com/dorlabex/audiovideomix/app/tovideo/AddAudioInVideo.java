/*
 * Edits a video (path from the "song" extra) against a chosen audio track. Once the VideoView is
 * prepared, the video range bar spans the whole clip, and dragging its thumbs updates videoRange
 * and the time labels. After the picker returns OK with selectionType 1, prepareAudio builds a
 * MediaPlayer from the static AudioSelection fields and mutes the video. The audio range bar
 * writes AudioTrim in seconds. The play controls flip the playing flag and call togglePlayback,
 * which runs a 100 ms updater that stops at the range end. Done sends the video range in seconds
 * and the audio path to SaveActivity.
 */
package com.dorlabex.audiovideomix.app.tovideo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.activity.BaseActivity;
import com.dorlabex.audiovideomix.app.activity.SaveActivity;
import com.dorlabex.audiovideomix.app.audiofile.SelectAudio;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import audio.AudioTrim;
import setup.ActivitySetup;

/**
 * Editor: trims the video (extra "song") and the chosen audio on two range bars, previews them
 * together and hands both ranges to SaveActivity. RESULT_OK from SaveActivity is passed on.
 */
public class AddAudioInVideo extends BaseActivity implements View.OnClickListener {
    /**
     * These codes tell apart the two results that onActivityResult handles: 402 for the audio
     * picker and 403 for the save screen.
     */
    private static final int REQUEST_AUDIO = 402;
    private static final int REQUEST_SAVE = 403;

    /**
     * playOverlay shows until the first tap, when PlayClickListener hides it and shows
     * playPauseButton in its place.
     */
    ImageView playOverlay, playPauseButton;
    VideoSliceSeekBar videoSeekBar, audioSeekBar;
    VideoView videoView;
    TextView videoStartText, videoEndText, audioStartText, audioEndText;
    /**
     * The chosen video range in milliseconds.
     */
    final VideoRange videoRange = new VideoRange();
    /**
     * This is null until an audio is chosen, and again whenever its source can't be set, so most
     * uses check it first; the Done button relies on that null to refuse saving.
     */
    MediaPlayer audioPlayer;
    /**
     * This is the state the user asked for: PlayClickListener flips it before togglePlayback reads
     * it, and stopPreview and VideoCompletionListener clear it.
     */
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
            // Only the video's position decides when the preview stops, since the audio player
            // runs on its own clock. For example, with a range of 2000 to 5000, a tick at 5030
            // calls stopPreview instead of posting again.
            int position = videoView.getCurrentPosition();
            videoSeekBar.setPlaybackPosition(position);
            if (position >= videoRange.end) {
                stopPreview();
            } else {
                handler.postDelayed(this, 100L);
            }
        }
    };

    /**
     * Only the video range listener writes this; the updater, togglePlayback and the Done button
     * read it.
     */
    static final class VideoRange {
        int start;
        int end;
    }

    /**
     * Starts the preview from the range starts when playing is set, else pauses video and audio.
     */
    void togglePlayback() {
        // Removing pending posts first keeps a single updater chain, so repeated toggles never run
        // two 100 ms loops at once.
        handler.removeCallbacks(playbackUpdater);
        if (playing) {
            int position = videoView.getCurrentPosition();
            // Playback restarts from the range start only when the position is outside [start,
            // end). With a range of 2000 to 5000, a pause at 3500 resumes there. A stop at 5000
            // jumps back to 2000 and also moves the audio to its left thumb.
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

    /**
     * playing is cleared before togglePlayback so that it takes the pause branch.
     */
    private void stopPreview() {
        playing = false;
        playPauseButton.setImageResource(R.drawable.ic_playy);
        togglePlayback();
    }

    void loadNextAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Any earlier player is released before a new one is made. On an IOException the method
     * returns before the name label or the mute listener is set. prepareAsync defers the audio
     * bar's setup to AudioPreparedListener.
     */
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
        audioPlayer.setOnPreparedListener(new AudioPreparedListener(this));
        audioPlayer.setOnCompletionListener(new AudioCompletionListener(this));
        audioPlayer.prepareAsync();
        audioNameText.setText(AudioSelection.audioName);
        // The chosen audio replaces the video's own sound.
        videoView.setOnPreparedListener(new MuteVideoListener(this));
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
        // The range bar is set up only in VideoPreparedListener, because its maximum is the
        // video's duration.
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setVideoPath(videoPath);

        // One listener serves both the overlay and the button, so either one toggles the same
        // playing flag.
        PlayClickListener playListener = new PlayClickListener(this);
        playOverlay.setOnClickListener(playListener);
        playPauseButton.setOnClickListener(playListener);
        findViewById(R.id.btnSelectAudio).setOnClickListener(this);
        findViewById(R.id.btnDone).setOnClickListener(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.setAdListener(new InterstitialAdListener(this));
        // The first ad loads here; after that, InterstitialAdListener.c() loads the next one.
        loadNextAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectAudio:
                startActivityForResult(new Intent(this, SelectAudio.class), REQUEST_AUDIO);
                break;
            case R.id.btnDone:
                // A null player means no audio was chosen or its source failed, so nothing is sent
                // to SaveActivity.
                if (audioPlayer == null) {
                    Toast.makeText(this, "Please select an audio", Toast.LENGTH_SHORT).show();
                    break;
                }
                // SaveActivity hands the positions to ffmpeg, in seconds.
                Intent intent = new Intent(this, SaveActivity.class);
                intent.putExtra("videopath", videoPath);
                // Positions are in milliseconds, and integer division drops the fraction. A range
                // of 2500 to 9800 gives leftpos 2 and endpos 7 (7300 / 1000), while "duration"
                // stays at 7300 ms.
                intent.putExtra("leftpos", videoRange.start / 1000);
                intent.putExtra("endpos", (videoRange.end - videoRange.start) / 1000);
                intent.putExtra("duration", videoRange.end - videoRange.start);
                intent.putExtra("audio", AudioSelection.audioPath);
                startActivityForResult(intent, REQUEST_SAVE);
                // The ad is shown only if one has loaded, after SaveActivity has already been
                // started.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancel, leaves the screen as it was.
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
        // Leaving the screen pauses both players and clears playing, so on return the button shows
        // the play icon.
        if (playing)
            stopPreview();
    }

    @Override
    public void onDestroy() {
        // The updater is stopped first so it can't read the VideoView after destroy; then the
        // audio player is released.
        handler.removeCallbacks(playbackUpdater);
        if (audioPlayer != null)
            audioPlayer.release();
        super.onDestroy();
    }

    /**
     * Sizes the video range bar to the clip's duration and registers the listener that keeps
     * videoRange, the time labels and the shown frame in step with the thumbs.
     */
    static final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        final AddAudioInVideo outer;

        VideoPreparedListener(AddAudioInVideo ef) {
            outer = ef;
        }

        public final void onPrepared(MediaPlayer mediaPlayer) {
            outer. videoSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.RangeChangeListener() {
                @Override
                public final void onRangeChanged(int leftThumbIndex, int rightThumbIndex) {
                    // Only a drag of thumb 1 seeks the video, so moving the end thumb leaves the
                    // shown frame where it is.
                    if (outer. videoSeekBar.getSelectedThumb() == 1) {
                        outer. videoView.seekTo(outer. videoSeekBar.getLeftProgress());
                    }
                    outer. videoStartText.setText(SaveActivity.formatTime(leftThumbIndex));
                    outer.  videoEndText.setText(SaveActivity.formatTime(rightThumbIndex));
                    outer. videoRange.start = leftThumbIndex;
                    outer. videoRange.end = rightThumbIndex;
                    // When the audio is playing, any change to the video range restarts it from
                    // the audio bar's left thumb and moves that bar's marker there.
                    if (!(outer. audioPlayer == null || !outer. audioPlayer.isPlaying())) {
                        outer. audioPlayer.seekTo(outer. audioSeekBar.getLeftProgress());
                        outer. audioSeekBar.setPlaybackPosition(outer. audioSeekBar.getLeftProgress());
                        outer. audioPlayer.start();
                    }
                }
            });
            // The bar starts with the whole video chosen: left at 0 and right at the duration.
            outer. videoSeekBar.setMaxValue (mediaPlayer.getDuration());
            outer. videoSeekBar.setLeftProgress(0);
            outer. videoSeekBar.setRightProgress(mediaPlayer.getDuration());
            outer. videoSeekBar.setProgressMinDiff(0);
            if (AudioSelection.selectionType != 1) {
                Log.i("jj", "onPrepared: ");
                 outer. videoSeekBar.setMaxValue(mediaPlayer.getDuration());
                outer. videoSeekBar.setLeftProgress(0);
                outer. videoSeekBar.setRightProgress(mediaPlayer.getDuration());
                outer.  videoSeekBar.setProgressMinDiff(0);
            }
        }
    }

    static final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        final AddAudioInVideo outer;

        VideoCompletionListener(AddAudioInVideo ef) {
            outer = ef;
        }

        /**
         * Resets the screen to its stopped look. 0 is View.VISIBLE, so the overlay shows again,
         * the play icon returns and playing is cleared.
         */
        public final void onCompletion(MediaPlayer mp) {
            outer.playOverlay.setVisibility(0);
            outer. playPauseButton.setBackground(outer.getResources().getDrawable(R.drawable.ic_playy));
            outer. playPauseButton.setImageResource(R.drawable.ic_playy);
            outer. playing = false;
        }
    }

    static final class VideoErrorListener implements MediaPlayer.OnErrorListener {
        final AddAudioInVideo outer;

        VideoErrorListener(AddAudioInVideo ef) {
            this.outer=ef;
        }

        /**
         * Returning true marks the error as handled, so the VideoView shows no error dialog of its
         * own.
         */
        public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
            Toast.makeText(outer, "This video can't be played", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    static final class PlayClickListener implements View.OnClickListener {
        final AddAudioInVideo outer;

        PlayClickListener(AddAudioInVideo ef) {
            this.outer=ef;
        }

        /**
         * The audio starts on every tap; when the tap pauses instead, togglePlayback pauses it
         * again right after.
         */
        public final void onClick(View v) {
            if (outer. audioPlayer != null) {
                outer. audioPlayer.start();
            }
            // 0 and 8 are View.VISIBLE and View.GONE, so the first tap swaps the overlay for the
            // button.
            if ( outer.playOverlay.getVisibility() == 0) {
                outer.playPauseButton.setVisibility(0);
                outer.playOverlay.setVisibility(8);
            }
            if (outer. playing) {
                 outer. playPauseButton.setImageResource(R.drawable.ic_playy);
                 outer.playing = false;
            } else {
               outer. playPauseButton.setImageResource(R.drawable.ic_pause);
               outer. playing = true;
            }
            outer. togglePlayback();
        }
    }

    /**
     * Each override only calls super, except c(), which then loads the next ad.
     */
    static final class InterstitialAdListener extends AdListener {
        final AddAudioInVideo outer;

        InterstitialAdListener(AddAudioInVideo ef) {
            outer=ef;
        }

        public final void a() {
            super.a();
        }

        public final void a(int i) {
            super.a(i);
        }

        public final void b() {
            super.b();
        }

        public final void c() {
            super.c();
            outer.loadNextAd();
        }

        public final void d() {
            super.d();
        }

        public final void e() {
            super.e();
        }

        public final void f() {
            super.f();
        }
    }

    static final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
        final AddAudioInVideo outer;

        AudioPreparedListener(AddAudioInVideo ef) {
            this.outer=ef;
        }

        /**
         * Sizes the audio bar to the audio's duration and labels it from 00:00 to the full length.
         * AudioRangeListener is registered only now, so its seeks always reach a prepared player.
         */
        public final void onPrepared(MediaPlayer mediaPlayer) {
            outer. audioSeekBar.setSeekBarChangeListener(new AudioRangeListener(outer));
            outer.  audioSeekBar.setMaxValue(mediaPlayer.getDuration());
            outer.  audioSeekBar.setLeftProgress(0);
            outer. audioSeekBar.setRightProgress(mediaPlayer.getDuration());
            outer.  audioSeekBar.setProgressMinDiff(0);
            outer.  audioStartText.setText("00:00");
            try {
                // If formatting throws, the stack trace is printed and the end label keeps its
                // earlier text.
                outer. audioEndText.setText(SaveActivity.formatTime(mediaPlayer.getDuration()));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    static final class AudioRangeListener implements VideoSliceSeekBar.RangeChangeListener {
        final AddAudioInVideo activity;

        AudioRangeListener(AddAudioInVideo activity) {
            this.activity = activity;
        }

        public final void onRangeChanged(int leftThumbIndex, int rightThumbIndex) {
            activity.audioStartText.setText(SaveActivity.formatTime(leftThumbIndex));
            activity.audioEndText.setText(SaveActivity.formatTime(rightThumbIndex));
            // ffmpeg takes the audio range in seconds.
            AudioTrim.start = leftThumbIndex / 1000;
            // Thumbs at 1500 and 4200 ms give a start of 1 and a duration of 2 (2700 / 1000),
            // because the division truncates.
            AudioTrim.duration = (rightThumbIndex - leftThumbIndex) / 1000;
            // Dragging the left thumb moves the audio to the new start, as VideoPreparedListener does
            // for the video.
            if (activity.audioSeekBar.getSelectedThumb() == 1) {
                activity.audioPlayer.seekTo(leftThumbIndex);
                activity.audioSeekBar.setPlaybackPosition(leftThumbIndex);
            }
        }
    }

    static final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
        final AddAudioInVideo outer;

        AudioCompletionListener(AddAudioInVideo ef) {
            this.outer=ef;
        }

        public final void onCompletion(MediaPlayer mp) {
            // Only the button background is reset; unlike VideoCompletionListener, the overlay is left as
            // it is.
            outer.playPauseButton.setBackground(outer.getResources().getDrawable(R.drawable.ic_playy));
        }
    }

    static final class MuteVideoListener implements MediaPlayer.OnPreparedListener {
        final AddAudioInVideo outer;

        MuteVideoListener(AddAudioInVideo ef) {
            this.outer=ef;
        }

        public final void onPrepared(MediaPlayer mediaPlayer) {
            // Zero on both channels silences the video's own track during the preview, so only the
            // chosen audio is heard.
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }
}
