/*
 * Reacts to broadcasts for the screen whose Context it was built with, choosing a branch by that
 * screen's concrete activity type. For the first splash screen, when online, it loads splash data
 * and preloads the shared exit list in AppConfig; offline, it rebuilds the splash list from JSON
 * stored under "splash_json". For the second splash screen it does nothing offline, and each
 * online broadcast requests a native ad for the screen's ad container. For the exit screen it
 * shows the cached exit list and requests a fresh one when online; offline, it falls back to JSON
 * under "exit_json", and with none stored it reveals the exit dialog.
 */
package com.dorlabex.audiovideomix.app.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.SplashExit.activities.ExitActivity;
import com.dorlabex.audiovideomix.app.SplashExit.activities.FirstSplashActivity;
import com.dorlabex.audiovideomix.app.SplashExit.activities.SecondSplashActivity;

import config.AppConfig;
import model.AppItem;
import parser.AppListParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {


    /**
     * The activity that created this receiver, and the one onReceive acts on instead of the
     * Context delivered with the broadcast. It stays null with the no-argument constructor, and
     * then no instanceof test matches, so every broadcast is ignored.
     */
    Context context;

    /**
     * Leaves context null, so an instance built this way reacts to no broadcast.
     */
    public NetworkChangeReceiver() {

    }

    /**
     * ExitActivity passes itself here from onResume; the type of the given activity picks the
     * branch onReceive takes.
     */
    public NetworkChangeReceiver(Context context) {

        this.context = context;
    }

    /**
     * ExitActivity registers this for connectivity changes, so it can run many times while one
     * screen is open. Each pass asks AppConfig.isOnline again instead of reading the intent.
     */
    @Override
    public void onReceive(final Context receiverContext, Intent intent) {


        // A context of any other type, or null, matches none of the three branches, and the
        // broadcast is ignored.
        if (context instanceof FirstSplashActivity) {

            final FirstSplashActivity firstSplashActivity = (FirstSplashActivity) context;


            // When online, the shared exit list is requested early if it is still empty. The exit
            // screen can then show it at once from AppConfig.exitApps.
            if (AppConfig.isOnline(firstSplashActivity)) {

                firstSplashActivity.loadSplashData();

                // This uses the same path and the same true flag that the exit screen passes, so
                // the request is marked as the exit list.
                if (AppConfig.exitApps.size() <= 0)
                    firstSplashActivity.appList.loadApps(firstSplashActivity, "/app_link/safari_world_exit/", true);
                // Splash apps that are already fetched are shown at once; with none,
                // loadSplashData is called again to fetch them.
                if (AppConfig.splashApps.size() > 0)
                    firstSplashActivity.showApps(AppConfig.splashApps);
                else
                    firstSplashActivity.loadSplashData();


            } else {

                // When offline, it falls back to the splash response stored under this key. A null
                // or empty value skips all parsing and leaves the screen as it is.
                String json = AppConfig.getStoredJson(firstSplashActivity, "splash_json");

                // parsing stored json
                if (!TextUtils.isEmpty(json)) {

                    try {
                        // Malformed text, a missing or non-boolean "status", or a missing "data"
                        // array throws JSONException. The exception is printed and nothing is
                        // shown.
                        JSONObject response = new JSONObject(json);

                        // checking for JSON status
                        if (response.getBoolean("status")) {

                            // optString returns an empty string for a missing key, so the shared
                            // link is replaced only by a non-empty value and otherwise keeps its
                            // earlier value.
                            if (response.optString("ac_link") != null
                                    && !TextUtils.isEmpty(response.optString("ac_link")))
                                AppConfig.acLink = response.optString("ac_link");

                            if (response.optString("privacy_link") != null
                                    && !TextUtils.isEmpty(response.optString("privacy_link")))
                                AppConfig.privacyLink = response.optString("privacy_link");

                            //fetch app data
                            JSONArray array = response.getJSONArray("data");

                            // checking for app length
                            if (array.length() != 0) {
                                // This is reached only for a non-empty "data" array. The parsed
                                // list goes straight to the screen and is not written into
                                // AppConfig.splashApps.
                                ArrayList<AppItem> apps = new ArrayList<>();
                                apps = AppListParser.parse(array);

                                firstSplashActivity.showApps(apps);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (context instanceof SecondSplashActivity) {

            // Offline broadcasts change nothing for this screen, and each online one starts a new
            // ad request.
            final SecondSplashActivity secondSplashActivity = (SecondSplashActivity) context;


            if (AppConfig.isOnline(secondSplashActivity)) {


                // This is looked up before the request so that the load callback, which runs
                // later, can place the ad into it.
                final LinearLayout container = (LinearLayout) secondSplashActivity.findViewById(R.id.native_ad_container);


                // The ad unit id comes from the admob_native_advance string resource. The builder
                // chains the load callback, an ad listener and default video options, and loadAd
                // sends the request.
                AdLoader adLoader = new AdLoader.Builder(secondSplashActivity, secondSplashActivity.getString(R.string.admob_native_advance))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                                // Show the ad.


                                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) secondSplashActivity.getLayoutInflater().inflate(R.layout.ad_unit_admob_splash, null);
                                // Its hasVideoContent answer decides below whether the media view
                                // or the plain image view shows the creative.
                                VideoController vc = nativeAd.getVideoController();

                                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                });
                                MediaView mediaView = (MediaView) unifiedNativeAdView.findViewById(R.id.ad_media);

                                ImageView mainImageView = (ImageView) unifiedNativeAdView.findViewById(R.id.ad_image);

// Video ads go to the MediaView, otherwise the first image is shown.
                                if (vc.hasVideoContent()) {
                                    unifiedNativeAdView.setMediaView(mediaView);
                                    mainImageView.setVisibility(View.GONE);
                                } else {
                                    unifiedNativeAdView.setImageView(mainImageView);
                                    mediaView.setVisibility(View.GONE);

                                    // An image ad with no images leaves the image view empty
                                    // instead of failing on get(0).
                                    if (!nativeAd.getImages().isEmpty())
                                        mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                                }

// Register all the individual native ad assets.
                                unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
                                unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
                                unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
                                unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
                                unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
                                unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
                                unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
                                unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));

                                ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                                ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
                                ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

// Optional assets are hidden when missing.
                                if (nativeAd.getIcon() == null) {
                                    // A missing icon is removed from the layout with GONE, while a
                                    // missing advertiser below uses INVISIBLE and keeps its space.
                                    unifiedNativeAdView.getIconView().setVisibility(View.GONE);
                                } else {
                                    ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(
                                            nativeAd.getIcon().getDrawable());
                                    unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
                                }

                                if (nativeAd.getAdvertiser() == null) {
                                    unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
                                } else {
                                    ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                                    unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
                                }

                                // Called last, once every asset view has been registered and
                                // filled in.
                                unifiedNativeAdView.setNativeAd(nativeAd);

                                // Clearing first means that an ad loaded on a later broadcast
                                // replaces the current one instead of stacking beside it.
                                container.removeAllViews();
                                container.addView(unifiedNativeAdView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void a(int errorCode) {
                            }

                            @Override
                            public void a() {

                                super.a();
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .setVideoOptions(new VideoOptions.Builder().build())
                                .build())
                        .build();

                // The load is asynchronous, so nothing appears until the load callback above runs.
                adLoader.loadAd(new AdRequest.Builder().build());

            }
        } else if (context instanceof ExitActivity) {

            final ExitActivity activity = (ExitActivity) context;

            // When online, any cached exit apps are shown at once, and a fresh list is then
            // requested in every case.
            if (AppConfig.isOnline(activity)) {

                if (AppConfig.exitApps.size() > 0)
                    activity.showApps(AppConfig.exitApps);

                // calling app list api to load exit apps
                activity.appList.loadApps(activity, "/app_link/safari_world_exit/", true);

            } else {

                // When offline, this is the same stored-JSON fallback as the splash branch, but it
                // uses the exit key and writes the parsed list back into AppConfig.exitApps.
                String json = AppConfig.getStoredJson(activity, "exit_json");

                // parsing stored json
                if (!TextUtils.isEmpty(json)) {

                    try {
                        JSONObject response = new JSONObject(json);

                        // checking for JSON status
                        if (response.getBoolean("status")) {

                            if (response.optString("ac_link") != null
                                    && !TextUtils.isEmpty(response.optString("ac_link")))
                                AppConfig.acLink = response.optString("ac_link");

                            if (response.optString("privacy_link") != null
                                    && !TextUtils.isEmpty(response.optString("privacy_link")))
                                AppConfig.privacyLink = response.optString("privacy_link");

                            //fetch app data
                            JSONArray array = response.getJSONArray("data");

                            // checking for app length
                            if (array.length() != 0) {
                                // For example, a stored response with status true and a two-item
                                // "data" array sets exitApps to those two items and shows them in
                                // the grid.
                                AppConfig.exitApps = AppListParser.parse(array);

                                activity.showApps(AppConfig.exitApps);

                            } else {
                                // An empty "data" array still resets the shared list and calls
                                // showApps, which reveals the exit dialog because the list size is
                                // 0.
                                AppConfig.exitApps = new ArrayList<>();
                                activity.showApps(AppConfig.exitApps);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With nothing stored, the grid cannot be filled, so the exit dialog slides in
                    // directly, just as showApps does for an empty list.
                    activity.exitDialog.setVisibility(View.VISIBLE);
                    activity.exitDialog.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_left_slide));
                }
            }
        }

    }
}
