/*
 * Adapts a list of VideoEntry objects to grid cells that show the entry label and its high
 * thumbnail loaded with Picasso. Cells are reused through a ViewHolder, and each newly inflated
 * cell is also remembered so label visibility can be switched on all of them at once.
 */
package com.welnevia.mathsvideos.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnevia.mathsvideos.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    Context context;
    private List<VideoEntry> entries;
    private final LayoutInflater inflater;
    /**
     * Every cell inflated by getView, kept so setLabelVisibility can reach cells already on
     * screen.
     */
    private final List<View> entryViews;
    VideoAdapter adapter;
    private boolean labelsVisible;

    public VideoAdapter(Context context, List<VideoEntry> entries) {
        this.entries = entries;
        adapter = this;
        this.context = context;
        this.entryViews = new ArrayList<View>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        labelsVisible = true;
    }

    public void updateList(List<VideoEntry> l){
        // Only swaps the list reference; the caller must then call notifyDataSetChanged, as
        // PlaylistFragment does.
        entries = l;
    }

    public void setLabelVisibility(boolean visible) {
        // Stored so cells bound later in getView get the same visibility.
        labelsVisible = visible;
        for (View view : entryViews) {
            view.findViewById(R.id.text).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public VideoEntry getItem(int pos) {
        return entries.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0L;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup container) {
        final ViewHolder holder;
        final VideoEntry entry = entries.get(pos);

        // A null convertView means a new cell, which is inflated, given a holder and recorded in
        // entryViews; otherwise the holder comes from the recycled cell's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_item_playlist, container, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
            entryViews.add(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(entry.libelle);
        holder.text.setVisibility(labelsVisible ? View.VISIBLE : View.GONE);
        // Index 2 is the high thumbnail URL; Picasso shows the placeholder until it loads and, for
        // a recycled cell, replaces the request made for the earlier entry.
        Picasso.with(context)
            .load(entry.img_path[2])
            .placeholder(R.drawable.placeholder)
            .tag(context)
            .into(holder.image);

        return convertView;
    }

    static class ViewHolder {
        TextView text;
        ImageView image;
    }
}
