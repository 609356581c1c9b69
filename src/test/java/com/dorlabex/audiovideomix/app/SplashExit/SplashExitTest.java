/*
 * Robolectric tests of the splash screens and the exit screen. Served lists come from the app-list
 * HTTP server that TestSupport starts. Offline runs read JSON saved in the default shared
 * preferences. Before each test the AppConfig lists and link are reset, and after each test the
 * server is stopped. Each test drives the activities through their views, then checks the started
 * intents, the exit dialog's visibility, the rate dialog and the result codes.
 */
package com.dorlabex.audiovideomix.app.SplashExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.SplashExit.activities.ExitActivity;
import com.dorlabex.audiovideomix.app.SplashExit.activities.FirstSplashActivity;
import com.dorlabex.audiovideomix.app.SplashExit.activities.SecondSplashActivity;
import com.dorlabex.audiovideomix.app.TestSupport;
import com.dorlabex.audiovideomix.app.activity.VideoListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashExitTest {
    /**
     * A saved response with two apps and its own ac_link, in the shape AppListParser reads. A
     * count of 2 marks stored data, because the server serves 4 splash apps and 3 exit apps.
     */
    private static final String STORED = "{\"status\":true,\"ac_link\":\"market://search?q=stored\",\"data\":["
            + "{\"app_name\":\"Stored One\",\"app_icon\":\"\",\"app_link\":\"market://details?id=one\"},"
            + "{\"app_name\":\"Stored Two\",\"app_icon\":\"\",\"app_link\":\"market://details?id=two\"}]}";
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /**
     * AppConfig keeps the lists and the link in static fields, so each test starts from empty
     * values rather than from what another test loaded.
     */
    @Before
    public void freshState() {
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.acLink = "";
    }

    /**
     * stop(0) frees the port at once so the next test can bind the same address. server stays null
     * in tests that never start it.
     */
    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /**
     * Removes the active network, so the activities find the device offline.
     */
    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void store(String key, String json) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, json).apply();
    }

    /**
     * A missing adapter counts as 0, as happens before any list has arrived.
     */
    private static int appCount(Activity activity) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.rvApplist)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static int dialogVisibility(ExitActivity exit) {
        return exit.findViewById(R.id.exit_dialog).getVisibility();
    }

    /**
     * The sticky broadcast is sent first so the receiver the activity registers during setup gets
     * it at once.
     */
    private static ExitActivity openExit() {
        TestSupport.sendConnectivityBroadcast();
        return Robolectric.setupActivity(ExitActivity.class);
    }

    @Test
    public void launcherShowsTheServedAppsAndLeadsOn() throws Exception {
        server = TestSupport.startAppListServer();
        TestSupport.sendConnectivityBroadcast();
        final FirstSplashActivity splash = Robolectric.setupActivity(FirstSplashActivity.class);
        // The splash loads both lists, 4 splash apps on screen and 3 exit apps in AppConfig. Each
        // arrives from a background thread, so the main looper is idled until both are in.
        TestSupport.idleUntil(() -> appCount(splash) == 4 && AppConfig.exitApps.size() == 3);
        assertTrue(TestSupport.texts(splash.getWindow().getDecorView()).contains("Slideshow Maker"));
        // The served ac_link replaced the "" set in freshState.
        assertEquals("market://search?q=pub:Example+Apps", AppConfig.acLink);
        assertTrue(AppConfig.getStoredJson(splash, "splash_json").contains("Slideshow Maker"));
        assertTrue(AppConfig.getStoredJson(splash, "exit_json").contains("Ringtone Maker"));

        // a tap on an app opens its link
        RecyclerView grid = (RecyclerView) splash.findViewById(R.id.rvApplist);
        // Taps the second app and expects its market link as the started intent's data.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("market://details?id=com.example.musicplayer", shadowOf(splash).getNextStartedActivity().getDataString());

        // Start moves on to the second splash screen.
        splash.findViewById(R.id.btnStart).performClick();
        assertEquals(SecondSplashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherOfflineShowsTheStoredApps() {
        // With no network and a saved splash list, the two saved apps and the saved ac_link are
        // shown with no server running.
        goOffline();
        store("splash_json", STORED);
        TestSupport.sendConnectivityBroadcast();
        FirstSplashActivity splash = Robolectric.setupActivity(FirstSplashActivity.class);
        assertEquals(2, appCount(splash));
        assertTrue(TestSupport.texts(splash.getWindow().getDecorView()).contains("Stored Two"));
        assertEquals("market://search?q=stored", AppConfig.acLink);
    }

    @Test
    public void exitShowsTheServedAppsAndBackRevealsTheDialog() throws Exception {
        server = TestSupport.startAppListServer();
        final ExitActivity exit = openExit();
        // Waits for the three served exit apps. While apps are shown the exit dialog stays hidden.
        TestSupport.idleUntil(() -> appCount(exit) == 3);
        assertEquals(View.GONE, dialogVisibility(exit));

        // Back only reveals the dialog; the exit screen stays open.
        exit.onBackPressed();
        assertEquals(View.VISIBLE, dialogVisibility(exit));
        exit.findViewById(R.id.txtMoreApps).performClick();
        assertEquals("market://search?q=pub:Example+Apps", shadowOf(exit).getNextStartedActivity().getDataString());
        // No leaves without a result
        exit.findViewById(R.id.txtNo).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
    }

    /**
     * No server is started here, so the first load fails. The test then covers being offline, a
     * saved list with no apps, and a saved list with two apps. Only the last case keeps the dialog
     * hidden.
     */
    @Test
    public void exitOpensTheDialogWhenThereAreNoApps() throws Exception {
        // the server can't be reached
        final ExitActivity unreachable = openExit();
        // The failed load is reported asynchronously, so the test waits for the dialog to appear.
        TestSupport.idleUntil(() -> dialogVisibility(unreachable) == View.VISIBLE);

        goOffline();
        assertEquals(View.VISIBLE, dialogVisibility(openExit()));
        // Now that the device is offline, More Apps only shows a toast. The expected text matches
        // the app's string exactly.
        unreachable.findViewById(R.id.txtMoreApps).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());

        // status is true but "data" is empty, so there is nothing to show and the dialog opens
        // straight away.
        store("exit_json", "{\"status\":true,\"data\":[]}");
        assertEquals(View.VISIBLE, dialogVisibility(openExit()));
        assertTrue(AppConfig.exitApps.isEmpty());

        store("exit_json", STORED);
        ExitActivity stored = openExit();
        assertEquals(View.GONE, dialogVisibility(stored));
        assertEquals(2, appCount(stored));
        assertEquals(2, AppConfig.exitApps.size());
    }

    @Test
    public void yesThenDoneClosesTheExitScreenAndTheSecondSplash() {
        // The second splash's Start opens the video list.
        SecondSplashActivity second = Robolectric.setupActivity(SecondSplashActivity.class);
        second.findViewById(R.id.btnStart).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // Back opens the exit screen for a result instead of leaving.
        second.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), request.intent.getComponent().getClassName());

        // The exit screen is built from the intent the second splash sent, as the system would
        // build it.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, request.intent).setup().get();
        exit.findViewById(R.id.txtYes).performClick();
        // Yes shows a thanks dialog. Tapping its tvExit closes the dialog and finishes the exit
        // screen with RESULT_OK.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.tvExit).performClick();
        assertFalse(thanks.isShowing());
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

        // Passing RESULT_OK back makes the second splash finish too.
        shadowOf(second).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
    }

    /** Waits the second after which the exit screen asks for a rating, and gives the dialog shown then. */
    private static Dialog rateDialogOf(ExitActivity exit) {
        // Advances the main looper's clock by 1000 ms, which runs the delayed rate prompt.
        // getLatestDialog gives null when no dialog was ever made in this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each test goes offline so that only the rate prompt is created as a dialog.
     */
    @Test
    public void rateDialogComesBackUntilRated() {
        goOffline();
        Dialog rate = rateDialogOf(openExit());
        assertTrue(rate.isShowing());
        assertEquals("Love Add Audio to Video ?", ((TextView) rate.findViewById(R.id.appname)).getText().toString());
        // "Remind" closes the prompt, and the next exit screen makes a new prompt.
        rate.findViewById(R.id.rate_remind).performClick();
        assertFalse(rate.isShowing());

        ExitActivity exit = openExit();
        Dialog again = rateDialogOf(exit);
        assertNotSame(rate, again);
        // "Rate now" opens the app's own store page, closes the prompt and saves isRated = true.
        again.findViewById(R.id.rate_now).performClick();
        assertEquals("market://details?id=com.dorlabex.audiovideomix.app", shadowOf(exit).getNextStartedActivity().getDataString());
        assertFalse(again.isShowing());

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isRated", false));
        // Once rated, no newer dialog is created, so the latest dialog is still the one rated.
        assertEquals(again, rateDialogOf(openExit()));
    }

    @Test
    public void noWithinTheFirstSecondLeavesNoRateDialog() {
        goOffline();
        ExitActivity exit = openExit();
        // No finishes the screen before the one-second delay runs, so no rate dialog is ever
        // created.
        exit.findViewById(R.id.txtNo).performClick();
        assertNull(rateDialogOf(exit));
    }
}
