/*
 * Robolectric tests of the SelectAudio picker. Each test registers MediaStoreProvider under the
 * "media" authority before opening the activity, and the first test seeds it with two audio rows
 * through addAudio. The tests check the list order, the row labels and the play intent. They also
 * check that a tapped row is written to the static AudioSelection fields with a result code, how
 * the back and done buttons finish, and formatSize on its own.
 */
package com.dorlabex.audiovideomix.app.audiofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlabex.audiovideomix.app.MediaStoreProvider;
import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.TestSupport;
import com.dorlabex.audiovideomix.app.tovideo.AudioSelection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectAudioTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Inserts one audio row through the app's content resolver, with the columns the picker shows;
     * callers set up the provider first so the row lands in it. date_added sets the order, so a
     * row with 200 is listed before one with 100. album_id is always 1.
     */
    private static void addAudio(File file, long duration, long size, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("duration", duration);
        values.put("_size", size);
        values.put("date_added", dateAdded);
        values.put("album_id", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDeviceAudioNewestFirstAndReturnsTheTappedOne() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File older = TestSupport.makeMedia(folder.newFile("older.m4a"), false, 2);
        File newer = TestSupport.makeMedia(folder.newFile("newer.m4a"), false, 3);
        addAudio(older, 2000, 999, 100);
        // 125000 ms is 2 min 5 s, shown as "02:05", and 1500 bytes is shown as "1.5 kB".
        addAudio(newer, 125000, 1500, 200);

        final SelectAudio picker = Robolectric.setupActivity(SelectAudio.class);
        final ListView list = (ListView) picker.findViewById(R.id.listview);
        // The adapter is not in place right after setup, so the test waits for it before counting
        // rows.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("newer.m4a", text(first, R.id.tv_videoName));
        assertEquals("02:05", text(first, R.id.fileduration));
        assertEquals("Size : 1.5 kB", text(first, R.id.filesize));
        assertEquals("older.m4a", text(list.getAdapter().getView(1, null, list), R.id.tv_videoName));

        // the play button opens the file in a player app
        first.findViewById(R.id.imgbtn_play).performClick();
        // Only the play button has been clicked so far, so the next started intent is the one it
        // sent.
        Intent play = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(newer), play.getData());
        assertEquals("audio/*", play.getType());

        // Tapping the row itself, not its play button, records the choice with selectionType 1 and
        // finishes with RESULT_OK.
        first.performClick();
        assertEquals(1, AudioSelection.selectionType);
        assertEquals("newer.m4a", AudioSelection.audioName);
        assertEquals(newer.getPath(), AudioSelection.audioPath);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backLeavesWithoutAResultAndDoneConfirms() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Back finishes with RESULT_CANCELED. A second picker is opened because the first is
        // already finishing, and done there gives RESULT_OK even though nothing was selected.
        SelectAudio picker = Robolectric.setupActivity(SelectAudio.class);
        picker.findViewById(R.id.btn_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        SelectAudio again = Robolectric.setupActivity(SelectAudio.class);
        again.findViewById(R.id.btn_done).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void formatSizeUsesThousandBasedUnits() {
        // The divisors are powers of 1000: 999 stays in bytes, 1500 / 1000 = 1.5 kB, and 2500000 /
        // 1000000 = 2.5 MB.
        assertEquals("999 B", SelectAudio.formatSize(999));
        assertEquals("1.5 kB", SelectAudio.formatSize(1500));
        assertEquals("2.5 MB", SelectAudio.formatSize(2500000));
    }
}
