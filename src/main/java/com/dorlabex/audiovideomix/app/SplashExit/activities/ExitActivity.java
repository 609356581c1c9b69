/*
 * Runs the exit screen, which holds a three-column grid of listed apps, an exit dialog with Yes,
 * More apps and No, a full-screen thanks dialog carrying a native ad, and a rate prompt shown
 * after a delay. Lists reach showApps from NetworkChangeReceiver, which uses cached or stored
 * data, and from onAppsLoaded, for lists flagged as exit. onResume registers a new receiver and
 * onPause unregisters it; the receiver reads the public exitDialog and appList fields. finish is
 * called only from No and from the thanks dialog's Done view, because Back is overridden.
 */
package com.dorlabex.audiovideomix.app.SplashExit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorlabex.audiovideomix.app.SplashExit.Receiver.NetworkChangeReceiver;

import adapter.AppListAdapter;
import config.AppConfig;
import model.AppItem;
import parser.AppListParser;

import java.util.ArrayList;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppListParser.AppListListener {

    /**
     * Public because NetworkChangeReceiver reveals it when no exit list is stored. showApps and
     * onBackPressed reveal it with the same slide-in animation.
     */
    public FrameLayout exitDialog;
    /**
     * thanksDialog is built once in onCreate. rateDialog is built only inside the delayed task and
     * stays null until that task runs.
     */
    Dialog thanksDialog, rateDialog;
    /**
     * Assigned in the delayed task and read later by the Rate now listener, which can only exist
     * after that assignment.
     */
    SharedPreferences preferences;
    private ImageView rateGif;
    private ImageView yesButton, moreAppsButton, noButton;

    private RecyclerView appRecyclerView;
    private AppListAdapter appAdapter;
    /**
     * Public so the receiver can start exit-list requests on this activity. It is created in
     * onCreate, before onResume first registers the receiver.
     */
    public AppListParser appList;
    /**
     * Replaced on every resume and unregistered on every pause, so at most one instance is
     * registered at a time.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * loading all app to grid layout
     *
     * @param apps
     */
    public final void showApps(ArrayList<AppItem> apps) {

        // apps must not be null, because size() is called on it; onAppsLoaded turns a null list
        // into an empty one before calling here.
        appRecyclerView.setVisibility(View.VISIBLE);

        // An empty list leaves the grid blank, so the exit dialog is revealed at once. For
        // example, onAppsLoaded(null, true) ends up here with a size of 0.
        if (apps.size() <= 0) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_slide));
        }

        AppConfig.pendingApps.clear();

        // A new adapter is built on every call, so each list fully replaces the previous one
        // instead of being merged with it.
        appAdapter = new AppListAdapter(this, apps);
        appRecyclerView.setAdapter(appAdapter);
    }

    /**
     * Lists not flagged as exit are ignored. An exit list, or an empty list in place of null,
     * becomes the shared AppConfig.exitApps, which the receiver shows on later online broadcasts.
     */
    @Override
    public final void onAppsLoaded(ArrayList<AppItem> appItemArrayList, boolean isExit) {

        if (isExit) {

            AppConfig.exitApps = (appItemArrayList == null) ? new ArrayList<AppItem>() : appItemArrayList;

            showApps(AppConfig.exitApps);
        }
    }

    /**
     * super is not called, so Back by itself never closes the screen. It reveals the exit dialog
     * only when the dialog is GONE; a dialog that is visible or INVISIBLE is left as it is.
     */
    @Override
    public void onBackPressed() {

        if (exitDialog.getVisibility() == View.GONE) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_slide));
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three exit dialog buttons that onCreate registers with this listener.
        switch (v.getId()) {

            case R.id.txtYes:
                thanksDialog.show();
                break;
            // More apps opens the shared acLink with ACTION_VIEW. A null or empty link does
            // nothing, and when offline a tap only shows a toast.
            case R.id.txtMoreApps:

                if (AppConfig.isOnline(this)) {
                    try {
                        if (AppConfig.acLink != null && !AppConfig.acLink.equals("")) {

                            Uri uri = Uri.parse(AppConfig.acLink);
                            Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(newIntent);
                        }

                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app can handle the link's URI.
                        Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }

                break;
            // No closes the screen without setting a result, unlike Done in the thanks dialog,
            // which sets RESULT_OK first.
            case R.id.txtNo:
                finish();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws an exception.
        // The fullscreen flag also hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_exit);

        // creating instance of AppListParser class
        appList = new AppListParser();

        // binding app recyclerview
        appRecyclerView = (RecyclerView) findViewById(R.id.rvApplist);
        appRecyclerView.setHasFixedSize(true);
        // Three columns per row. setHasFixedSize above tells the RecyclerView that its own size
        // does not change with the adapter's contents.
        GridLayoutManager manager = new GridLayoutManager(this, 3);

        appRecyclerView.setLayoutManager(manager);

        // binding exit dialog
        exitDialog = (FrameLayout) findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);
        // initialize yes button
        yesButton = (ImageView) findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);

        // initialize more apps button
        moreAppsButton = (ImageView) findViewById(R.id.txtMoreApps);
        moreAppsButton.setOnClickListener(this);

        // initialize no button
        noButton = (ImageView) findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);


        //Done button task.
        thanksDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Although the dialog is cancelable, the key listener below consumes Back and outside
        // touches are ignored, so only Done closes it.
        thanksDialog.setCancelable(true);
        thanksDialog.setCanceledOnTouchOutside(false);
        // The 1.0 factors keep the dialog at full display size; for example, a 1080 by 1920 pixel
        // display gives a 1080 by 1920 dialog.
        int dialogHeight = (int) (height * 1.0);
        int dialogWidth = (int) (width * 1.0);
        thanksDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        thanksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        thanksDialog.setContentView(R.layout.layout_thanks);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        SpannableString text = new SpannableString("Please press done to close.");
        text.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        stringBuilder.append(text);
        ((TextView) thanksDialog.findViewById(R.id.tvExit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                thanksDialog.dismiss();
                // RESULT_OK is set before finish, so a caller that started this screen for a
                // result can tell Done apart from No.
                setResult(RESULT_OK);
                finish();
            }
        });

        //*******************  Native Advance  **************

        final LinearLayout container = (LinearLayout) thanksDialog.findViewById(R.id.native_ad_container);

        // The ad is requested once per onCreate, so it can fill the dialog's container before Yes
        // shows the dialog.
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_advance))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // Show the ad.


                        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_exit, null);
                        // hasVideoContent picks the media view for video creatives; otherwise the
                        // image view receives the first image, if there is one.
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
                            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(
                                    nativeAd.getIcon().getDrawable());
                            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
                        }

                        // A missing price, store or star rating is set INVISIBLE and keeps its
                        // space, while a missing icon above is set GONE and its space collapses.
                        if (nativeAd.getPrice() == null) {
                            unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
                        } else {
                            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                            ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
                        }

                        if (nativeAd.getStore() == null) {
                            unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                        } else {
                            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                            ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
                        }

                        if (nativeAd.getStarRating() == null) {
                            unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                        } else {
                            ((RatingBar) unifiedNativeAdView.getStarRatingView())
                                    .setRating(nativeAd.getStarRating().floatValue());
                            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                        }

                        if (nativeAd.getAdvertiser() == null) {
                            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
                        } else {
                            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
                        }

                        // Called only after every asset view has been registered and filled in.
                        unifiedNativeAdView.setNativeAd(nativeAd);

                        // Clearing first leaves exactly one ad view in the container.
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

        // The load is asynchronous; nothing is added to the container until the load callback
        // runs.
        adLoader.loadAd(new AdRequest.Builder().build());

        //******************* Native Advance **************************

        thanksDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            // Returning true for Back consumes it, so Back cannot cancel the dialog. Other keys
            // return false and keep their normal handling.
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // consume only the back key
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        });

        /** Delayed rate dialog */

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The rate dialog appears 1000 ms after creation unless "isRated" is true or No or
                // Done has closed the screen. Only Rate now sets it, so Remind me brings the dialog
                // back on the next visit.
                preferences = PreferenceManager.getDefaultSharedPreferences(ExitActivity.this);
                boolean isRated = preferences.getBoolean("isRated", false);

                // isFinishing keeps the prompt from being attached to a screen that is already
                // being closed.
                if (!isRated && !isFinishing()) {
                    // A new dialog is built on each run, and the task runs once per onCreate.
                    rateDialog = new Dialog(ExitActivity.this, android.R.style.Theme_Translucent);
                    rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    rateDialog.setContentView(R.layout.rate_dialog);

                    rateGif = (ImageView) rateDialog.findViewById(R.id.rate_gif);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.fade_in_anim);

                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.fade_out_anim);

                    rateGif.startAnimation(animation);


                    rateGif.startAnimation(animation1);


                    TextView appName = (TextView) rateDialog.findViewById(R.id.appname);
                    appName.setText("Love " + getResources().getString(R.string.app_name) + " ?");

                    TextView remindMe = (TextView) rateDialog.findViewById(R.id.rate_remind);
                    remindMe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateDialog.cancel();
                        }
                    });

                    TextView rateNow = (TextView) rateDialog.findViewById(R.id.rate_now);
                    rateNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // isRated is written before the store is opened, so the prompt stays
                            // off even if the launch below fails. apply saves the change in the
                            // background.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isRated", true);
                            editor.apply();

                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG)
                                        .show();
                            }

                            // The dialog is closed whether or not the store opened.
                            rateDialog.cancel();
                        }
                    });
                    rateDialog.show();

                }

            }
        }, 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver bound to this activity is created on every resume, so broadcasts are
        // handled only while this screen is in the foreground.
        networkReceiver = new NetworkChangeReceiver(ExitActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
