/*
 * Lists the external audio files, newest first, and returns RESULT_OK with no data when the
 * confirm button is tapped. onCreate requests a native ad into the top container, configures the
 * shared ImageLoader, and then starts LoadAudioTask. That task reads the media store on a worker
 * thread while a non-cancelable progress dialog is shown. Each row becomes an AudioItem with a
 * readable size and an mm:ss duration. When the task ends, audioList and the loader go to an
 * AudioListAdapter, and the back button finishes without a result, which the caller sees as
 * cancelled.
 */
package com.dorlabex.audiovideomix.app.audiofile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SelectAudio extends Activity {

    ListView listView;
    /**
     * Created in onCreate, appended to by LoadAudioTask on its worker thread, and given to the
     * adapter only in onPostExecute.
     */
    ArrayList<AudioItem> audioList;
    Typeface typeface;
    TextView titleView;
    ImageView backButton, confirmButton;
    /**
     * Shared loader, initialized in onCreate before the task starts and then handed to the
     * adapter.
     */
    ImageLoader imageLoader;

    /**
     * Uses 1000-based units with one decimal place: the truncated base-1000 logarithm picks both
     * the letter from "kMGTPE" and the divisor. For example, 1500 gives exponent 1 and "1.5 kB",
     * and 2,500,000 gives exponent 2 and "2.5 MB". Anything under 1000, including 0 and negatives,
     * prints as plain bytes, such as "999 B".
     */
    public static String formatSize(long size) {
        if (size < 1000) {
            return String.valueOf(size) + " B";
        }
        double logSize = Math.log(size) / Math.log(1000);
        String unit  = "kMGTPE";
        // Exponent 1 maps to index 0, 'k'; a long stays below 1000 to the 7th power, so the index
        // never passes 5, 'E'.
        String prefix = String.valueOf(unit.charAt((int)logSize - 1));
        double sizeStr = (double) size / Math.pow(1000, (int)(Math.log(size) / Math.log(1000)));

        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", sizeStr, prefix);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * listView and imageLoader are set before the task starts, because onPostExecute uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_selectaudio);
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
                // When videoController.b() is true the MediaView is kept and the ImageView removed
                // (8 is GONE); otherwise the ImageView is kept and filled only if nativeAd.b() has
                // an entry.
                if (videoController.b()) {
                    unifiedNativeAdView.setMediaView(mediaView);
                    imageView.setVisibility(8);
                } else {
                    unifiedNativeAdView.setImageView(imageView);
                    mediaView.setVisibility(8);
                    if (!nativeAd.b().isEmpty())
                        imageView.setImageDrawable(nativeAd.b().get(0).a());
                }
                // The casts below rely on these registered views having the widget types declared
                // in ad_unit_admob_small.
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
                // A missing icon is removed with GONE. The other optional fields turn INVISIBLE
                // (4) so their space stays, and 0 is VISIBLE.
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
                // Attached after all asset views are filled, then made the container's only child.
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

            // Load failures are ignored, so the container keeps its current content.
            @Override
            public final void onAdFailedToLoad(int i) {
            }
        }).build().loadAd(new AdRequest.Builder().build());

        audioList = new ArrayList<>();

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setTypeface(typeface);

        confirmButton = (ImageView) findViewById(R.id.btn_done);
        backButton = (ImageView) findViewById(R.id.btn_back);

        // RGB_565 decodes bitmaps at two bytes per pixel with no alpha, and images are cached both
        // in memory and on disk; WeakMemoryCache holds memory entries by weak reference, so the
        // collector may drop them.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(displayOptions)
                .build();

        // getInstance returns one loader for the whole process, and it is initialized here before
        // any adapter displays through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        listView = (ListView) findViewById(R.id.listview);

        new LoadAudioTask().execute();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // RESULT_OK carries no intent, so the caller learns only that the user confirmed.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread;
     * the task holds the dialog so it can close the one it opened.
     */
    final class LoadAudioTask extends AsyncTask {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(SelectAudio.this);
            progressDialog.setMessage("Loading Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getResources().getString(R.string.folder_name);
            cursor = managedQuery(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ALBUM_ID
                    },
                    null,
                    null,
                    "date_added DESC"
            );
            if (cursor.moveToFirst()) {
                do {
                    Uri.withAppendedPath(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            AudioCursorUtils.getAudioId(cursor)
                    );
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Media.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration_ms = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Media.DURATION));
                    // Whole minutes, then the leftover seconds: 125,000 ms gives 2 and 125 − 120 =
                    // 5, so "02:05". There is no hour field, so 3,725,000 ms prints "62:05".
                    String duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration_ms),
                            TimeUnit.MILLISECONDS.toSeconds(duration_ms) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration_ms)));
                    int size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    Long albumID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                    audioList.add(new AudioItem(name, path, duration, formatSize(size),
                            albumID));
                } while (cursor.moveToNext());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            // dismiss runs only on a dialog that exists and is still showing.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // The adapter is built on the main thread once the list is complete.
            listView.setAdapter(new AudioListAdapter(SelectAudio.this, audioList, imageLoader));
        }
    }
}
