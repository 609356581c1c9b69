/*
 * Downloads a list of promoted apps from a server and delivers it to the activity that asked for
 * it. loadApps appends path to the server address from AppConfig and fetches it on an AsyncTask.
 * In the background it reads the whole body, keeps a response whose "status" is true in the
 * default shared preferences, copies any non-empty ac_link and privacy_link into AppConfig's
 * static fields, and turns the "data" array into AppItems with parse. onPostExecute then hands the
 * list, or null on any failure, to the context cast to AppListListener on the main thread.
 */
package parser;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import config.AppConfig;
import model.AppItem;

/**
 * Fetches a promoted-apps list from the app-list server and hands it to the requesting activity.
 */
public class AppListParser {

    /**
     * isExit repeats the flag given to loadApps, so one listener that starts both loads can tell
     * which list arrived.
     */
    public interface AppListListener {
        /**
         * Called on the main thread with the loaded list, or null when loading failed.
         */
        void onAppsLoaded(ArrayList<AppItem> apps, boolean isExit);
    }

    /**
     * Makes one AppItem per array element, in array order, and an empty array gives an empty list.
     * optString turns a missing key into "", but an element that is not an object makes
     * getJSONObject throw.
     */
    public static ArrayList<AppItem> parse(JSONArray array) throws JSONException {
        ArrayList<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            AppItem item = new AppItem();
            item.name = object.optString("app_name");
            item.icon = object.optString("app_icon");
            item.link = object.optString("app_link");
            apps.add(item);
        }
        return apps;
    }

    /**
     * GETs the server address plus path off the main thread. A response whose status is true is
     * stored under "exit_json" or "splash_json" for offline use, and its links and apps are taken.
     * context must be an AppListListener.
     */
    public void loadApps(final Context context, final String path, final boolean isExit) {
        // The address is built once on the calling thread, and path is appended exactly as given,
        // with no separator added.
        final String url = AppConfig.getServerUrl(context) + path;
        new AsyncTask<Void, Void, ArrayList<AppItem>>() {
            @Override
            protected ArrayList<AppItem> doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and each read may wait up to 10 s. A timeout is an IOException,
                    // so the listener gets null.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        // Reads until end of stream, so the whole body is held in memory before
                        // any of it is parsed.
                        for (int n; (n = in.read(buffer)) != -1; )
                            body.write(buffer, 0, n);
                    } finally {
                        // Runs even when reading throws, so the connection is released on every
                        // path.
                        connection.disconnect();
                    }
                    // The body is decoded only once it is complete, so a multi-byte character
                    // split across two reads is still decoded correctly.
                    String json = body.toString("UTF-8");
                    JSONObject response = new JSONObject(json);
                    // A missing "status" throws JSONException and yields null. A false status
                    // returns before anything is stored, so a previously saved copy stays.
                    if (!response.getBoolean("status"))
                        return null;

                    // The raw JSON is saved before "data" is read, so a response missing "data" is
                    // still stored even though the listener gets null. apply() writes
                    // asynchronously.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(isExit ? "exit_json" : "splash_json", json).apply();
                    // An empty or absent link leaves the value set by an earlier load. For
                    // example, a response without ac_link keeps the link from the splash load.
                    if (!TextUtils.isEmpty(response.optString("ac_link")))
                        AppConfig.acLink = response.optString("ac_link");
                    if (!TextUtils.isEmpty(response.optString("privacy_link")))
                        AppConfig.privacyLink = response.optString("privacy_link");
                    // getJSONArray throws when "data" is missing or is not an array, and that ends
                    // in the catch below.
                    return parse(response.getJSONArray("data"));
                } catch (IOException | JSONException e) {
                    // Network and JSON errors are only logged, and the caller sees them as a null
                    // list.
                    e.printStackTrace();
                    return null;
                }
            }

            // Runs on the main thread. The cast fails with ClassCastException if the context given
            // to loadApps does not implement AppListListener.
            @Override
            protected void onPostExecute(ArrayList<AppItem> apps) {
                ((AppListListener) context).onAppsLoaded(apps, isExit);
            }
        }.execute();
    }
}
