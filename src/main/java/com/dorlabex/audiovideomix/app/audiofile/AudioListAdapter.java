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

import com.dorlabex.audiovideomix.app.R;
import com.dorlabex.audiovideomix.app.tovideo.AudioSelection;

import gc.d_2;
import gc.e_2;
import gc.f_2;
import gc.f_2$1;
import gc.g_2;
import gc.h_2;
import gc.i_2;

import java.io.File;
import java.util.ArrayList;

/**
 * List adapter over AudioItem rows. Tapping a row stores the choice in AudioSelection and closes
 * the hosting SelectAudio; the play button opens the file in another app.
 */
public final class AudioListAdapter extends BaseAdapter {
    Context context;
    ArrayList<AudioItem> items;
    LayoutInflater inflater;

    public AudioListAdapter(Context context, ArrayList<AudioItem> task, d_2 imageLoader) {
        this.context = context;
         this.imageLoader = imageLoader;
        // The adapter keeps its own list, so later adds or removes on the caller's list don't
        // change the rows. The AudioItem objects themselves are shared.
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
     * The id is just the position, so ids change whenever the list order changes.
     */
    public final long getItemId(int i) {
        return (long) i;
    }

    d_2 imageLoader = null;

    public final View getView(final int i, View view, ViewGroup viewGroup) {
        AudioViewHolder holder;
        View v;
        // Child views are looked up once per inflated row and kept in the tag. Recycled rows read
        // the holder back instead of calling findViewById again.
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
        d_2 iluk= imageLoader;
        ImageView iv= holder.thumbnail;
        gc.c_2.a_2 builder = new gc.c_2.a_2();
        builder.b = R.color.trans;
        builder.h = true;
        builder.g = true;
        builder.h = true;
        builder = builder.a();
        builder.j = gd.d_2.c;
        builder = builder.a(Bitmap.Config.ARGB_8888);
        builder.l = 100;
        builder.q = new gg.c_2();
        builder.p = new gk.a_2() {
            @Override
            public final Bitmap a(Bitmap bitmap) {
                // Every album art bitmap becomes exactly 150x150 with no filtering, so a
                // non-square image is stretched.
                return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
            }
        };
        gc.c_2 dOpt = builder.b();
        gi.a_2 imageAware=new gi.b_2 (iv);
        // Fails before any cache lookup or display work when iluk.b is null.
        if (iluk.b == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }

        gj.a_2 gal =iluk.d;

        if (TextUtils.isEmpty(str)) {
            iluk.c.b(imageAware);
            imageAware.d();

            // A drawable resource id in dOpt.b takes precedence over the drawable in dOpt.e. With
            // neither set, the view is cleared.
            if ((dOpt.e != null || dOpt.b != 0 ? true
                    : false)) {
                Drawable nDrawable;
                Resources res = iluk.b.a;
                if (dOpt.b != 0) {
                    nDrawable = res.getDrawable(dOpt.b);
                } else {
                    nDrawable = dOpt.e;
                }
                imageAware.a(nDrawable);
            } else {
                imageAware.a((Drawable) null);
            }
            imageAware.d();

        } else {
            gd.e_2 targetSize;
            e_2 config =iluk.b;
            DisplayMetrics dMetrics = config.a.getDisplayMetrics();
            int w = config.b;
            // A zero or negative configured size falls back to the screen. For example, config.b =
            // 0 on a 1080-pixel-wide display gives w = 1080.
            if (w <= 0) {
                w = dMetrics.widthPixels;
            }
            int h = config.c;
            if (h <= 0) {
                h = dMetrics.heightPixels;
            }

            gd.e_2 targetSize1 = new gd.e_2(w, h);
            targetSize = gl.a_2.a(imageAware, targetSize1);
            String mUri = str;
            gd.e_2 dImgSize = targetSize;
            StringBuilder s ;

                s= new StringBuilder(mUri);
                s.append("_")
                        .append(dImgSize.a).append("x").append(dImgSize.b);

            String ILRK= s.toString();

            iluk.c.e.put(imageAware.f(), ILRK);
            imageAware.d();
            Bitmap bmp = iluk.b.n.a(ILRK);
            // On a miss or a recycled bitmap, a placeholder is shown first (dOpt.a's resource,
            // else dOpt.d). The view is cleared only when dOpt.g is set.
            if (bmp == null || bmp.isRecycled()) {

                if ((dOpt.d != null || dOpt.a != 0 ? true
                        : false)) {
                    Drawable nDrawable;
                    Resources res = iluk.b.a;
                    if (dOpt.a != 0) {
                        nDrawable = res.getDrawable(dOpt.a);
                    } else {
                        nDrawable = dOpt.d;
                    }
                    imageAware.a(nDrawable);
                } else if (dOpt.g) {
                    imageAware.a((Drawable) null);
                }

                g_2 loadTask= new g_2(str, imageAware, dImgSize, ILRK, dOpt, gal, iluk.c.a(mUri));
                h_2 displayTask = new h_2(iluk.c, loadTask, d_2.a(dOpt));
                // With dOpt.s the load runs right here on the calling thread. Otherwise it goes to
                // iluk.c's executor.
                if (dOpt.s) {
                    displayTask.run();
                } else {
                    f_2 engine=iluk.c;
                    engine.d.execute (new f_2$1(engine, displayTask));

                }

            } else {
                gl.c_2.a("Load image from memory cache [%s]", ILRK);

                // On a cache hit, dOpt.a() decides between running a display task and handing the
                // cached bitmap straight to dOpt.q as MEMORY_CACHE.
                if (dOpt.a()) {
                    g_2 loadTask1 = new g_2(str, imageAware, dImgSize, ILRK, dOpt, gal, iluk.c.a(mUri));
                    i_2 displayTask1 = new i_2(iluk.c, bmp, loadTask1, d_2.a(dOpt));
                    if (dOpt.s) {
                        displayTask1.run();
                    } else {
                        iluk.c.a();
                        f_2 engine=iluk.c;
                        engine.c.execute (displayTask1);
                    }

                } else {
                    gd.f_2 eeCache=gd.f_2.MEMORY_CACHE;

                    dOpt.q.a(bmp,imageAware,eeCache);
                    imageAware.d();

                }
            }
        }
        Log.e("", "Position :" + i + " Value" + this.items.get(i).selected);
        // Listeners are set on every bind, not only on inflate, because they capture position i
        // and a recycled row must act on its new position.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                try {
                    Intent videoIntent = new Intent();
                    videoIntent.setAction(Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(Uri.fromFile(new File(
                            AudioListAdapter.this.items.get(i).path)), "audio/*");

                    videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    AudioListAdapter.this.context.startActivity(videoIntent);
                } catch (Exception e) {

                }
            }
        });
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The context must be a SelectAudio or this cast throws. Position i indexes
                // selectAudio.audioList, so that list must be in the same order as the items given
                // to the adapter.
                SelectAudio selectAudio = (SelectAudio)AudioListAdapter.this.context;
                int itemNum = i;
                Log.e("print", "File name :" + selectAudio.audioList.get((int) itemNum).title);
                Log.e("print", "File path :" + selectAudio.audioList.get((int) itemNum).path);
                try {
                    // The static selection is filled in before setResult(-1) (RESULT_OK) and
                    // finish, so it is in place once the screen closes.
                    AudioSelection.selectionType = 1;
                    AudioSelection.audioName = selectAudio.audioList.get(itemNum).title;
                    AudioSelection.audioPath = selectAudio.audioList.get(itemNum).path;
                    selectAudio.setResult(-1);
                    selectAudio.finish();
                } catch (Exception e) {

                }
            }
        });
        return v;
    }

    /**
     * Caches a row's child views; it is stored as the row's tag.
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
