/*
 * Runs an ffmpeg process in the background that cuts a segment of a video and gives it the sound
 * of a trimmed audio clip, shows a percentage while it runs, then plays the resulting MP4 and
 * offers to share it. onCreate reads the segment bounds and file paths from the launching intent,
 * starts a native ad load and then starts FfmpegTask. The task feeds ffmpeg's stderr through
 * parseProgress and, on success, publishes the file to outputPath and calls showResult, which
 * reveals the player and enables sharing. Until then the home button stays invisible, and
 * onBackPressed uses that visibility to ignore back presses. During playback a Handler runnable
 * refreshes the time labels and the seek bar every 100 ms.
 */
package com.dorlabex.audiovideomix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dorlabex.audiovideomix.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import audio.AudioTrim;

/**
 * Acts as its own click listener for the player and share buttons and as the seek bar listener.
 * State is used on the main thread, except for the fields that FfmpegTask writes in
 * doInBackground: tempOutputPath, ffmpegCommand, ffmpegProcess and lastProgress.
 */
public class SaveActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static String APP_TAG = "VAO_MOTION_APPLICATION";
    /**
     * Rebuilt on each click once outputPath is set, so a share case sends the current file with no
     * package left over from an earlier click.
     */
    Intent shareIntent;
    private String outputPath;
    private String inputPath;
    private SpinKitView spinner;
    private ImageView thumbImage;
    private VideoView videoView;
    private String audioPath;
    private Handler handler = new Handler();
    TextView progressText;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private int currentPosition;
    private ImageView fbButton;
    private ImageView whatsappButton;
    private ImageView instaButton;
    private ImageView moreButton;
    private ImageView twitterButton;
    private FrameLayout loadingLayout;
    /**
     * Written by the background task and destroyed again from onDestroy, so an encode does not
     * keep running after the screen is gone.
     */
    private Process ffmpegProcess;
    private AsyncTask ffmpegTask;
    private LinearLayout videoContainer;
    /**
     * Reschedules itself every 100 ms until completed is set, copying the player position into the
     * labels and the seek bar. The seek bar max is set in milliseconds, so the position in ms is
     * used as progress as is.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!completed) {
                currentPosition = videoView.getCurrentPosition();
                positionMs += 100;
                currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                durationView.setText(formatTime(videoView.getDuration()));
                seekBar.setProgress((int) currentPosition);
                handler.postDelayed(this, 100L);
            }
        }
    };
    /**
     * Holds the file while ffmpeg writes it; it becomes outputPath only after ffmpeg exits with 0,
     * so the player and the share intent get a finished file.
     */
    private String tempOutputPath;
    private String[] ffmpegCommand;
    /**
     * Matches the progress token ffmpeg prints on stderr, for example time=00:01:05.50.
     */
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    private String videoPath;
    /**
     * Segment start and length from the launching intent, each 0 if the extra is missing; both go
     * to ffmpeg as seconds, and endPos is also the 100% mark in parseProgress.
     */
    private int leftPos;
    private int endPos;
    private int duration;
    /**
     * Set when playback reaches the end and cleared when play starts; progressRunnable stops
     * rescheduling while it is true.
     */
    private boolean completed;
    private Long positionMs = 0L;
    private ImageView homeButton;
    /**
     * Last computed percentage, returned for lines without a time token so they repeat the
     * previous value instead of 0.
     */
    private int lastProgress = 0;

    /**
     * Turns one ffmpeg stderr line into a percent of endPos and shows it. For time=00:01:05.50
     * with endPos 130: 0*3600 + 1*60 + 5.5 = 65.5 s, then 6550 / 130 truncates to 50, and the
     * label reads Creating Video... 50%. If a line holds several matches, the last one sets the
     * result.
     */
    private int parseProgress(String line) {
        Pattern pattern = Pattern.compile(timeRegex);
        Matcher matcher = pattern.matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int totalProgress = 0;
            while (matcher.find()) {
                String hhmmss = matcher.group();
                hhmmss = hhmmss.substring(hhmmss.lastIndexOf('=') + 1);
                String[] timeString = hhmmss.split(":");
                float totalSecond = (Float.valueOf(timeString[0]) * 3600) + (Float.valueOf(timeString[1]) * 60) + (Float.valueOf(timeString[2]));

                Log.e("time", "totalSecond:" + totalSecond);
                totalProgress = (int) (((totalSecond) * 100) / ((float) endPos));
                Log.e("time", "endPos:" + endPos);
                final double percent = ((double) totalSecond * 100) / ((double) endPos);
                // This runs on the worker thread, so the label change is posted to the main
                // looper; once there, runOnUiThread runs its body at once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("timeToatal", "progress __" + percent);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText("Creating Video... " + (int) percent + "%");
                            }
                        });
                    }
                });
            }
            lastProgress = totalProgress;
            return totalProgress;
        } else {
            Log.e("time", "not contain time " + line);
        }
        // Lines without time=, such as ffmpeg's header output, keep the previous percentage.
        return lastProgress;
    }

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss from one hour up; anything under 1000 ms,
     * negatives included, gives 00:00. For example 65500 ms is 65 s, hour 0, minutes 1, seconds 5,
     * so 01:05; 3725000 ms gives hour 1, 125 s left, 2 minutes and 5 seconds, so 01:02:05.
     */
    @SuppressLint("DefaultLocale")
    public static String formatTime(long millis) {
        if (millis < 1000) {
            return String.format("%02d:%02d", 0, 0);
        } else {
            long seconds = millis / 1000;
            final long hour = seconds / 3600;
            seconds -= hour * 3600;
            final long minutes = seconds / 60;
            seconds -= minutes * 60;
            if (hour == 0) {
                return String.format("%02d:%02d", minutes, seconds);
            } else {
                return String.format("%02d:%02d:%02d", hour, minutes, seconds);
            }
        }
    }

    /**
     * Accepts null, so callers can destroy a process that may never have started.
     */
    private static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still running, so
     * a normal return means it has finished; a null process also counts as finished.
     */
    private static boolean isProcessDone(Process process) {
        if (process == null) return true;
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * Swaps the loading layer for the player once outputPath holds the finished file. It reveals
     * the home button, which also lets back close the screen, and enables the share buttons that
     * onCreate disabled.
     */
    private void showResult() {
        loadingLayout.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        setupPlayer();
        fbButton.setEnabled(true);
        whatsappButton.setEnabled(true);
        instaButton.setEnabled(true);
        moreButton.setEnabled(true);
    }

    /**
     * Loads outputPath into the VideoView and wires the tap, seek and completion handlers;
     * playback itself only starts on a tap handled in onClick.
     */
    private void setupPlayer() {
        homeButton.setVisibility(View.VISIBLE);
        videoView.setVideoPath(outputPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // MediaPlayer calls throw IllegalStateException when the player is in the wrong
                // state; the catch leaves the labels and the seek bar max as they were.
                try {
                    mp.seekTo(100);
                    // The seek bar works in milliseconds: its max is the duration less 500 ms, so
                    // a 10000 ms clip gives a max of 9500, and both progressRunnable and
                    // onStopTrackingTouch use positions in ms against it.
                    seekBar.setMax(mp.getDuration() - 500);
                    mp.getDuration();
                    mp.getDuration();
                    currentTimeView.setText(formatTime(mp.getCurrentPosition()));
                    durationView.setText(formatTime(mp.getDuration()));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        videoView.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // At the end of playback, stops the 100 ms updates, sets both labels to the full length
        // and fades the play/pause button in.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Set before the callbacks are removed, so a runnable that is already running also
                // stops at its completed check.
                completed = true;
                handler.removeCallbacks(progressRunnable);
                currentTimeView.setText(formatTime(mp.getDuration()));
                durationView.setText(formatTime(mp.getDuration()));
                if (handler != null && progressRunnable != null) {
                    handler.removeCallbacks(progressRunnable);
                }
                // Fades alpha from 0 to 1 over 500 ms, and setFillAfter keeps full alpha
                // afterwards; the listener makes the button visible when the fade starts.
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(500);
                animation.setFillAfter(true);
                playPauseButton.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        playPauseButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

    }

    /**
     * Back is ignored until showResult makes the home button visible, so back cannot close the
     * screen while ffmpeg is still writing; after that it behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (homeButton.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }

    /**
     * Handles both player taps and share buttons. When outputPath is set, the share intent is
     * rebuilt first with the file and a text line, and each share case then only picks a target
     * package.
     */
    @Override
    public void onClick(View v) {
        if (outputPath != null && !outputPath.isEmpty()) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
            Uri uri = null;
            // From Android M up, the file is shared as a content URI through the support
            // FileProvider under the authority package name + .provider, which has to match a
            // provider declared in the manifest; older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(outputPath));
            } else {
                uri = Uri.fromFile(new File(outputPath));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    uri);
        }
        switch (v.getId()) {
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                // Toggles playback; on start, any pending runnable is removed before posting, so
                // only one 100 ms chain runs.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                    completed = false;
                    handler.removeCallbacks(progressRunnable);
                    handler.post(progressRunnable);
                }
                break;
            case R.id.fb:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.wa:
                try {
                    // If the app is missing, startActivity throws and the catch block handles it
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.more:

                // No package is set on the freshly built intent, so the system chooser lists every
                // app that accepts a video send.
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
            case R.id.twitter:
                try {
                    shareIntent.setPackage("app.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.insta:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Finds the views, reads the intent extras and only then starts FfmpegTask, because
     * onPostExecute calls showResult, which uses those views. Share buttons start disabled and the
     * home button hidden until a result exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        final LinearLayout adPlaceholder = (LinearLayout) findViewById(R.id.native_ad_container);
        // Requests one native ad with the unit id from resources; when it loads, the listener
        // inflates the small ad layout, binds its asset views and swaps it into
        // native_ad_container.
        AdLoader.Builder builder =
                new AdLoader.Builder(this, getString(R.string.admob_native_advance));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_small, null);

                VideoController vc = unifiedNativeAd.j();
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                });


                MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
                ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

                if (vc.b()) {
                    // Apps can check this to determine whether a video asset is present and ensure
                    // proper handling of a video asset if one is.

                    adView.setMediaView(mediaView);
                    mainImageView.setVisibility(View.GONE);

                } else {
                    adView.setImageView(mainImageView);
                    mediaView.setVisibility(View.GONE);

                    if (!unifiedNativeAd.b().isEmpty()) {
                        NativeAd.Image image = (NativeAd.Image) unifiedNativeAd.b().get(0);
                        mainImageView.setImageDrawable(image.a());
                    }
                }
                // Each asset view is registered with the ad view here, before setNativeAd further
                // down hands the ad those registered views.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.a());
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.c());
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.e());

                if (unifiedNativeAd.d() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            unifiedNativeAd.d().a());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                // Optional assets that are null are hidden with INVISIBLE, which keeps their space
                // in the layout, while a missing icon above uses GONE and collapses.
                if (unifiedNativeAd.i() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(unifiedNativeAd.i());
                }

                if (unifiedNativeAd.h() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(unifiedNativeAd.h());
                }

                if (unifiedNativeAd.g() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(unifiedNativeAd.g().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (unifiedNativeAd.f() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.f());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                adView.setNativeAd(unifiedNativeAd);

                // Clears whatever the placeholder held first, so the ad view is its only child.
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
        adOptions.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptions.build());

        AdListener adListener = new AdListener() {
            @Override
            public void a() {
                super.a();
            }

            // A failed load leaves the placeholder as the layout defines it, and no retry is made.
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
        homeButton = (ImageView) findViewById(R.id.ivHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the value of Activity.RESULT_OK, reported to the caller before the screen
                // closes.
                setResult(-1);
                finish();
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        spinner = findViewById(R.id.spin_kit);
        progressText = (TextView) findViewById(R.id.txtper);
        thumbImage = (ImageView) findViewById(R.id.ivImage);
        // inputPath and videoPath both take the videopath extra: one feeds the Glide thumbnail and
        // the other is the ffmpeg video input.
        inputPath = getIntent().getStringExtra("videopath");
        videoPath = getIntent().getStringExtra("videopath");
        leftPos = getIntent().getIntExtra("leftpos", 0);
        endPos = getIntent().getIntExtra("endpos", 0);
        duration = getIntent().getIntExtra("duration", 0);
        audioPath = getIntent().getStringExtra("audio");
        if (inputPath != null)
            Glide.with(this).load(inputPath).into(thumbImage);
        videoContainer = (LinearLayout) findViewById(R.id.rvVideo);
        videoView = (VideoView) findViewById(R.id.videoView);
        currentTimeView = (TextView) findViewById(R.id.tvDuration1);
        durationView = (TextView) findViewById(R.id.tvDuration);
        playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);

        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        fbButton = findViewById(R.id.fb);
        fbButton.setOnClickListener(this);
        whatsappButton = findViewById(R.id.wa);
        whatsappButton.setOnClickListener(this);
        instaButton = findViewById(R.id.insta);
        instaButton.setOnClickListener(this);
        twitterButton = findViewById(R.id.twitter);
        twitterButton.setOnClickListener(this);


        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(this);
        // These stay disabled, and home stays hidden, until showResult, so sharing and back do
        // nothing before the file exists.
        fbButton.setEnabled(false);
        whatsappButton.setEnabled(false);
        instaButton.setEnabled(false);
        moreButton.setEnabled(false);
        homeButton.setVisibility(View.INVISIBLE);
        loadingLayout = (FrameLayout) findViewById(R.id.frmll);
        if (outputPath != null) {
            loadingLayout.setVisibility(View.GONE);
            showResult();
        }
        // Started last, after every view is found, because its onPostExecute uses them; the handle
        // is kept so onDestroy can cancel it.
        ffmpegTask = new FfmpegTask().execute();
    }

    @Override
    public void onDestroy() {
        // Stops the player, the 100 ms updates and a running encode so that nothing touches the
        // views after destroy.
        videoView.stopPlayback();
        handler.removeCallbacks(progressRunnable);
        ffmpegTask.cancel(true);
        destroyProcess(ffmpegProcess);
        super.onDestroy();
    }

    /**
     * Playback pauses whenever the screen leaves the foreground, and the button image is reset to
     * ic_pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        videoView.pause();
        playPauseButton.setImageResource(R.drawable.ic_pause);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops the updates while the thumb is dragged, so the runnable does not move the thumb back
     * under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);

    }

    /**
     * Seeks to the thumb position, which is already in ms because the max came from the duration
     * in ms; the 100 ms updates resume only if the video is playing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);

        int progress = seekBar.getProgress();
        int videoDurationMillisecond = videoView.getDuration();
        int videoDurationSecond = videoDurationMillisecond / 1000;
        int seekToSecond = (int) (progress / 100.0 * videoDurationSecond);
        currentPosition = seekToSecond * 1000;
        videoView.seekTo((int) seekBar.getProgress());

        if (videoView.isPlaying()) {
            try {
                handler.removeCallbacks(progressRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(progressRunnable, 100);
        }

    }

    /**
     * Runs ffmpeg off the main thread. doInBackground builds the output path and command, runs the
     * process, reads its stderr and returns a Boolean; onPostExecute, back on the main thread,
     * either closes the screen or publishes the file and shows it.
     */
    final class FfmpegTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Output goes to a folder, named by the folder_name string, at the root of external
            // storage; mkdirs creates it and any missing parents.
            tempOutputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File folder = new File(tempOutputPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Names the file Mix_ followed by the current time in ms, so runs in different
            // milliseconds do not overwrite each other.
            tempOutputPath = folder.getAbsolutePath() + "/" + "Mix_" + System.currentTimeMillis() + ".mp4";

            // Trim the video and the selected audio, copy the video stream and mux in the audio as AAC
            ffmpegCommand = new String[]{
                    "/data/data/com.dorlabex.audiovideomix.app/ffmpeg",
                    "-ss",
                    "" + leftPos,
                    "-t",
                    "" + endPos,
                    "-i",
                    videoPath,
                    "-ss",
                    "" + AudioTrim.start,
                    "-t",
                    "" + AudioTrim.duration,
                    "-i",
                    audioPath,
                    "-c:v", "copy",
                    "-c:a", "aac",
                    "-strict", "-2",
                    "-map",
                    "0:v:0",
                    "-map", "1:a:0",
                    "-t",
                    "" + endPos, tempOutputPath};

            // In the command, -ss and -t placed before each -i act on that input: the video is
            // read from leftPos for endPos seconds, and the audio from AudioTrim.start for
            // AudioTrim.duration. The maps take the video from input 0 and the audio from input 1,
            // and the last -t caps the output at endPos. -strict -2 lets older ffmpeg builds use
            // their built-in AAC encoder.
            try {
                for (String s : ffmpegCommand) {
                    Log.e("print", "showProgress: " + s);
                }
                // exec starts the binary directly, without a shell, so each array element is one
                // argument and paths with spaces need no quoting.
                ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);

                // ffmpeg writes its progress lines to stderr, not stdout, so only the error stream
                // is read.
                final BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                // readLine blocks until a line or the end of the stream arrives; after the end it
                // returns null, and the loop keeps polling until the process has exited.
                while (!isProcessDone(ffmpegProcess)) {
                    String line = reader.readLine();

                    if (line != null) {
                        Log.e("process", line);
                        // Maps the encode percentage into the range 25 to 100, so 50 becomes 50 *
                        // 0.75 + 25 = 62; this value only goes to the log.
                        int per = (int) (parseProgress(line) * 0.75f + 25);
                        Log.e("per", per + "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so an IOException does not leave ffmpeg running.
                destroyProcess(ffmpegProcess);
            }
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputPath);
            // True only when ffmpeg started, ran to its end and exited with 0.
            return ffmpegProcess != null && isProcessDone(ffmpegProcess) && ffmpegProcess.exitValue() == 0;
        }


        /**
         * Receives the Boolean from doInBackground, on the main thread.
         */
        @Override
        protected void onPostExecute(Object o) {
            // Without a made file there is nothing to show or share: the screen closes with a
            // message and the editor stays open.
            if (!(Boolean) o) {
                Toast.makeText(SaveActivity.this, "Video could not be created", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The scan makes the new file visible in the media store and gallery apps.
            MediaScannerConnection.scanFile(SaveActivity.this,
                    new String[]{tempOutputPath},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // Published only here, after the file is complete; setupPlayer and onClick read
            // outputPath.
            outputPath = tempOutputPath;
            loadingLayout.setVisibility(View.GONE);
            showResult();
        }


    }
}
