/*
 * Feeds the base fragment's list from a content-provider query and binds each row to a CastItem.
 * Subclasses fill the protected query fields in onSetupLoaderData; onStartLoadingData then starts
 * the loader, onCreateLoader builds a CursorLoader from those fields, and onLoadFinished swaps the
 * cursor into one adapter created on first use. The adapter asks the subclass for row views and a
 * CastItem per row, then binds shared controls in onUpdateView before the subclass's
 * onItemUpdateView. A tap either shows the cast popup when CCManager reports a connection or opens
 * the item in another app, and binding the last row requests older data.
 */
package com.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.cast.CCManager;
import com.app.common.CastItem;
import com.app.common.SharedPreferencesController;
import com.app.common.util.CastUtil;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Message;
import com.app.common.util.Util;
import com.app.dialogs.AdDialog;
import com.app.glide.audio.AudioCover;
import com.app.ui.R;
import com.bumptech.glide.Glide;
import com.facebook.GraphResponse;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import java.io.File;

import org.json.JSONObject;

public abstract class VerticalCursorFragment extends VerticalBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id and query parameters for the CursorLoader, set by the subclass in
     * onSetupLoaderData and read only in onCreateLoader.
     */
    protected int mLoaderId = 1;
    protected Uri mUri = null;
    protected String[] mProjection = null;
    protected String mSelection = null;
    protected String[] mSelectionArguments = null;
    protected String mSortOrder = null;
    /**
     * Created on the first non-null load and kept for the fragment's life, so later loads only
     * swap its cursor.
     */
    private GalleryCursorAdapter galleryCursorAdapter = null;

    /**
     * Called from onResume when labels have changed; redraws the rows it has before loading again.
     */
    protected void refreshAdapterView() {
        if (galleryCursorAdapter != null) {
            galleryCursorAdapter.notifyDataSetChanged();
        }
        onStartLoadingData();
    }

    public abstract CastItem buildCastItem(Cursor cursor);

    public abstract void onSetupLoaderData();

    @Override
    public void onStartLoadingData() {

        onSetupLoaderData();

        // initLoader reuses a loader already registered under mLoaderId; in that case
        // onCreateLoader is not called again and any existing result is delivered to
        // onLoadFinished.
        getLoaderManager().initLoader(mLoaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new
                CursorLoader(getActivity(), mUri, mProjection, mSelection, mSelectionArguments, mSortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // A null cursor leaves the adapter and list as they were.
        if (cursor != null) {
            int totalCount = cursor.getCount();
            Logger.i("count", totalCount + "");
            if (galleryCursorAdapter == null) {
                galleryCursorAdapter = new GalleryCursorAdapter(getActivity().getApplicationContext(), null);
            }
            galleryCursorAdapter.swapCursor(cursor);
            RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
            // The list is found through mainView, so this relies on onCreateView having run.
            recyclerView.setAdapter(galleryCursorAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Detaches the cursor from the adapter when the loader's data is no longer available;
        // before the first load there is no adapter and nothing to do.
        if (galleryCursorAdapter != null) {
            galleryCursorAdapter.swapCursor(null);
        }
    }

    /**
     * Must return a CardView, since GalleryViewHolder casts each item view to one.
     */
    public abstract View onItemNewView();

    public abstract void onItemUpdateView(View convertView, CastItem castItem);

    /**
     * Binds the controls shared by every row layout and is called before onItemUpdateView. Each
     * clickable view carries the current CastItem in its tag and its listener reads it back from
     * there, so a recycled view acts on the item of its latest bind. Optional controls are bound
     * only when the row layout contains them.
     */
    public void onUpdateView(final View convertView, final CastItem castItem) {

        // Item types: 0 photo, 1 video, 2 audio
        ImageView playIcon = (ImageView) convertView.findViewById(R.id.playIcon);
        playIcon.setVisibility(View.GONE);
        if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
            playIcon.setVisibility(View.VISIBLE);
        }


        ImageButton menu = (ImageButton) convertView.findViewById(R.id.menu);
        // The menu button is disabled and invisible after every bind, though it still gets a
        // listener that opens the popup with its last argument true.
        menu.setEnabled(false);
        menu.setVisibility(View.INVISIBLE);
        menu.setTag(castItem);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem castItem = (CastItem) v.getTag();
                CastUtil.showPopup(getActivity(), VerticalCursorFragment.this, v, castItem, true);
            }
        });

        convertView.setTag(castItem);
        convertView.setEnabled(false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CastItem castItem = (CastItem) v.getTag();
                // A row tap shows the cast popup when CCManager reports a connection and otherwise
                // opens the item outside the app.
                if (CCManager.getInstance(getContext().getApplicationContext()).isConnected(getContext().getApplicationContext())) {

                    CastUtil.showPopup(getActivity(), VerticalCursorFragment.this, v, castItem, false);

                } else {
                    onPlayLocally(castItem);
                }


            }
        });

        Button favBtn = (Button) convertView.findViewById(R.id.favBtn);
        if (favBtn != null) {

            favBtn.setEnabled(false);
            favBtn.setVisibility(View.INVISIBLE);

            // The button label shows the action a tap will take: UnFavourite for a favourite,
            // Favourite otherwise.
            if (castItem.isFavorite()) {
                favBtn.setText("UnFavourite");
            } else {
                favBtn.setText("Favourite");
            }


            favBtn.setTag(castItem);
            favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CastItem castItem = (CastItem) v.getTag();
                    Button btn = (Button) v;

                    // The label is flipped from the state read before the update, so a favourite
                    // item becomes labelled Favourite; CastUtil.onUpdateFav is then called with
                    // the same item.
                    if (castItem.isFavorite()) {
                        btn.setText("Favourite");
                        onUnFavEvent(castItem, 1);
                    } else {
                        btn.setText("UnFavourite");
                        onFavEvent(castItem, 1);
                    }

                    CastUtil.onUpdateFav(getActivity(), v, castItem);
                }
            });
        }

        Button labelBtn = (Button) convertView.findViewById(R.id.labelBtn);
        if (labelBtn != null) {

            labelBtn.setEnabled(false);
            labelBtn.setVisibility(View.INVISIBLE);
            labelBtn.setTag(castItem);
            labelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CastItem castItem = (CastItem) v.getTag();

                    onSetLabelEvent(castItem, 1);

                    // The label editor is opened with the row's root view, while labelContainer
                    // below passes its parent instead.
                    CastUtil.onLoadLabelAddRemoveActivity(getActivity(), v.getRootView(), castItem);


                }
            });
        }
        Button playBtn = (Button) convertView.findViewById(R.id.playBtn);
        if (playBtn != null) {
            playBtn.setText("Play");
            // Images read View and all other types read Play.
            if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                playBtn.setText("View");
            }

            playBtn.setTag(castItem);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final CastItem castItem = (CastItem) v.getTag();

                    final AdDialog ad = new AdDialog(getActivity());
                    // The ad dialog is shown first, and the cast-or-local choice runs only in its
                    // onClose callback.
                    ad.show(new AdDialog.AdCloseListener() {
                        @Override
                        public void onClose() {
                            if (CCManager.getInstance(getContext().getApplicationContext()).isConnected(getContext().getApplicationContext())) {

                                CastUtil.showPopup(getActivity(), VerticalCursorFragment.this, v, castItem, false);

                            } else {
                                onPlayLocally(castItem);
                            }
                        }
                    });
                }
            });

        }

        // Layouts that have favoriteImageView must also have favoriteContainer and labelContainer,
        // which are used without a null check.
        final ImageView favoriteImageView = (ImageView) convertView.findViewById(R.id.favoriteImageView);
        if (favoriteImageView != null) {
            // A filled star marks a favourite and an outlined star the rest.
            if (castItem.isFavorite()) {
                favoriteImageView.setImageResource(R.drawable.ic_action_toggle_star);
            } else {
                favoriteImageView.setImageResource(R.drawable.ic_action_toggle_star_outline);
            }

            LinearLayout favoriteContainer = (LinearLayout) convertView.findViewById(R.id.favoriteContainer);
            favoriteContainer.setTag(castItem);
            favoriteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CastItem castItem = (CastItem) v.getTag();
                    CastUtil.onUpdateFav(getActivity(), v, castItem);
                }
            });

            LinearLayout labelContainer = (LinearLayout) convertView.findViewById(R.id.labelContainer);
            labelContainer.setTag(castItem);
            labelContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CastItem castItem = (CastItem) v.getTag();
                    CastUtil.onLoadLabelAddRemoveActivity(getActivity(), (View) v.getParent(), castItem);
                }
            });

        }


        final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

        // Source 4 items are loaded from remote URLs, all others from local files
        if (castItem.getSource() == Constants.SOURCE_FACEBOOK) {
            String url = "";
            // For remote items a video shows its primary thumbnail URL and an image its file path,
            // parsed as a URL.
            if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
                url = castItem.getPrimaryThumbnailImagePath();
            } else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                url = castItem.getFilePath();
            }
            Glide.with(getContext().getApplicationContext()).load(Uri.parse(url))
                    .placeholder(R.drawable.place_holder_thumbnail)
                    .into(imageView);

        }

        if (castItem.getSource() != Constants.SOURCE_FACEBOOK) {
            // Local videos and images are loaded from a file URI built from their path.
            if (castItem.getType() == Constants.FILE_TYPE_VIDEO)
                Glide.with(getContext().getApplicationContext()).load(Uri.fromFile(new File(castItem.getFilePath())))
                        .placeholder(R.drawable.place_holder_thumbnail)
                        .into(imageView);
            else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
                // Audio goes through an AudioCover model, whose signature is passed to Glide so it
                // becomes part of the cache key for that image.
                AudioCover model = new AudioCover(castItem.getFilePath());
                Glide.with(getContext().getApplicationContext()).load(model)
                        .signature(model.signature)
                        .placeholder(R.drawable.place_holder_thumbnail)
                        .into(imageView);
            } else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                Glide.with(getContext().getApplicationContext()).load(Uri.fromFile(new File(castItem.getFilePath())))
                        .placeholder(R.drawable.place_holder_thumbnail)
                        .into(imageView);
            }
        }
    }

    /**
     * Opens the item in another app with ACTION_VIEW, and does nothing when either CCManager or
     * the CastContext's current session reports a connection.
     */
    private void onPlayLocally(CastItem castItem) {
        if (!CCManager.getInstance(getContext().getApplicationContext()).isConnected(getContext().getApplicationContext())) {

            CastContext mCastContext = CastContext.getSharedInstance(getContext());
            CastSession castSession = mCastContext.getSessionManager().getCurrentCastSession();

            if (castSession == null || !castSession.isConnected()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri uri = null;

                // Remote items use a URL: the primary thumbnail path for an image, the file path
                // for a video. Local items use a file URI from the file path.
                if (castItem.getSource() == Constants.SOURCE_FACEBOOK) {
                    String url = "";
                    if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                        url = castItem.getPrimaryThumbnailImagePath();
                    } else if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
                        url = castItem.getFilePath();
                    }

                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    uri = builder.build();
                } else {

                    File videoFile = new File(castItem.getFilePath());
                    uri = Uri.fromFile(videoFile);
                }

                if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                    intent.setDataAndType(uri, "image/*");
                } else if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
                    intent.setDataAndType(uri, "video/*");
                } else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
                    intent.setDataAndType(uri, "audio/*");
                }

                // Util.isCallable is checked before startActivity, and when it fails a long toast
                // with the URI is shown instead.
                if (Util.isCallable(getActivity().getApplicationContext(), intent)) {
                    startActivity(intent);
                } else {
                    Message.showLongToast(getActivity(), "No appropriate application found to load '" + uri.toString() + "'");
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored value of "1" under userHasChangeLabels, default "0", triggers a refresh on
        // every resume; this method does not reset it.
        String hasLabelChanges = SharedPreferencesController.getInstance(getActivity()).getValueFromShPreferences("userHasChangeLabels", "0");
        if (hasLabelChanges.equals("1")) {
            refreshAdapterView();
        }
    }

    /**
     * Holds the row's root view cast to CardView; a row view of another type fails here with
     * ClassCastException.
     */
    private static class GalleryViewHolder extends RecyclerView.ViewHolder {

        public CardView mainView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            mainView = (CardView) itemView;
        }
    }

    private class GalleryCursorAdapter extends CursorRecyclerViewAdapter<GalleryViewHolder> {

        public GalleryCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored, so every row gets a view from onItemNewView.
            View itemView = onItemNewView();
            return new GalleryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GalleryViewHolder viewHolder, Cursor cursor) {

            // Binding the last row triggers loading of older data
            if (cursor.getCount() > 0 && cursor.getPosition() == (cursor.getCount() - 1)) {

                // For example with 20 rows, binding position 19 turns on the spinner when the
                // refresh layout exists and asks the subclass for older data; an empty cursor
                // never matches because of the count check.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(true);
                VerticalCursorFragment.this.onRefresh(Constants.FETCH_OLDEST_DATA, mSwipeRefreshLayout);
            }

            CastItem castItem = buildCastItem(cursor);

            // A null CastItem skips both bind steps and only logs, leaving the view with whatever
            // its previous bind set.
            if (castItem != null && viewHolder.mainView != null) {
                onUpdateView(viewHolder.mainView, castItem);
                onItemUpdateView(viewHolder.mainView, castItem);
            } else {
                Logger.e(TAG, "cast item or convert view is null.");
            }
        }
    }

    private void updateCastItem(CastItem castItem, GraphResponse response) {
        JSONObject data = response.getJSONObject();
        try {
            castItem.setPrimaryThumbnailImagePath(data.getString("full_picture"));
        } catch (Exception e) {
            Logger.e(TAG, "Picture", e);
        }

        if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
            try {
                castItem.setFilePath(data.getString("source"));
            } catch (Exception e) {
                Logger.e(TAG, "source", e);
            }
        } else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
            castItem.setFilePath(castItem.getPrimaryThumbnailImagePath());
        }
    }

}
