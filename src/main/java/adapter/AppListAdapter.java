/*
 * Shows a list of AppItem entries in a RecyclerView. Each cell is inflated from item_app and bound
 * by position: the name goes into the text, Glide loads the icon address into the image, and a
 * click handler opens the item's link with an ACTION_VIEW intent. The list given to the
 * constructor is kept as a field and read at bind time, so getItemCount and onBindViewHolder
 * always see the same contents.
 */
package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorlabex.audiovideomix.app.R;

import java.util.ArrayList;

import model.AppItem;

/**
 * Grid cells of promoted apps: icon and name; a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<AppItem> apps;

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener can capture it; the listener is set again on every
        // bind, so a recycled cell opens the link of the item it now shows.
        final AppItem item = apps.get(position);
        holder.name.setText(item.name);
        Glide.with(context).load(item.icon).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
                } catch (ActivityNotFoundException e) {
                    // Only ActivityNotFoundException is caught here, and the message is the same
                    // for every link.
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Both lookups run once per holder, so onBindViewHolder does not search the view tree
            // on each bind.
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            name = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
