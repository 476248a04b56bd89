/*
 * Loads videos, images or music from MediaStore with a CursorLoader and shows each row as a card
 * in the RecyclerView that BaseFragment sets up. mFragmentType picks the query and filterType
 * picks external or internal storage; switchStorage and refreshFragment restart the loader with
 * the current values. Rows pass through the inner GalleryCursorAdapter. Subclasses turn a cursor
 * row into a CastItem and supply the item view, onUpdateView wires the shared buttons, thumbnails
 * and analytics events, and then the subclass adds its own binding. Play opens a cast popup when a
 * cast device is connected and otherwise hands the file to an outside viewer.
 */
package com.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cast.CCManager;
import com.app.common.CastItem;
import com.app.common.SharedPreferencesController;
import com.app.common.util.CastUtil;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Message;
import com.app.common.util.Util;
import com.app.glide.audio.AudioCover;
import com.app.ui.R;
import com.bumptech.glide.Glide;

import java.io.File;

public abstract class CursorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * 0 means images, 1 videos and 2 audio. 3 or any other value leaves the uri and all query
     * fields null. The value is saved across recreation under the key fragmentType.
     */
    protected int mFragmentType = 1;
    /**
     * The same id is used by initLoader and restartLoader, so both act on one loader.
     */
    protected int mLoaderId = 1;
    /**
     * Holds either "external" or "internal"; unlike mFragmentType it is not written to the
     * saved-state bundle.
     */
    protected String filterType = "external";
    private GalleryCursorAdapter galleryCursorAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before onActivityCreated can start the loader, since onCreateLoader reads
            // it.
            mFragmentType = savedInstanceState.getInt("fragmentType");
        }
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("fragmentType", mFragmentType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartLoadingData() {
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with this id instead of querying again;
        // switchStorage and refreshFragment use restartLoader to force a new query.
        loaderManager.initLoader(mLoaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri = null;
        String[] projection = null;
        String whereClause = null;
        String sortOrder = null;

        // For type 3 the uri, projection, selection and sort order all stay null.
        if (mFragmentType != 3) {

            if (mFragmentType == 1) {
                projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DESCRIPTION, MediaStore.Video.Media.DATE_ADDED};
                // Newest first: rows are sorted by DATE_ADDED, descending.
                sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                if (filterType.equals("internal")) {
                    uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                }

            } else if (mFragmentType == 0) {
                projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED};
                sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (filterType.equals("internal")) {
                    uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                }

            } else if (mFragmentType == 2) {
                projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.IS_MUSIC, MediaStore.Video.Media.DATE_ADDED};
                sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
                // Limits the rows to audio files the media store flags as music.
                whereClause = MediaStore.Audio.Media.IS_MUSIC + "=1";
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                if (filterType.equals("internal")) {
                    uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                }

            }
        }

        // The id and bundle are not read; only the fields decide the query. No selection arguments
        // are passed because the where clause has no placeholders.
        return new CursorLoader(getActivity(), uri, projection, whereClause, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        int totalCount = cursor.getCount();
        Logger.i("count", totalCount + "");


        // The empty-state message is set here and then again, to the same result, through
        // onEndDataLoading.
        TextView infoMessage = (TextView) mainView.findViewById(R.id.infoMessage);
        if (totalCount == 0) {
            infoMessage.setVisibility(View.VISIBLE);
        } else {
            infoMessage.setVisibility(View.GONE);
        }

        // The adapter is created once, with the application context, and reused; later loads only
        // swap in the new cursor.
        if (galleryCursorAdapter == null) {
            galleryCursorAdapter = new GalleryCursorAdapter(getActivity().getApplicationContext(), null);
        }

        // The loader keeps ownership of this cursor; onLoaderReset swaps null in when the loader
        // resets.
        galleryCursorAdapter.swapCursor(cursor);
        RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        // setAdapter runs on every load, so a RecyclerView rebuilt after recreation also receives
        // the adapter.
        recyclerView.setAdapter(galleryCursorAdapter);

        if (cursor.getCount() > 0) {
            onEndDataLoading(true);
        } else {
            onEndDataLoading(false);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Called when the loader's data is released; the adapter is given null in place of the old
        // cursor.
        if (galleryCursorAdapter != null) {
            galleryCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is stored as a string in which "1" means labels changed; any other value,
        // including the default "0", skips the refresh.
        String hasLabelChanges = SharedPreferencesController.getInstance(getActivity()).getValueFromShPreferences("userHasChangeLabels", "0");
        if (hasLabelChanges.equals("1")) {
            refreshAdapterView();
        }
    }

    protected void refreshAdapterView() {
        if (galleryCursorAdapter != null) {
            // Rebinds the rows from the current cursor without querying MediaStore again.
            galleryCursorAdapter.notifyDataSetChanged();
        }
    }


    public String getFilterType() {
        return filterType;
    }

    /**
     * Any value other than "external" becomes "external"; the query then runs again against the
     * other storage.
     */
    public void switchStorage() {
        if (filterType.equals("external")) {
            filterType = "internal";
        } else {
            filterType = "external";
        }

        getLoaderManager().restartLoader(mLoaderId, null, this);
    }

    public void refreshFragment() {
        // Queries again with the current type and storage, for example after the files have
        // changed.
        getLoaderManager().restartLoader(mLoaderId, null, this);
    }

    /**
     * Binds the parts shared by every item layout. Buttons and the favourite star are null-checked
     * because some layouts lack them, while playIcon, menu, actionContainer and imageView must
     * exist.
     */
    public void onUpdateView(View convertView, CastItem castItem) {
        ImageView playIcon = (ImageView) convertView.findViewById(R.id.playIcon);
        // Hidden first so a recycled view does not keep the previous item's play icon.
        playIcon.setVisibility(View.GONE);

        if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
            playIcon.setVisibility(View.VISIBLE);
        }

        ImageButton menu = (ImageButton) convertView.findViewById(R.id.menu);
        // Each clickable view carries its CastItem as a tag, and the listener reads the tag at
        // click time to find the item.
        menu.setTag(castItem);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem castItem = (CastItem) v.getTag();
                CastUtil.showPopup(getActivity(), CursorFragment.this, v, castItem, true);
            }
        });

        convertView.setTag(castItem);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastItem castItem = (CastItem) v.getTag();
                // Tapping the whole item opens the label editor, like the label button but without
                // logging an event.
                CastUtil.onLoadLabelAddRemoveActivity(getActivity(), v, castItem);
            }
        });

        boolean isListView = SharedPreferencesController.getInstance(getContext()).getBoolean(Constants.IS_LIST_VIEW, true);
        LinearLayout actionContainer = (LinearLayout) convertView.findViewById(R.id.actionContainer);

        // Grid cells hide the action buttons and list rows show them; the preference defaults to
        // list.
        if (!isListView) {
            actionContainer.setVisibility(View.GONE);
        } else {
            actionContainer.setVisibility(View.VISIBLE);

            Button favBtn = (Button) convertView.findViewById(R.id.favBtn);
            if (favBtn != null) {
                // The text names the action the button will take: an item that is already a
                // favourite shows UnFavourite.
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
                        // The text and the event follow the state before the toggle: a favourite
                        // item shows Favourite again and logs UnFavourite, then
                        // CastUtil.onUpdateFav is called with the item.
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
                labelBtn.setTag(castItem);
                labelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CastItem castItem = (CastItem) v.getTag();
                        onSetLabelEvent(castItem, 1);
                        CastUtil.onLoadLabelAddRemoveActivity(getActivity(), v.getRootView(), castItem);
                    }
                });
            }

            Button playBtn = (Button) convertView.findViewById(R.id.playBtn);

            if (playBtn != null) {
                // Reset to Play on every bind, because a recycled button may still read View from
                // an image item.
                playBtn.setText("Play");

                if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                    playBtn.setText("View");
                }


                playBtn.setTag(castItem);
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CastItem castItem = (CastItem) v.getTag();
                        // When a cast device is connected the popup opens, with false as the last
                        // argument where the menu button passes true. Otherwise a Play event is
                        // logged and the file opens locally, so connected plays log no event here.
                        if (CCManager.getInstance(getContext().getApplicationContext()).isConnected(getContext().getApplicationContext())) {
                            CastUtil.showPopup(getActivity(), CursorFragment.this, v, castItem, false);
                        } else {
                            onPlayEvent(castItem,1);
                            onPlayLocally(castItem);
                        }

                    }
                });
            }
        }

        // The star and the label container appear only in some item layouts; the star's presence
        // decides whether both containers are wired.
        ImageView favoriteImageView = (ImageView) convertView.findViewById(R.id.favoriteImageView);
        if (favoriteImageView != null) {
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
                    // The label editor gets the container's parent rather than the container
                    // itself.
                    CastUtil.onLoadLabelAddRemoveActivity(getActivity(), (View) v.getParent(), castItem);
                }
            });
        }


        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

        // Videos and images load from a file URI. Audio goes through an AudioCover model whose
        // signature becomes part of Glide's cache key.
        if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
            Glide.with(getContext().getApplicationContext()).load(Uri.fromFile(new File(castItem.getFilePath()))).placeholder(R.drawable.place_holder_thumbnail).into(imageView);
        } else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
            AudioCover model = new AudioCover(castItem.getFilePath());
            Glide.with(getContext().getApplicationContext()).load(model).signature(model.signature).placeholder(R.drawable.place_holder_thumbnail).into(imageView);
        } else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
            Glide.with(getContext().getApplicationContext()).load(Uri.fromFile(new File(castItem.getFilePath()))).placeholder(R.drawable.place_holder_thumbnail).into(imageView);
        }


    }

    private void onCast(View menu, CastItem castItem) {
        File file = new File(castItem.getFilePath());
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimetype == null) {
            mimetype = extension;
        }

        mimetype.toLowerCase();

        CastUtil.showPopup(getActivity(), CursorFragment.this, menu, castItem, true);

    }

    /**
     * Checks the connection again before opening anything, so nothing starts locally while a cast
     * device is connected.
     */
    private void onPlayLocally(CastItem castItem) {
        boolean isConnected = CCManager.getInstance(getContext().getApplicationContext()).isConnected(getContext().getApplicationContext());

        if (!isConnected) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;

            // Items from this source use a parsed URL: images use their primary thumbnail path and
            // videos their file path. All other items use a file URI built from the file path.
            if (castItem.getSource() == Constants.SOURCE_FACEBOOK) {
                String url = "";

                if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                    url = castItem.getPrimaryThumbnailImagePath();
                } else if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
                    url = castItem.getFilePath();
                }
                Uri.Builder builder = Uri.parse(url)
                        .buildUpon();
                uri = builder.build();
            } else {
                File file = new File(castItem.getFilePath());
                uri = Uri.fromFile(file);
            }


            // A wildcard type lets any app that handles that kind of media receive the intent;
            // other item types get only the data URI.
            if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                intent.setDataAndType(uri, "image/*");

            } else if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
                intent.setDataAndType(uri, "video/*");
            } else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
                intent.setDataAndType(uri, "audio/*");
            }


            // Util.isCallable decides between starting the viewer and showing a long toast that
            // names the URI.
            if (Util.isCallable(getActivity().getApplicationContext(), intent)) {
                startActivity(intent);
            } else {
                Message.showLongToast(getActivity(), "No appropriate application found to load '" + uri.toString() + "'");
            }
        }
    }

    /**
     * Turns the cursor's current row into a CastItem; returning null makes the adapter skip
     * binding that row.
     */
    public abstract CastItem buildCastItem(Cursor cursor);

    /**
     * The returned view must be a CardView, because GalleryViewHolder casts to that type.
     */
    public abstract View onItemNewView();

    /**
     * Runs after onUpdateView for the same item, so subclass binding can override the shared
     * setup.
     */
    public abstract void onItemUpdateView(View itemView, CastItem castItem);

    /**
     * Static, so a view holder keeps no reference to the fragment.
     */
    private static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public CardView mainView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            mainView = (CardView) itemView;
        }

    }

    /**
     * Non-static so it can call the fragment's abstract factory and binding methods.
     */
    private class GalleryCursorAdapter extends CursorRecyclerViewAdapter<GalleryViewHolder> {

        public GalleryCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = onItemNewView();
            return new GalleryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GalleryViewHolder viewHolder, Cursor cursor) {
            CastItem castItem = buildCastItem(cursor);
            // A null item or root view is logged and the row is left unbound.
            if (castItem == null || viewHolder.mainView == null) {
                Logger.e(CursorFragment.this.TAG, "cast item or convert view is null.");
                return;
            }
            onUpdateView(viewHolder.mainView, castItem);
            onItemUpdateView(viewHolder.mainView, castItem);
        }
    }


}
