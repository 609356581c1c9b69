/*
 * Robolectric tests of VideoListActivity. A MediaStoreProvider is registered under "media" and
 * filled with two real 2 s videos around a 1500-byte file. With storage permission the grid shows
 * only the two videos, in insertion order. A tap opens AddAudioInVideo for a result with request
 * code 401 and the path in "song", and RESULT_OK closes the list. Without permission the test
 * follows the request, re-request and grant path.
 */
package com.dorlabex.audiovideomix.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorlabex.audiovideomix.app.MediaStoreProvider;
import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.TestSupport;
import com.dorlabex.audiovideomix.app.tovideo.AddAudioInVideo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * A fresh folder for each test, because the media store is rebuilt before each test as well.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File first, second;

    /**
     * duration is a fixed 2000 ms. _size is the real file length, so the 1500-byte file is
     * recorded as 1500.
     */
    private static void addVideo(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", file.getName());
        values.put("duration", 2000);
        values.put("_size", file.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The media store holds two real videos with a file under 2 KB between them. */
    @Before
    public void fillMediaStore() throws Exception {
        // Must come before the inserts, so that MediaStore URIs with authority "media" reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        first = TestSupport.makeMedia(new File(folder.getRoot(), "first.mp4"), true, 2);
        File tiny = folder.newFile("tiny.mp4");
        Files.write(tiny.toPath(), new byte[1500]);
        // The tiny file is inserted between the two videos, so the grid order shows that only the
        // tiny one was skipped.
        second = TestSupport.makeMedia(new File(folder.getRoot(), "second.mp4"), true, 2);
        addVideo(first);
        addVideo(tiny);
        addVideo(second);
    }

    /**
     * Builds a fresh item view for the position (null convertView) and reads its title.
     */
    private static String title(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.video_title)).getText().toString();
    }

    @Test
    public void listsKeptVideosAndOpensTheTappedOneInTheEditor() {
        // Granted before setup, so the list loads during creation with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Three rows are stored but two are listed, and the 1500-byte file is left out.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("first.mp4", title(grid, 0));
        assertEquals("second.mp4", title(grid, 1));

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddAudioInVideo.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(second.getPath(), editor.intent.getStringExtra("song"));
        // 401 is the request code the editor's result must come back with.
        assertEquals(401, editor.requestCode);

        // RESULT_OK from the editor closes the list.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    /** The user's answer to the storage request, delivered as the system does once the request has ended. */
    private static void answer(VideoListActivity activity, int result) {
        // Clears the flag that Activity keeps set while a permission request is pending, as the
        // system does when the dialog closes. This lets a request made from the handler be
        // recorded.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // 5 is the request code the activity asked with.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{result});
    }

    @Test
    public void deniedStoragePermissionIsAskedAgainUnlessRefusedForGoodAndGrantedLoads() {
        VideoListActivity activity = Robolectric.setupActivity(VideoListActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Nothing is listed until storage access is granted.
        assertNull(grid.getAdapter());

        // While a rationale should be shown, a denial makes the activity ask again, which produces
        // a new request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertNull(grid.getAdapter());

        // once the user chose not to be asked again, a denial is not asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // The last request is unchanged, so no new one was made.
        assertSame(again, shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // After a real grant the same grid gets an adapter with the two videos.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
    }
}
