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

import bitmapdisplay.SimpleBitmapDisplayer;
import filenaming.DefaultFileNameGenerator;
import imagedecode.BitmapDecoder;
import imagedownload.ImageDownloader;
import imageloader.ConfigDefaults;
import imageloader.DisplayOptions;
import imageloader.ImageLoader;
import imageloader.ImageLoaderConfig;
import loaderutils.LoaderLog;
import loaderutils.MemoryCacheUtils;
import memorycache.KeyMatchingMemoryCache;
import memorycache.LimitedMemoryCache;
import memorycache.SimpleMemoryCache;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Lists device audio, newest first, and hands the ImageLoader singleton set up in onCreate to the
 * list adapter.
 */
public class SelectAudio extends Activity {

    ListView listView;
    ArrayList<AudioItem> audioList;
    Typeface typeface;
    TextView titleView;
    ImageView backButton, confirmButton;
    ImageLoader imageLoader;

    /**
     * Formats a byte count with 1000-based units and one decimal place. Below 1000 the raw count
     * is returned, which also covers 0 and negatives, where the logarithm would fail. Example:
     * 1500 gives log1000 ≈ 1.06, unit 'k', and 1500 / 1000 = 1.5, so "1.5 kB".
     */
    public static String formatSize(long size) {
        if (size < 1000) {
            return String.valueOf(size) + " B";
        }
        double logSize = Math.log(size) / Math.log(1000);
        // The prefix index is floor(log1000(size)) - 1. The largest long (about 9.2e18) gives 6.3,
        // so index 5 ('E') is the highest reachable.
        String unit  = "kMGTPE";
        String prefix = String.valueOf(unit.charAt((int)logSize - 1));
        double sizeStr = (double) size / Math.pow(1000, (int)(Math.log(size) / Math.log(1000)));

        return String.format("%.1f %sB", sizeStr, prefix);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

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
                if (videoController.b()) {
                    unifiedNativeAdView.setMediaView(mediaView);
                    imageView.setVisibility(8);
                } else {
                    unifiedNativeAdView.setImageView(imageView);
                    mediaView.setVisibility(8);
                    imageView.setImageDrawable(nativeAd.b().get(0).a());
                }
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
                unifiedNativeAdView.setNativeAd(nativeAd);
                adContainer.removeAllViews();
                adContainer.addView(unifiedNativeAdView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().a();
        NativeAdOptions.Builder builder2 = new NativeAdOptions.Builder();
        builder2.d = videoOptions;
        builder.withNativeAdOptions(builder2.a());
        builder.withAdListener(new AdListener() {
            @Override
            public final void a() {
                super.a();
            }

            @Override
            public final void onAdFailedToLoad(int i) {
            }
        }).a().loadAd(new AdRequest.Builder().a());

        audioList = new ArrayList<>();

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setTypeface(typeface);

        confirmButton = (ImageView) findViewById(R.id.btn_back);
        backButton = (ImageView) findViewById(R.id.btn_back);

        ImageLoaderConfig.Builder builder1 = new ImageLoaderConfig.Builder(getApplicationContext());
        SimpleMemoryCache memoryCache = new SimpleMemoryCache();
        // Once an explicit cache is given, the size setting has no effect, so a nonzero size is
        // only logged.
        if (builder1.memoryCacheSize != 0) {
            LoaderLog.warn("memoryCache() and memoryCacheSize() calls overlap each other");
        }
        builder1.memoryCache = memoryCache;
        DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
        optionsBuilder.cacheInMemory = true;
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayOptions.Builder displayBuilder = optionsBuilder.cacheOnDisk().bitmapConfig(Bitmap.Config.RGB_565);
        displayBuilder.displayer = new SimpleBitmapDisplayer();
        builder1.defaultDisplayOptions = displayBuilder.build();

        // Each executor falls back to a default built from pool size, priority and processing
        // type. A preset one is only flagged as custom.
        if (builder1.taskExecutor == null) {
            builder1.taskExecutor = ConfigDefaults.createExecutor(builder1.threadPoolSize, builder1.threadPriority, builder1.tasksProcessingType);
        } else {
            builder1.customExecutor = true;
        }
        if (builder1.cachedTaskExecutor == null) {
            builder1.cachedTaskExecutor = ConfigDefaults.createExecutor(builder1.threadPoolSize, builder1.threadPriority, builder1.tasksProcessingType);
        } else {
            builder1.customCachedExecutor = true;
        }
        if (builder1.diskCache == null) {
            if (builder1.fileNameGenerator == null) {
                builder1.fileNameGenerator = new DefaultFileNameGenerator();
            }
            builder1.diskCache = ConfigDefaults.createDiskCache(builder1.context, builder1.fileNameGenerator, builder1.diskCacheSize, builder1.diskCacheFileCount);
        }
        // Applies only when no cache has been assigned. Example: a 64 MB memory class gives 64 *
        // 1048576 / 8 = 8,388,608 bytes.
        if (builder1.memoryCache == null) {
            Context context = builder1.context;
            int cacheSize = builder1.memoryCacheSize;
            if (cacheSize == 0) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                int memoryClass = activityManager.getMemoryClass();
                // An eighth of the app's heap; apps with a large heap use the large memory class
                cacheSize = (Build.VERSION.SDK_INT >= 11 && (context.getApplicationInfo().flags & 0x100000) != 0
                        ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
            }
            builder1.memoryCache = new LimitedMemoryCache(cacheSize);
        }
        // Wrapping comes after the cache is settled, so it covers whichever cache ends up in use.
        if (builder1.denyCacheMultipleSizes) {
            builder1.memoryCache = new KeyMatchingMemoryCache(builder1.memoryCache, MemoryCacheUtils.createKeyComparator());
        }
        if (builder1.downloader == null) {
            builder1.downloader = new ImageDownloader(builder1.context);
        }
        if (builder1.decoder == null) {
            builder1.decoder = new BitmapDecoder(builder1.writeLogs);
        }
        if (builder1.defaultDisplayOptions == null) {
            builder1.defaultDisplayOptions = new DisplayOptions.Builder().build();
        }

        ImageLoaderConfig config = new ImageLoaderConfig(builder1);

        // init runs before LoadAudioTask starts, so the adapter built in onPostExecute receives an
        // initialised loader.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        listView = (ListView) findViewById(R.id.listview);

        // Started after listView is found, because onPostExecute sets its adapter.
        new LoadAudioTask().execute();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * doInBackground fills audioList off the main thread. The adapter is built only in
     * onPostExecute, on the main thread. The dialog cannot be cancelled, so the screen stays
     * blocked until onPostExecute dismisses it.
     */
    final class LoadAudioTask extends AsyncTask {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SelectAudio.this);
            progressDialog.setMessage("Loading Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getResources().getString(R.string.folder_name);
            // Sorted by date_added descending, so the newest files come first.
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
            // An empty result adds nothing and the list gets an empty adapter.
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
                    // Gives mm:ss, with minutes not wrapped at 60. 125000 ms is 2 min and 125 -
                    // 120 = 5 s, so "02:05". 3725000 ms gives "62:05".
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
            // The dialog is dismissed only if it exists and is still showing.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            listView.setAdapter(new AudioListAdapter(SelectAudio.this, audioList, imageLoader));
        }
    }
}
