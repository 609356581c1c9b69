package com.dorlabex.audiovideomix.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import applist.AppListServer;

/** Helpers shared by the tests and the start. */
public final class TestSupport {

    /** Starts the app-list stand-in where the app's setting points. */
    public static HttpServer startAppListServer() throws Exception {
        URI address = URI.create(RuntimeEnvironment.getApplication().getString(R.string.app_list_server));
        return AppListServer.start(address.getHost(), address.getPort(), new File("stubs/applist"));
    }

    /** Sends the sticky connectivity broadcast a device sends, so receivers registered later get it. */
    public static void sendConnectivityBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper until the condition holds, for work that finishes on other threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Makes a real video (test pattern, no sound) or audio (sine tone) file of the given length with ffmpeg. */
    public static File makeMedia(File file, boolean video, int seconds) throws Exception {
        // every video frame a key frame, so that a stream copy cuts exactly where asked
        String source = video ? "testsrc=size=160x120:rate=10:duration=" + seconds : "sine=frequency=440:duration=" + seconds;
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source,
                "-g", "1", file.getPath()).inheritIO().start();
        if (process.waitFor() != 0)
            fail("ffmpeg could not make " + file);
        return file;
    }

    /** Lets the player find the file's length, as a device's media framework would. */
    public static void registerMedia(File file, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** A player prepared on file, as the VideoView hands to its listeners. */
    public static MediaPlayer preparedPlayer(File file) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(file.getPath());
        player.prepare();
        return player;
    }

    /** What a command prints. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = process.getInputStream()) {
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        }
        process.waitFor();
        return out.toString("UTF-8").trim();
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
