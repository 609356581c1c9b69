/*
 * Shows the device's videos in a grid and opens AddAudioInVideo with the chosen file's path,
 * closing itself when that screen reports success. onCreate sets the layout, starts an
 * interstitial and a native ad, wires the back button, and then loads the list either at once or
 * after the storage read permission is granted. loadVideos reads the media store into VideoItem
 * rows and fills the grid. It installs the click listener after assigning the cursor, so
 * onItemClick always finds the cursor set. The interstitial is shown on a pick when one is ready,
 * and it is requested again from its listener's c callback.
 */
package com.dorlabex.audiovideomix.app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.tovideo.AddAudioInVideo;

import java.io.File;
import java.util.ArrayList;

import adapter.VideoGridAdapter;
import model.VideoItem;
import setup.ActivitySetup;

public class VideoListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private LinearLayout backLayout;
    GridView gridView;
    /**
     * Null until onCreate creates it, which is why loadInterstitialAd and onItemClick both check
     * it before use.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by loadVideos, so it stays null until read permission is granted, and read again by
     * onItemClick to check the tapped position.
     */
    Cursor cursor;

    public VideoListActivity() {
    }

    /**
     * Queries all external videos with no selection or sort order, keeps each row whose file
     * passes the size check, and gives the list to a new VideoGridAdapter. gridView must already
     * be found, since both the adapter and the click listener are set on it; an empty result
     * leaves an empty grid.
     */
    private void loadVideos() {
        // managedQuery ties the cursor's lifecycle to this activity.
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "title", "duration", "_size"}, null, null, null);
        ArrayList<VideoItem> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                VideoItem item = new VideoItem();
                cursor.getInt(cursor.getColumnIndex("_id"));
                // Lookups by name with getColumnIndexOrThrow throw if a column is absent instead
                // of reading index -1.
                item.path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                item.duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                item.size = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                // Only files of at least 2 KB are listed
                if (((int) (new File(item.path).length() / 1024)) > 1) {
                    // Integer division truncates: 2047 bytes gives 1 and is skipped, 2048 gives 2
                    // and is kept, and a path that no longer exists reports length 0 and is
                    // dropped.
                    arrayList.add(item);
                }
            } while (cursor.moveToNext());
        }
        this.gridView.setAdapter(new VideoGridAdapter(this, arrayList));
        // Set only here, after cursor is assigned, so no click can reach onItemClick earlier.
        this.gridView.setOnItemClickListener(this);
    }

    /**
     * Requests a fresh interstitial with a default request, or does nothing while interstitialAd
     * is still null.
     */
    public final void loadInterstitialAd() {
        InterstitialAd ad = this.interstitialAd;
        if (ad != null) {
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is RESULT_OK and 401 is the request code from onItemClick. A successful return from
        // AddAudioInVideo therefore also closes this list, while a cancelled result or another
        // request code leaves it open.
        if (i2 == -1 && i == 401) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters: the layout comes first so findViewById works, and the video load comes last
     * because loadVideos needs gridView.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_list);

        ActivitySetup.apply(this);

        // The ad unit id and listener are set before the first loadInterstitialAd call below.
        interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void a() {
                super.a();
            }

            @Override
            public final void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public final void b() {
                super.b();
            }

            // Unlike the other callbacks here, c also calls loadInterstitialAd, so another
            // interstitial is requested each time it fires.
            @Override
            public final void c() {
                super.c();
                loadInterstitialAd();
            }

            @Override
            public final void d() {
                super.d();
            }

            @Override
            public final void e() {
                super.e();
            }

            @Override
            public final void f() {
                super.f();
            }
        });

        loadInterstitialAd();
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_small, null);
                VideoController videoController = nativeAd.j();
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                });
                MediaView mediaView = (MediaView) unifiedNativeAdView.findViewById(R.id.ad_media);
                ImageView imageView = (ImageView) unifiedNativeAdView.findViewById(R.id.ad_image);
                // Only one of the two views stays: when videoController.b() is true the MediaView
                // is used and the ImageView removed (8 is View.GONE); otherwise the reverse, with
                // the image filled only if nativeAd.b() is not empty.
                if (videoController.b()) {
                    unifiedNativeAdView.setMediaView(mediaView);
                    imageView.setVisibility(8);
                } else {
                    unifiedNativeAdView.setImageView(imageView);
                    mediaView.setVisibility(8);
                    if (!nativeAd.b().isEmpty())
                        imageView.setImageDrawable(nativeAd.b().get(0).a());
                }
                // The getters below return these registered views, so each cast must match the
                // widget type in ad_unit_admob_small.
                unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
                unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
                unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
                unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
                unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
                unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
                unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
                unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
                ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.a());
                ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.c());
                ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.e());
                // The icon is hidden with GONE, which frees its space. Price, store, rating and
                // advertiser use INVISIBLE (4), which keeps their spacing, and 0 is VISIBLE.
                if (nativeAd.d() == null) {
                    unifiedNativeAdView.getIconView().setVisibility(8);
                } else {
                    ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.d().a());
                    unifiedNativeAdView.getIconView().setVisibility(0);
                }
                if (nativeAd.i() == null) {
                    unifiedNativeAdView.getPriceView().setVisibility(4);
                } else {
                    unifiedNativeAdView.getPriceView().setVisibility(0);
                    ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.i());
                }
                if (nativeAd.h() == null) {
                    unifiedNativeAdView.getStoreView().setVisibility(4);
                } else {
                    unifiedNativeAdView.getStoreView().setVisibility(0);
                    ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.h());
                }
                if (nativeAd.g() == null) {
                    unifiedNativeAdView.getStarRatingView().setVisibility(4);
                } else {
                    ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.g().floatValue());
                    unifiedNativeAdView.getStarRatingView().setVisibility(0);
                }
                if (nativeAd.f() == null) {
                    unifiedNativeAdView.getAdvertiserView().setVisibility(4);
                } else {
                    ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.f());
                    unifiedNativeAdView.getAdvertiserView().setVisibility(0);
                }
                // Called once every asset view is registered and filled; removeAllViews then
                // leaves this ad view as the container's only child.
                unifiedNativeAdView.setNativeAd(nativeAd);
                adContainer.removeAllViews();
                adContainer.addView(unifiedNativeAdView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions.Builder builder2 = new NativeAdOptions.Builder();
        builder2.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(builder2.build());
        builder.withAdListener(new AdListener() {
            @Override
            public final void a() {
                super.a();
            }

            // A failed native load leaves adContainer as it was.
            @Override
            public final void onAdFailedToLoad(int i) {
            }
        }).build().loadAd(new AdRequest.Builder().build());

        backLayout = (LinearLayout) findViewById(R.id.imgBackOther);
        gridView = (GridView) findViewById(R.id.grid_view);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        // Below API 23 the permission is granted at install. From 23 on, 0 is PERMISSION_GRANTED,
        // and otherwise a runtime request with code 5 is made, which is answered in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            loadVideos();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
            loadVideos();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes the tapped item's path under the key "song". moveToPosition returns false when i is
     * outside the cursor's rows, and the tap is then ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.cursor.moveToPosition(i)) {
            String string = ((VideoItem) adapterView.getItemAtPosition(i)).path;
            Bundle bundle = new Bundle();
            bundle.putString("song", string);
            Intent intent = new Intent(this, AddAudioInVideo.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 401);
            // The editor is started before the interstitial, and the ad is skipped if none has
            // finished loading.
            InterstitialAd ad = this.interstitialAd;
            if (ad != null && ad.isLoaded()) {
                this.interstitialAd.show();
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        // Only request code 5 is handled, and an empty grantResults array counts as not granted.
        if (i == 5) {
            // 0 is PERMISSION_GRANTED. On denial the request is repeated while the permission is
            // still missing, unless the user chose not to be asked again, so videos load only
            // after it is granted.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                loadVideos();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != 0
                    && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }
    }
}
