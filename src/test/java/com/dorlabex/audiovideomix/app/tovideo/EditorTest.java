/*
 * Robolectric tests of the AddAudioInVideo editor. Before each test, openEditor clears the static
 * AudioSelection, registers the 10 s clip and the 20 s tone, opens the editor on the clip and
 * fires the VideoView's prepared callback by hand. Tests then drive the range bars with synthetic
 * touches through drag and fake the audio picker's answer through chooseAudio. They click done and
 * play and check the labels, the static AudioTrim fields, player state and the intent sent to
 * SaveActivity.
 */
package com.dorlabex.audiovideomix.app.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.TestSupport;
import com.dorlabex.audiovideomix.app.activity.SaveActivity;
import com.dorlabex.audiovideomix.app.audiofile.SelectAudio;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import audio.AudioTrim;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * This is a class rule, so the two media files are made once in makeFiles and shared by every
     * test; the file fields are static for the same reason.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static File video, audio;
    private AddAudioInVideo editor;
    private VideoView videoView;

    @BeforeClass
    public static void makeFiles() throws Exception {
        video = TestSupport.makeMedia(new File(folder.getRoot(), "clip.mp4"), true, 10);
        audio = TestSupport.makeMedia(new File(folder.getRoot(), "tone.m4a"), false, 20);
    }

    @Before
    public void openEditor() throws Exception {
        // AudioSelection is static and outlives each test, so the no-audio state is restored
        // before every one.
        AudioSelection.selectionType = 0;
        // The registered lengths of 10000 and 20000 ms are what the labels "00:10" and "00:20"
        // show below.
        TestSupport.registerMedia(video, 10000);
        TestSupport.registerMedia(audio, 20000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAudioInVideo.class)
                .putExtra("song", video.getPath());
        editor = Robolectric.buildActivity(AddAudioInVideo.class, intent).setup().get();
        videoView = (VideoView) editor.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        // The test fires the editor's prepared listener itself, with a player for the clip, before
        // any check runs.
        shadowOf(videoView).getOnPreparedListener().onPrepared(TestSupport.preparedPlayer(video));
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** Drags a range bar from one fraction of its track to another, as a finger would. */
    private static void drag(VideoSliceSeekBar bar, float from, float to) {
        // Touch x is radius + track * fraction, where radius is a quarter of the height and the
        // track is the width less two radii. For a 400 by 40 bar, radius is 10 and track is 380,
        // so 0.3 lands at x = 124. Down, move and up share one timestamp and y = radius.
        float radius = bar.getHeight() / 4f;
        float track = bar.getWidth() - 2 * radius;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, radius + track * from, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, radius + track * to, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, radius + track * to, radius, 0));
    }

    /**
     * Plays the picker's part. It checks that the request went to SelectAudio and fills
     * AudioSelection as a tap in the picker would. It then delivers RESULT_OK with no data and
     * idles the main looper so work posted by the result handler runs.
     */
    private void chooseAudio() {
        editor.findViewById(R.id.btnSelectAudio).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelectAudio.class.getName(), request.getComponent().getClassName());
        AudioSelection.selectionType = 1;
        AudioSelection.audioName = "tone.m4a";
        AudioSelection.audioPath = audio.getPath();
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoRangeStartsAsTheWholeClipAndFollowsTheThumbs() {
        assertEquals("00:00", text(R.id.video_start));
        assertEquals("00:10", text(R.id.video_end));
        assertEquals(0, editor.videoRange.start);
        assertEquals(10000, editor.videoRange.end);

        VideoSliceSeekBar bar = editor.videoSeekBar;
        assertTrue(bar.getWidth() > 0);
        // Starting at 0.02 rather than 0 puts the touch on the left thumb. 0.3 of a 10000 ms track
        // is 3000, with 100 ms allowed for pixel rounding.
        drag(bar, 0.02f, 0.3f);
        assertEquals(3000, editor.videoRange.start, 100);
        assertEquals(SaveActivity.formatTime(editor.videoRange.start), text(R.id.video_start));
        // the left thumb moves the video to the new start
        assertEquals(editor.videoRange.start, videoView.getCurrentPosition());
        // Dragging from 0.98 to 0.8 moves the right thumb to about 8000 ms.
        drag(bar, 0.98f, 0.8f);
        assertEquals(8000, editor.videoRange.end, 100);
        assertEquals("00:08", text(R.id.video_end));
        assertEquals(0, bar.getSelectedThumb());

        // a touch moves the nearer thumb, and the left thumb never passes the right one
        drag(bar, 0.35f, 0.95f);
        assertEquals(editor.videoRange.end, editor.videoRange.start);
        // With a minimum gap of 1000, setRightProgress(0) leaves the right thumb 1000 past the
        // left one.
        bar.setProgressMinDiff(1000);
        bar.setRightProgress(0);
        assertEquals(editor.videoRange.start + 1000, editor.videoRange.end);
    }

    @Test
    public void chosenAudioIsPreparedTrimmedAndReplacesTheVideoSound() throws Exception {
        chooseAudio();
        assertEquals("tone.m4a", text(R.id.audio_name));
        assertEquals("00:00", text(R.id.audio_start));
        assertEquals("00:20", text(R.id.audio_end));
        assertEquals(0, AudioTrim.start);
        assertEquals(20, AudioTrim.duration);

        // AudioTrim counts whole seconds: 0.25 of 20000 ms is 5000 ms, so start is 5 and duration
        // is 20 - 5 = 15.
        drag(editor.audioSeekBar, 0.02f, 0.25f);
        assertEquals(5, AudioTrim.start);
        assertEquals(15, AudioTrim.duration);
        // Idling lets posted work run before the audio player's position is compared with the left
        // thumb.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.audioSeekBar.getLeftProgress(), editor.audioPlayer.getCurrentPosition());

        // the video, prepared again after the picker, plays muted
        MediaPlayer videoPlayer = TestSupport.preparedPlayer(video);
        shadowOf(videoView).getOnPreparedListener().onPrepared(videoPlayer);
        assertEquals(0f, shadowOf(videoPlayer).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(videoPlayer).getRightVolume(), 0f);
    }

    @Test
    public void doneStartsSaveWithTheChosenRanges() {
        chooseAudio();
        // The range is 2500 to 7600 ms. leftpos is 2500 truncated to 2 s, endpos is the length
        // 5100 truncated to 5 s, and duration is the 5100 ms length.
        editor.videoSeekBar.setLeftProgress(2500);
        editor.videoSeekBar.setRightProgress(7600);
        editor.findViewById(R.id.btnDone).performClick();

        Intent save = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(video.getPath(), save.getStringExtra("videopath"));
        assertEquals(audio.getPath(), save.getStringExtra("audio"));
        assertEquals(2, save.getIntExtra("leftpos", -1));
        assertEquals(5, save.getIntExtra("endpos", -1));
        assertEquals(5100, save.getIntExtra("duration", -1));

        // Home on the save screen comes back as RESULT_OK and is passed on down the chain
        shadowOf(editor).receiveResult(save, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void doneWithoutAudioStays() {
        // No audio was chosen and selectionType is still 0 from openEditor, so done only shows a
        // toast.
        editor.findViewById(R.id.btnDone).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals("Please select an audio", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void playTogglesThePreviewOfVideoAndAudio() {
        chooseAudio();
        editor.videoSeekBar.setLeftProgress(2000);
        // The overlay click starts video and audio together and swaps the overlay for the pause
        // button; the video starts at the left thumb, 2000 ms.
        editor.findViewById(R.id.play_overlay).performClick();
        assertEquals(View.GONE, editor.playOverlay.getVisibility());
        assertEquals(View.VISIBLE, editor.playPauseButton.getVisibility());
        assertTrue(videoView.isPlaying());
        assertTrue(editor.audioPlayer.isPlaying());
        // the preview starts at the range start
        assertEquals(2000, videoView.getCurrentPosition());

        // A second click, on the pause button, stops both players and clears the playing flag.
        editor.playPauseButton.performClick();
        assertFalse(editor.playing);
        assertFalse(videoView.isPlaying());
        assertFalse(editor.audioPlayer.isPlaying());
    }
}
