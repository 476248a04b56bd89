/*
 * Abstract cursor-backed RecyclerView adapter that also serves as the loader callbacks for its own
 * query. A subclass fills the query fields (URI, projection, selection, sort order and loader id)
 * in onSetupChildLoaderData. A start overload runs that setup, may override the loader id,
 * selection arguments or URI, and asks the fragment's LoaderManager for the loader. onCreateLoader
 * turns the fields into a CursorLoader, and onLoadFinished hands the result to the base adapter.
 * Each bind turns the row into a CastItem through the subclass before filling the shared
 * horizontal row layout. setFragment must be called before start, since loading, binding and
 * clicks all use the fragment.
 */
package com.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import com.app.common.util.Logger;
import com.app.fragments.BaseViewHolder;
import com.app.fragments.CursorRecyclerViewAdapter;
import com.app.ui.R;
import com.bumptech.glide.Glide;

import java.io.File;

abstract public class BaseAdapter extends CursorRecyclerViewAdapter<BaseViewHolder> implements LoaderManager.LoaderCallbacks<Cursor> {

    public static String TAG = "BaseAdapter";

    /**
     * The only holder type this adapter creates, which is what lets onUpdateHorizontalView cast
     * every holder to it.
     */
    private static class GalleryHorizontalViewHolder extends BaseViewHolder {
        public RelativeLayout container;
        public ImageButton menu;
        public TextView title;
        public TextView info;
        public TextView labelItems;
        public ImageView imageView;
        public ImageView playIcon;

        public GalleryHorizontalViewHolder(View view) {
            super(view);

            container = (RelativeLayout) itemView.findViewById(R.id.container);
            menu = (ImageButton) itemView.findViewById(R.id.menu);
            title = (TextView) itemView.findViewById(R.id.title);
            info = (TextView) itemView.findViewById(R.id.info);
            labelItems = (TextView) itemView.findViewById(R.id.infoMessage);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            playIcon = (ImageView) itemView.findViewById(R.id.playIcon);
        }
    }
    protected Fragment fragment;
    protected Uri mChildUri;
    protected String[] mChildProjection;
    protected String mChildSelection;
    protected String[] mHorizontalSelectionArguments;
    protected String mChildSortOrder;
    /**
     * Also the key passed to initLoader; adapters sharing one fragment need different ids to get
     * separate loaders.
     */
    protected int loaderId;



    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public BaseAdapter(Context context, Cursor cursor) {
        super(context, cursor);

        mChildUri = null;
        mChildProjection = null;
        mChildSelection = null;
        mChildSortOrder = null;
    }

    /**
     * Uses the loaderId the subclass setup assigned and clears any selection arguments.
     */
    public void start(){
        //configure query
        onSetupChildLoaderData();

        mHorizontalSelectionArguments = null;

        //start loader
        init();
    }

    /**
     * Runs the subclass setup first so the given id and selection arguments replace whatever it
     * assigned; for example, if setup sets 100 and this call passes 7, the loader runs under 7.
     */
    public void start(int id, String[] childSelectionForDetails)
    {
        onSetupChildLoaderData();

        mHorizontalSelectionArguments = childSelectionForDetails;
        loaderId = id;

        init();
    }

    public void start(int id, int uriParam){
        //configure query
        onSetupChildLoaderData();

        // Called after the general setup so the subclass can adjust the URI for this parameter on
        // top of it.
        onSetupChildLoaderUriOnly(uriParam);

        mHorizontalSelectionArguments = null;

        //start loader
        loaderId = id;
        init();
    }

    private void init() {
        LoaderManager loaderManager = fragment.getLoaderManager();
        // If a loader with this id already exists, LoaderManager reuses it and does not call
        // onCreateLoader again, so query fields changed since then take effect only under a new
        // id.
        loaderManager.initLoader(loaderId, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // starting cursor loader for the configured child query
        CursorLoader loader = new CursorLoader (
                fragment.getActivity(),
                mChildUri,
                mChildProjection,
                mChildSelection,
                mHorizontalSelectionArguments,
                mChildSortOrder);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The count is only logged; the cursor must be non-null here, since getCount is called on
        // it before the swap.
        int count = cursor.getCount();
        Logger.i("count", "" + count);
        swapCursor(cursor);
        // Asks the RecyclerView to rebind every visible row from the new cursor.
        notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logger.i(TAG, "onLoaderReset");
        // The loader is about to release its cursor, so the adapter drops its reference to it.
        swapCursor(null);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // creating item view for item entity
        // Setup the view
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_recycler_horizontal_item, viewGroup, false);

        return new GalleryHorizontalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, Cursor cursor) {
        Logger.i(TAG, "onBindViewHolder()");

        CastItem castItem = buildChildCastItem(cursor);

        // When the subclass yields no item or the holder has no main view, the row is left as it
        // was, which after recycling means the previous item's content.
        if (castItem != null && viewHolder.mainView != null) {
            onUpdateHorizontalView(viewHolder, castItem);
        } else {
            Logger.e(TAG, "cast item or convert view is null.");
        }
    }

    /**
     * Same row filling as the list-based adapter, except that remote items load their URL string
     * directly and audio loads from its file URI with no cover model. Clicks take the activity
     * from the fragment when they happen.
     */
    private void onUpdateHorizontalView(BaseViewHolder viewHolder, CastItem item) {
        GalleryHorizontalViewHolder holder = (GalleryHorizontalViewHolder) viewHolder;


        holder.title.setText(item.getFileName());
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            holder.info.setText(item.getDescription());
        } else {
            holder.info.setText("");
        }

        holder.container.setTag(item);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem castItem = (CastItem) v.getTag();
                CastUtil.onLoadLabelAddRemoveActivity(fragment.getActivity(), v, castItem);
            }
        });

        holder.menu.setTag(item);
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem castItem = (CastItem) v.getTag();
                CastUtil.showPopup(fragment.getActivity(), fragment, v, castItem, false);
            }
        });

        // source 4: remote item, loaded from its URL
        if (item.getSource() == Constants.SOURCE_FACEBOOK) {
            String url = "";
            if (item.getType() == Constants.FILE_TYPE_VIDEO) {
                url = item.getPrimaryThumbnailImagePath();
            } else if (item.getType() == Constants.FILE_TYPE_IMAGE) {
                url = item.getFilePath();
            }

            Glide.with(fragment.getContext().getApplicationContext())
                 .load(url)
                 .placeholder(R.drawable.place_holder_thumbnail)
                 .into(holder.imageView);
        } else if (item.getType() == Constants.FILE_TYPE_VIDEO) {
            Glide.with(fragment.getContext().getApplicationContext())
                 .load(Uri.fromFile(new File(item.getFilePath())))
                 .placeholder(R.drawable.place_holder_thumbnail)
                 .into(holder.imageView);
        } else if (item.getType() == Constants.FILE_TYPE_AUDIO) {
            Glide.with(fragment.getContext().getApplicationContext())
                 .load(Uri.fromFile(new File(item.getFilePath())))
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

        holder.itemView.setTag(item);
    }

    /**
     * Must set at least mChildUri and the other query fields, and may set loaderId; every start
     * overload calls it first.
     */
    public abstract void onSetupChildLoaderData();

    public abstract void onSetupChildLoaderUriOnly(int uriParam);

    /**
     * Gets the cursor for the row being bound and returns the item to show, or null to skip
     * filling the row.
     */
    public abstract CastItem buildChildCastItem(Cursor cursor);
}
