/*
 * Feeds a list of AudioItem entries into row views for a list. Each row shows title, duration,
 * size and an album art thumbnail fetched by the shared ImageLoader. The row's play button hands
 * the file to an external audio viewer. Tapping the row stores that track in AudioSelection's
 * static fields and finishes the hosting SelectAudio activity with a result.
 */
package com.dorlabex.audiovideomix.app.audiofile;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.tovideo.AudioSelection;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.ArrayList;

public final class AudioListAdapter extends BaseAdapter {
    Context context;
    ArrayList<AudioItem> items;
    LayoutInflater inflater;

    /**
     * Copies the entries into a new list, so adding or removing items in the caller's list later
     * does not change the row count; the AudioItem objects themselves are shared.
     */
    public AudioListAdapter(Context context, ArrayList<AudioItem> task, ImageLoader imageLoader) {
        this.context = context;
         this.imageLoader = imageLoader;
        this.items = new ArrayList();
        this.items.addAll(task);
        this.inflater = LayoutInflater.from(this.context);
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int i) {
        this.items.get(i);
        return null;
    }

    /**
     * The row id is simply the position.
     */
    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * Assigned by the constructor despite being declared here.
     */
    ImageLoader imageLoader = null;

    public final View getView(final int i, View view, ViewGroup viewGroup) {
        AudioViewHolder holder;
        View v;
        // The holder is built only when a row is inflated and kept in the view's tag, so recycled
        // rows skip the findViewById lookups.
        if (view == null) {
            holder = new AudioViewHolder();
            v = AudioListAdapter.this.inflater.inflate( R.layout.row_audio, null);
            holder.videoName = (TextView) v.findViewById(R.id.tv_videoName);
            holder.thumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
            holder.background = (LinearLayout) v.findViewById(R.id.ll_background);
            holder.duration = (TextView) v.findViewById(R.id.fileduration);
            holder.size = (TextView) v.findViewById(R.id.filesize);
            holder.playButton = (ImageView) v.findViewById(R.id.imgbtn_play);
            v.setTag(holder);
        } else {
            holder = (AudioViewHolder) view.getTag();
            v = view;
        }
        holder.videoName.setText(this.items.get(i).title);
        holder.duration.setText(this.items.get(i).duration);
        holder.size.setText("Size : " + this.items.get(i).size);

        // Album art is loaded through the image loader, scaled to a 150x150 thumbnail
        String str=  ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), this.items.get(i).albumId)
                .toString();
        // The view is cleared before loading so a recycled row does not briefly show the previous
        // item's art; an empty URI shows the transparent color, and bitmaps are cached in memory
        // and on disk after a 100 ms delay.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public final Bitmap process(Bitmap bitmap) {
                        // Forces exactly 150x150 regardless of the source aspect ratio.
                        return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                    }
                })
                .build();
        imageLoader.displayImage(str, holder.thumbnail, options);
        Log.e("", "Position :" + i + " Value" + this.items.get(i).selected);
        // Listeners are re-attached on every bind so they capture the current position i rather
        // than the one the recycled view was first built for.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                try {
                    Intent videoIntent = new Intent();
                    videoIntent.setAction(Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(Uri.fromFile(new File(
                            AudioListAdapter.this.items.get(i).path)), "audio/*");

                    // Lets the receiving app read the file URI.
                    videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    AudioListAdapter.this.context.startActivity(videoIntent);
                } catch (Exception e) {
                    Toast.makeText(AudioListAdapter.this.context, "This audio can't be played", Toast.LENGTH_SHORT).show();
                }
            }
        });
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The context must be a SelectAudio; this cast sits outside the try, so any other
                // context throws.
                SelectAudio selectAudio = (SelectAudio)AudioListAdapter.this.context;
                int itemNum = i;
                Log.e("print", "File name :" + selectAudio.audioList.get((int) itemNum).title);
                Log.e("print", "File path :" + selectAudio.audioList.get((int) itemNum).path);
                try {
                    // Name and path come from the activity's audioList at the same index, not from
                    // this adapter's copy, so both lists must stay in the same order.
                    AudioSelection.selectionType = 1;
                    AudioSelection.audioName = selectAudio.audioList.get(itemNum).title;
                    AudioSelection.audioPath = selectAudio.audioList.get(itemNum).path;
                    // -1 is Activity.RESULT_OK; finishing returns to the caller, which reads
                    // AudioSelection.
                    selectAudio.setResult(-1);
                    selectAudio.finish();
                } catch (Exception e) {

                }
            }
        });
        return v;
    }

    /**
     * Caches the row's child views so each bind only updates their content.
     */
    public final class AudioViewHolder {
        TextView duration;
        LinearLayout background;
        ImageView playButton;
        TextView size;
        ImageView thumbnail;
        TextView videoName;
    }
}
