/*
 * Robolectric tests of SaveActivity that use real media made by ffmpeg: a 4 s video and a 6 s
 * tone, made once per class. open sets the AudioTrim ranges and the editor's extras. mix then
 * waits until the home icon shows, which marks a finished mix. The tests check the output with
 * ffprobe and frame hashes, then check playback, sharing, the failure path, progress parsing and
 * time formatting.
 */
package com.dorlabex.audiovideomix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.TestSupport;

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
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import audio.AudioTrim;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    /**
     * One folder for the whole class, so the files made in makeFiles serve every test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static File video, audio;

    @BeforeClass
    public static void makeFiles() throws Exception {
        // The video (4 s) and the audio (6 s) are longer than the ranges open asks for: video 1–3
        // s and audio 1–4 s.
        video = TestSupport.makeMedia(new File(folder.getRoot(), "clip.mp4"), true, 4);
        audio = TestSupport.makeMedia(new File(folder.getRoot(), "tone.m4a"), false, 6);
    }

    /** Opens the save screen as the editor does, on video range 1 s + 2 s and audio range 1 s + 3 s. */
    private static SaveActivity open(File audioFile) {
        // The audio range is read from AudioTrim's static fields, not from the intent, so they are
        // set before the activity starts.
        AudioTrim.start = 1;
        AudioTrim.duration = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("videopath", video.getPath()).putExtra("leftpos", 1).putExtra("endpos", 2)
                .putExtra("duration", 2000).putExtra("audio", audioFile.getPath());
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    /** Opens the save screen and waits for the mix. */
    private static SaveActivity mix() throws Exception {
        final SaveActivity save = open(audio);
        final View home = save.findViewById(R.id.ivHome);
        // The home icon appears only after a successful mix. A failed mix leaves it invisible and
        // closes the screen.
        TestSupport.idleUntil(() -> home.getVisibility() == View.VISIBLE);
        return save;
    }

    /**
     * Seeks to the given time, decodes one video frame and prints its MD5, so equal hashes mean
     * the same picture. Every frame is a key frame, so the seek lands exactly.
     */
    private static String frame(File file, String seconds) throws Exception {
        return TestSupport.run("ffmpeg", "-nostdin", "-v", "error", "-ss", seconds, "-i", file.getPath(), "-an", "-frames:v", "1", "-f", "md5", "-");
    }

    @Test
    public void mixesTheChosenRangesThenPlaysAndSharesTheResult() throws Exception {
        SaveActivity save = mix();
        File[] outputs = new File(Environment.getExternalStorageDirectory(), "AudioVideoMix").listFiles();
        // Exactly one file in the output folder means this run wrote a single result.
        assertEquals(1, outputs.length);
        File output = outputs[0];
        List<String> streams = Arrays.asList(TestSupport.run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,duration", "-of", "csv=p=0", output.getPath()).split("\n"));
        assertEquals(2, streams.size());
        // the 2 s video range, and the chosen audio under it for as long
        assertTrue(streams.get(0), streams.get(0).startsWith("video,"));
        assertTrue(streams.get(1), streams.get(1).startsWith("audio,"));
        // Both streams last 2.0 s, within 0.05 s. The 3 s audio range is cut to the 2 s video
        // range.
        for (String stream : streams)
            assertEquals(2.0, Double.parseDouble(stream.split(",")[1]), 0.05);
        // the video starts with the frame at the range start
        assertEquals(frame(video, "1"), frame(output, "0"));

        assertEquals(View.GONE, save.findViewById(R.id.frmll).getVisibility());
        assertEquals(View.VISIBLE, save.findViewById(R.id.rvVideo).getVisibility());
        VideoView player = (VideoView) save.findViewById(R.id.videoView);
        assertEquals(output.getPath(), shadowOf(player).getVideoPath());
        // while it plays, the clock follows the video
        save.findViewById(R.id.ivPlayPause).performClick();
        // 1500 ms shows as "00:01" because formatTime drops partial seconds. The 100 ms idle lets
        // the clock update run.
        player.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:01", ((TextView) save.findViewById(R.id.tvDuration1)).getText().toString());

        save.findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's provider authority, with the path
        // external/AudioVideoMix/ and the file name, not a file path.
        assertEquals("content://com.dorlabex.audiovideomix.app.provider/external/AudioVideoMix/" + output.getName(),
                stream.toString());

        // with no such app on the device, a share to it only toasts
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        save.findViewById(R.id.wa).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());

        save.findViewById(R.id.ivHome).performClick();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
    }

    @Test
    public void aFailedMixShowsNoResultAndCloses() throws Exception {
        // The audio file does not exist, so the mix fails. The screen then toasts and finishes,
        // and home stays invisible.
        final SaveActivity save = open(new File(folder.getRoot(), "missing.m4a"));
        TestSupport.idleUntil(save::isFinishing);
        assertEquals("Video could not be created", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, save.findViewById(R.id.ivHome).getVisibility());
    }

    @Test
    public void progressLinesGivePercentOfTheClip() throws Exception {
        SaveActivity save = mix();
        // parseProgress is private, so it is called through reflection.
        Method parseProgress = SaveActivity.class.getDeclaredMethod("parseProgress", String.class);
        parseProgress.setAccessible(true);
        // time=00:00:01.00 of the 2000 ms clip gives 1000 / 2000 = 50%.
        assertEquals(50, parseProgress.invoke(save, "frame=   10 fps=0.0 size=0kB time=00:00:01.00 bitrate=0.0kbits/s"));
        // The percent text is posted to the main looper, so it appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Creating Video... 50%", ((TextView) save.findViewById(R.id.txtper)).getText().toString());
        // a line without a stamp keeps the last value; a stamp that is not a time gives 0
        assertEquals(50, parseProgress.invoke(save, "Stream mapping:"));
        assertEquals(0, parseProgress.invoke(save, "size=N/A time=N/A bitrate=N/A"));
    }

    @Test
    public void formatTimeShowsMinutesOrHours() {
        // 999 ms → "00:00", 125000 ms → 2 min 5 s, and 3723000 ms → 1 h 2 min 3 s. The hours field
        // is added only when there is a full hour.
        assertEquals("00:00", SaveActivity.formatTime(999));
        assertEquals("02:05", SaveActivity.formatTime(125000));
        assertEquals("01:02:03", SaveActivity.formatTime(3723000));
    }
}
