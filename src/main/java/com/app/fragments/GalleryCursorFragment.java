/*
 * Loads a list of parent rows with one cursor loader and shows each row as a title above its own
 * horizontal list, filled by a second cursor loader started for that parent's id. Subclasses
 * supply the query fields and build items from cursor rows. onSetupParentLoaderData sets the
 * parent query; onSetupChildLoaderData sets the child query, and onSetupChildLoaderUriOnly also
 * does when addParamInChildUri is set. Control runs from onStartLoadingData to the parent loader,
 * then onLoadFinished into ParentCursorAdapter, whose binds create per-parent ChildCursorAdapters
 * that load and draw items through onUpdateHorizontalView. The protected query fields are shared
 * state read when a loader is created, so they must be set before the matching initLoader or
 * restartLoader call.
 */
package com.app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.fragments.HorizontalBandFragment.HorizontalSpaceItemDecoration;
import com.app.common.util.CastUtil;
import com.app.common.util.Logger;
import com.app.common.util.ParentItem;
import com.app.common.util.Util;
import com.app.glide.audio.AudioCover;
import com.app.ui.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;

/**
 * Base class for gallery fragments that show parent rows, each with a horizontal list of child items loaded by cursor loaders
 */
public abstract class GalleryCursorFragment extends GalleryBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Starts as "external"; switchStorage flips it between "external" and "internal", and
     * getFilterType exposes it.
     */
    protected String filterType = "external";

    /**
     * Parent rows load under this loader id. Child loaders on the same LoaderManager use negative
     * ids made from the parent item ids (-1 - id), so none shares this loader.
     */
    protected int mParentLoaderId = 1;
    /**
     * Parent query fields, read only by onCreateLoader when the parent loader is created, so
     * onSetupParentLoaderData must fill them before the loader starts.
     */
    protected Uri mParentUri = null;
    protected String[] mParentProjection = null;
    protected String mParentSelection = null;
    protected String[] mParentSelectionArguments = null;
    protected String mParentSortOrder = null;


    /**
     * Child query fields shared by every child adapter. initLoader calls onCreateLoader at once
     * when no loader has that id, so each loader takes the values set just before its own start
     * call, and a later start does not change an existing loader.
     */
    protected Uri mChildUri = null;
    /**
     * Picks the start overload: true puts the parent id into the child uri through
     * onSetupChildLoaderUriOnly with no selection arguments; false passes the parent's where value
     * as the selection argument.
     */
    protected boolean addParamInChildUri = false;
    protected String[] mChildProjection = null;
    protected String mChildSelection = null;
    protected String mChildSortOrder = null;


    /**
     * Created on the first parent load and kept across reloads, so its map of child adapters
     * survives refreshes.
     */
    private ParentCursorAdapter parentCursorAdapter = null;

    /**
     * initLoader reuses an existing loader with mParentLoaderId, so calling this again does not
     * query again; refreshFragment and switchStorage use restartLoader for that.
     */
    @Override
    public void onStartLoadingData() {
        //Subclasses set up the parent query parameters
        onSetupParentLoaderData();

        getLoaderManager().initLoader(mParentLoaderId, null, this);
    }

    public abstract void onSetupParentLoaderData();
    public abstract void onSetupChildLoaderData();
    public abstract void onSetupChildLoaderUriOnly(int id);
    public abstract ParentItem buildParentCastItem(Cursor cursor);


    //-----------------------------------  Loader Callbacks  --------------------------------------------------
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Serves only the parent loader, ignoring id and bundle. Child loaders never reach here
        // because each ChildCursorAdapter passes itself as the callbacks.
        return new CursorLoader(getActivity(),
                mParentUri,
                mParentProjection,
                mParentSelection,
                mParentSelectionArguments,
                mParentSortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        int count = cursor.getCount();
        Logger.i("count", "" + count);

        // Built with no cursor; the swap below supplies the data, both on the first load and on
        // every reload.
        if (parentCursorAdapter == null) {
            parentCursorAdapter = new ParentCursorAdapter(getActivity().getApplicationContext(), null);

        }

        parentCursorAdapter.swapCursor(cursor);

        // The adapter is set on each load, so the list gets it on the first load as well.
        RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(parentCursorAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        if ( parentCursorAdapter != null )
            parentCursorAdapter.swapCursor( null );
    }

    /**
     * One row per parent cursor row, each row owning a horizontal list backed by a child adapter
     * from the map.
     */
    private class ParentCursorAdapter extends CursorRecyclerViewAdapter<GalleryViewHolder> {

        /**
         * Child adapters keyed by parent id. Entries are removed only when the storage is
         * switched, so until then a parent that leaves the data keeps its adapter and loader.
         */
        HashMap<Integer, ChildCursorAdapter> map = new HashMap<Integer, ChildCursorAdapter>();

        public ParentCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(getActivity(), R.layout.gallery_recycler_horizontal_view, null);
            return new GalleryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GalleryViewHolder viewHolder, Cursor cursor) {
            //Build a parent item object from cursor passed as param
            ParentItem parentItem = buildParentCastItem(cursor);
            viewHolder.title.setText( parentItem.getTitle() );

            //One child adapter (and loader) per parent id, created on first bind
            ChildCursorAdapter adapter = map.get( parentItem.getId() );
            // A row bound again, or bound after scrolling back, finds its adapter here and
            // reconnects to the loader already running instead of starting another.
            if ( adapter == null ) {
                adapter = new ChildCursorAdapter(getActivity().getApplicationContext(), null);

                map.put( parentItem.getId(), adapter);

                if (addParamInChildUri) {
                    // The parent id is used twice here: once for the loader id and once as the
                    // parameter that picks the child uri.
                    adapter.start( parentItem.getId(), parentItem.getId());
                } else {
                    // The parent's where value is the only selection argument, so the child
                    // selection set up by the subclass takes it as its single argument.
                    adapter.start(parentItem.getId(), new String[] { parentItem.getWhere() } );
                }
            }


            // The spacing decoration is added on a holder's first bind only, so a recycled holder
            // keeps the same spacing.
            if (viewHolder.recycler.getItemDecorationCount() == 0)
                viewHolder.recycler.addItemDecoration(new HorizontalSpaceItemDecoration(Util.dpToPx(getActivity().getApplicationContext(), 6)));
            // Holders are recycled across parents, so the horizontal list is pointed at this
            // parent's adapter on every bind.
            viewHolder.recycler.setAdapter( adapter );

        }
    }

    /**
     * The horizontal layout manager is set once when the holder is created, not on each bind.
     */
    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recycler;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler_view_horizontal_items);
            recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Acts as both the list adapter and the loader callbacks for one parent's items, so its loader
     * results go straight into its own cursor.
     */
    private class ChildCursorAdapter extends CursorRecyclerViewAdapter<BaseViewHolder>  implements LoaderManager.LoaderCallbacks<Cursor>{

        String[] mHorizontalSelectionArguments;
        /**
         * Holds the negative loader id, which switchStorage later uses to destroy this loader.
         */
        int id;

        public ChildCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        public void start(int id, String[] args) {
            onSetupChildLoaderData();
            mHorizontalSelectionArguments = args;

            // For example, parent id 0 gives loader id -1 and parent id 7 gives -8.
            this.id = -1 - id;

            LoaderManager loaderManager = getLoaderManager();
            // The loader id is made from the parent id, negative so it never equals the parent
            // loader's. With two different parents of equal id, the second initLoader would find
            // the first one's loader.
            loaderManager.initLoader(this.id, null, this);
        }

        public void start(int id, int parentItemKey) {
            //Subclasses set up the child query, with the uri depending on the given param
            onSetupChildLoaderData();
            // Runs after the general child setup, so the uri set here is the one onCreateLoader
            // reads.
            onSetupChildLoaderUriOnly(parentItemKey);
            // No selection arguments: the parent is carried by the uri instead.
            mHorizontalSelectionArguments = null;
            this.id = -1 - id;

            getLoaderManager().initLoader(this.id, null, this);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // Combines the shared child fields with this adapter's own selection arguments; id and
            // bundle are ignored.
            return new CursorLoader(getActivity(),
                    mChildUri,
                    mChildProjection,
                    mChildSelection,
                    mHorizontalSelectionArguments,
                    mChildSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            int count = cursor.getCount();
            Logger.i("count", "" + count);

            swapCursor(cursor);
            this.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            Logger.i(TAG, "onLoaderReset");
            // Releases the cursor the loader is closing, leaving the list empty.
            swapCursor( null );
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger.i(TAG, "onCreateViewHolder()");
            // Inflating against the parent with attachToRoot false keeps the parent's layout
            // params while letting the RecyclerView attach the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_recycler_horizontal_item, parent, false);
            return new GalleryHorizontalViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, Cursor cursor) {
            Logger.i(TAG, "onBindViewHolder()");

            //Build a castItem object from cursor passed as param
            CastItem castItem = buildChildCastItem(cursor);

            // When no item can be built the holder is left as it was, apart from the log line.
            if (castItem != null && viewHolder.mainView != null ) {
                //Update the item views with given castItem
                onUpdateHorizontalView(viewHolder, castItem);
            } else {
                Logger.e(TAG, "cast item or convert view is null.");
            }
        }
    }

    /**
     * Fills a recycled item view on every bind, so each view state is set both ways. Listeners
     * read the item from the view's tag, which is reset here, so a click always acts on the item
     * currently bound.
     */
    private void onUpdateHorizontalView(final BaseViewHolder viewHolder, CastItem castItem) {
        GalleryHorizontalViewHolder holder = (GalleryHorizontalViewHolder)viewHolder;
        holder.title.setText(castItem.getFileName());


        // A null or empty description clears the text, so a recycled view does not keep the
        // previous item's info.
        if (castItem.getDescription() != null && !castItem.getDescription().isEmpty()) {
            holder.info.setText(castItem.getDescription());
        } else {
            holder.info.setText("");
        }

        holder.container.setTag(castItem);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem castItem = (CastItem) v.getTag();
                CastUtil.onLoadLabelAddRemoveActivity(getActivity(), v, castItem);
            }
        });



        // Video and image thumbnails load from the file path as a file uri; audio loads its cover
        // through AudioCover. Other types start no load.
        if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
            Glide.with(getContext().getApplicationContext()).load(Uri.fromFile(new File(castItem.getFilePath())))
                    .placeholder(R.drawable.place_holder_thumbnail)
                    .into(holder.imageView);
        } else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
            AudioCover audioCover = new AudioCover(castItem.getFilePath());
            // Glide uses the signature as part of the cache key, so the cover is cached under the
            // AudioCover's signature.
            Glide.with(getContext().getApplicationContext()).load(audioCover)
                    .signature(audioCover.signature)
                    .placeholder(R.drawable.place_holder_thumbnail)
                    .into(holder.imageView);
        } else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
            Glide.with(getContext().getApplicationContext()).load(Uri.fromFile(new File(castItem.getFilePath())))
                    .placeholder(R.drawable.place_holder_thumbnail)
                    .into(holder.imageView);
        }

        // Shown only for audio and video; it is set on every bind because holders are reused
        // across types.
        if (castItem.getType() == Constants.FILE_TYPE_AUDIO || castItem.getType() == Constants.FILE_TYPE_VIDEO) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        holder.menu.setTag(castItem);
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem item = (CastItem) v.getTag();
                CastUtil.showPopup(getActivity(), GalleryCursorFragment.this, v, item, false);
            }
        });

        holder.imageView.setTag(R.id.key_object_thumbnail, castItem);
        holder.itemView.setTag(castItem);
}

    private static class GalleryHorizontalViewHolder extends BaseViewHolder {
        public RelativeLayout container;
        public TextView title;
        public TextView info;
        public ImageView imageView;
        public ImageView playIcon;
        public ImageButton menu;
        public TextView labelItems;

        public GalleryHorizontalViewHolder(final View itemView) {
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


    public abstract CastItem buildChildCastItem(Cursor cursor);





    /**
     * Reruns the parent query with the current fields without calling onSetupParentLoaderData;
     * child loaders already in the map are not restarted.
     */
    public void refreshFragment() {
        getLoaderManager().restartLoader(mParentLoaderId, null, this);
    }

    public String getFilterType() {
        return filterType;
    }

    /**
     * Any value other than "external" becomes "external", so for example "internal" becomes
     * "external".
     */
    public void switchStorage() {
        if (filterType.equals("external")) {
            filterType = "internal";
        } else {
            filterType = "external";
        }

        // The child adapters and loaders read the old storage, so they are dropped and the rows
        // bound after the reload start new ones. The parent query is set up again and restarted
        // so the new filter takes effect.
        if (parentCursorAdapter != null) {
            for (ChildCursorAdapter adapter : parentCursorAdapter.map.values()) {
                // Destroying by the stored negative id removes each child loader before the map is
                // cleared, so the next binds start fresh ones.
                getLoaderManager().destroyLoader(adapter.id);
            }
            parentCursorAdapter.map.clear();
        }
        onSetupParentLoaderData();
        getLoaderManager().restartLoader(mParentLoaderId, null, this);
    }


    /**
     * Rebinds the parent rows without querying again; each row gets its child adapter back from
     * the map.
     */
    protected void refreshAdapterView() {
        if (parentCursorAdapter != null) {
            parentCursorAdapter.notifyDataSetChanged();
        }
    }


}
