package config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.dorlabex.audiovideomix.app.R;

import java.util.ArrayList;

import model.AppItem;

/**
 * App-wide state of the promoted-apps lists and the links that the app-list server sends.
 */
public class AppConfig {
    public static ArrayList<AppItem> splashApps = new ArrayList<>();
    public static ArrayList<AppItem> exitApps = new ArrayList<>();
    public static ArrayList<AppItem> pendingApps = new ArrayList<>();
    public static String acLink = "";
    public static String privacyLink = "";

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The last response stored under key, or "" when there is none.
     */
    public static String getStoredJson(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * Base address of the app-list server, a setting kept as a string resource.
     */
    public static String getServerUrl(Context context) {
        return context.getString(R.string.app_list_server);
    }
}
