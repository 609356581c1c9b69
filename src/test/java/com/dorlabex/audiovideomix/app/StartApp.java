/*
 * Launches FirstSplashActivity against the app-list server as the launcher would. It waits until
 * at least one app is listed and then gives the icons another 1.5 s. Next it measures, lays out
 * and draws the decor view into a 1080×1920 bitmap. Finally it prints the visible texts and writes
 * target/screen.png.
 */
package com.dorlabex.audiovideomix.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlabex.audiovideomix.app.SplashExit.activities.FirstSplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start: launches FirstSplashActivity as the launcher would, with the app-list stand-in
 * running, prints the texts on screen and saves target/screen.png. Run with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = TestSupport.startAppListServer();
        try {
            TestSupport.sendConnectivityBroadcast();
            // A connectivity broadcast was sent first, so the activity finds the network during
            // setup.
            final FirstSplashActivity activity = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
            final RecyclerView apps = (RecyclerView) activity.findViewById(R.id.rvApplist);
            // The list is filled from a background load, so the main looper is idled until the
            // adapter holds at least one item.
            TestSupport.idleUntil(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0);
            // let the icons arrive
            long end = System.currentTimeMillis() + 1500;
            // Keeps idling the looper for 1.5 s of wall-clock time so icon loads can post their
            // results. The duration is fixed rather than tied to any event.
            TestSupport.idleUntil(() -> System.currentTimeMillis() > end);

            View screen = activity.getWindow().getDecorView();
            // The window is measured and laid out to exactly the bitmap's size, so draw fills the
            // whole 1080×1920 canvas.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            System.out.println("On screen: " + TestSupport.texts(screen));
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value of 100 makes no difference to the result.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            // The server is stopped even when a step above throws, so the port is freed.
            server.stop(0);
        }
    }
}
