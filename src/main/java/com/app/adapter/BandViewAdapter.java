/*
 * Shows cast items as horizontal rows in a RecyclerView, from a list handed in through setItems
 * rather than a cursor. Each bind fills the title and description and attaches click handlers that
 * read the item back from the view tag. It also picks a thumbnail loader by source and type, and
 * shows a play icon only for audio and video. Clicks on the row open the label screen and clicks
 * on the menu button open a popup, both through CastUtil.
 */
package com.app.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.common.util.CastUtil;
import com.app.common.util.Constants;
import com.app.glide.audio.AudioCover;
import com.app.ui.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class BandViewAdapter extends RecyclerView.Adapter<BandViewAdapter.ViewHolder> {

    Activity activity;
    /**
     * Null until setItems is called; getItemCount then reports 0, so no row is bound.
     */
    List<CastItem> items = null;
    Fragment fragment;

    public BandViewAdapter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView, so the caller must trigger
     * a refresh for the new list to show.
     */
    public void setItems(List<CastItem> items) {
        this.items = items;
    }

    @Override
    public BandViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_horizontal_item_row, parent,false);
        return new BandViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BandViewAdapter.ViewHolder holder, int position) {
        CastItem item = items.get(position);

        holder.title.setText(item.getFileName());
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            holder.info.setText(item.getDescription());
        } else {
            // Cleared explicitly because holders are recycled; without it a row would keep the
            // previous item's description.
            holder.info.setText("");
        }

        // The item rides on the view's tag, so the listener reads the item shown at click time
        // instead of capturing a position that recycling could change.
        holder.container.setTag(item);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem castItem = (CastItem) v.getTag();
                CastUtil.onLoadLabelAddRemoveActivity(activity, v, castItem);
            }
        });

        holder.menu.setTag(item);
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem castItem = (CastItem) v.getTag();
                CastUtil.showPopup(activity,fragment, v, castItem, false);
            }
        });

        // source 4: remote item, loaded from its URL
        if (item.getSource() == Constants.SOURCE_FACEBOOK) {
            String url = "";
            // For remote items a video shows its thumbnail URL and an image its own URL; any other
            // type leaves the URL empty.
            if (item.getType() == Constants.FILE_TYPE_VIDEO) {
                url = item.getPrimaryThumbnailImagePath();
            } else if (item.getType() == Constants.FILE_TYPE_IMAGE) {
                url = item.getFilePath();
            }

            // Glide gets the application context, so the load is not tied to the fragment's
            // lifecycle, but the fragment must be attached for getContext to return non-null.
            Glide.with(fragment.getContext().getApplicationContext())
                 .load(Uri.parse(url))
                 .placeholder(R.drawable.place_holder_thumbnail)
                 .into(holder.imageView);
        } else if (item.getType() == Constants.FILE_TYPE_VIDEO) {
            Glide.with(fragment.getContext().getApplicationContext())
                 .load(Uri.fromFile(new File(item.getFilePath())))
                 .placeholder(R.drawable.place_holder_thumbnail)
                 .into(holder.imageView);
        } else if (item.getType() == Constants.FILE_TYPE_AUDIO) {
            // Audio goes through an AudioCover model, and its signature is added to Glide's cache
            // key for this load.
            AudioCover model = new AudioCover(item.getFilePath());
            Glide.with(fragment.getContext().getApplicationContext())
                 .load(model)
                 .signature(model.signature)
                 .placeholder(R.drawable.place_holder_thumbnail)
                 .into(holder.imageView);
        } else if (item.getType() == Constants.FILE_TYPE_IMAGE) {
            Glide.with(fragment.getContext().getApplicationContext())
                 .load(Uri.fromFile(new File(item.getFilePath())))
                 .placeholder(R.drawable.place_holder_thumbnail)
                 .into(holder.imageView);
        }

        if (item.getType() != Constants.FILE_TYPE_AUDIO && item.getType() != Constants.FILE_TYPE_VIDEO) {
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        // Tagging the whole row as well lets code that has only the item view recover the item.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageButton menu;
        TextView title;
        TextView info;
        TextView labelItems;
        ImageView imageView;
        ImageView playIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            menu = (ImageButton) itemView.findViewById(R.id.menu);
            title = (TextView) itemView.findViewById(R.id.title);
            info = (TextView) itemView.findViewById(R.id.info);
            labelItems = (TextView) itemView.findViewById(R.id.infoMessage);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            playIcon = (ImageView) itemView.findViewById(R.id.playIcon);
        }
    }
}
