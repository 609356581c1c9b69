/*
 * Backs a grid of VideoItem entries with the BaseAdapter API. getCount and getItem read the list
 * passed to the constructor, and getView fills a cell from item_video with the item's title and a
 * Glide load of its file path into the thumbnail view. Item ids are the positions themselves.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorlabex.audiovideomix.app.R;

import java.util.ArrayList;

import model.VideoItem;

/**
 * Grid cells of videos: a thumbnail made from the file and the title.
 */
public class VideoGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<VideoItem> videos;

    public VideoGridAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is reused as it is, and only a null one is inflated; both the title and
        // the thumbnail are set below on every call, so nothing from the previous item stays.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        VideoItem item = videos.get(position);
        ((TextView) view.findViewById(R.id.video_title)).setText(item.title);
        Glide.with(context).load(item.path).into((ImageView) view.findViewById(R.id.video_thumb));
        return view;
    }
}
