/*
 * Shows a vertical list of bands, where each band is either a header row or a horizontal row of
 * items: a collection, a Facebook feed, gallery images or gallery videos. The rows come from the
 * shared list field, which subclasses fill in fetchAndRefreshFragment. LabelsAdaper turns each
 * BandObject's type ordinal into a view type, and each non-header row holds its own horizontal
 * RecyclerView with an adapter chosen for that type. A sync broadcast that arrives while the
 * fragment is visible refreshes it at once; otherwise a marker is stored under SYNC_KEY and
 * consumed in onResume. Buttons on each row open, cast, rename or delete a collection through
 * dialogs that write to DBHelper and then fire sync broadcasts, and Facebook login results reach
 * callbackManager through onActivityResult.
 */
package com.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.adapter.BandViewAdapter;
import com.app.adapter.FacebookAdapter;
import com.app.adapter.GalleryImageAdapter;
import com.app.adapter.GalleryVideoAdapter;
import com.app.cast.CCManager;
import com.app.common.AlertManager;
import com.app.common.BoardingManager;
import com.app.common.CastItem;
import com.app.common.DBLabel;
import com.app.common.SharedPreferencesController;
import com.app.common.util.CastUtil;
import com.app.common.util.Constants;
import com.app.common.util.FBUtils;
import com.app.common.util.Logger;
import com.app.common.util.Message;
import com.app.common.util.Util;
import com.app.database.DBHelper;
import com.app.dialogs.AdDialog;
import com.app.model.BandObject;
import com.app.service.datasync.SyncUtils;
import com.app.ui.HomeActivity;
import com.app.ui.LabelItemsAddRemoveActivity;
import com.app.ui.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.googleanalytics.CastAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses provide fetchAndRefreshFragment, which is the single refresh hook: it runs on view
 * creation, on pending or live sync, after Facebook login and after a collection is deleted.
 */
public abstract class HorizontalBandFragment extends Fragment {
    protected static String TAG = "HorizontalBandFragment";
    /**
     * Created in onCreate; the FacebookCallback registered in showLoginView only fires if
     * onActivityResult forwards login results to it.
     */
    CallbackManager callbackManager;
    /**
     * Sole data source for LabelsAdaper, which reads it directly by position, so any change must
     * be followed by refreshView or another adapter notification.
     */
    protected ArrayList<BandObject> list = new ArrayList<>();
    /**
     * Recomputed in onActivityCreated: false when hosted by HomeActivity, which makes bindView
     * hide the edit and delete icons on every band row.
     */
    protected boolean showLabelHeaderActions = true;
    protected TextView noItemsMessage;
    protected LabelsAdaper adaper;
    /**
     * True from onResume until onStop; updateReceiver uses it to choose between refreshing now and
     * deferring the refresh to the next onResume.
     */
    protected boolean isScreenOn = false;
    /**
     * Key under which SyncUtils sets, tests and clears the deferred-refresh marker shared by
     * updateReceiver and onResume.
     */
    protected String SYNC_KEY = "sync_key";

    /**
     * Called from onCreateView, from onResume when a deferred sync is pending, from
     * updateReceiver, after a successful Facebook login and after a collection is deleted.
     */
    public abstract void fetchAndRefreshFragment();

    /**
     * Registers updateReceiver with the application-context LocalBroadcastManager here, and
     * unregisters it in onDestroy, so it keeps listening across view recreation and while the
     * fragment is stopped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(updateReceiver, new IntentFilter(Constants.SYNC_BROADCAST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container's layout params are not
        // applied to the root view.
        View view = inflater.inflate(R.layout.labels_fragment, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.labels_recyclerview);
        noItemsMessage = (TextView) view.findViewById(R.id.no_item_message);

        // Only header rows get top spacing from this decoration; at 30dp the first header gets a
        // quarter of it and later headers get all of it.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Util.dpToPx(getActivity().getApplicationContext(), 30)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CastAnalytics.getInstance().registerPage("CollectionsScreen");
        adaper = new LabelsAdaper();
        recyclerView.setAdapter(adaper);
        // Data is loaded right away from local state; a background sync is requested only when
        // FBUtils reports a logged-in user.
        fetchAndRefreshFragment();
        if (FBUtils.isUserLogin()) {
            SyncUtils.triggerRefresh(getContext().getApplicationContext());
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset before the host check, so a fragment moved to a non-home activity shows the edit
        // and delete actions again.
        showLabelHeaderActions = true;
        Activity activity = getActivity();
        if (activity instanceof HomeActivity) {
            showLabelHeaderActions = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login flow started in showLoginView would never
        // call onSuccess, onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If a sync broadcast arrived while the fragment was stopped, the marker is cleared first and
     * then the data is reloaded, so the refresh happens only once per pending sync.
     */
    public void onResume() {
        super.onResume();
        isScreenOn = true;
        if (SyncUtils.isSyncAvailable(getContext().getApplicationContext(), SYNC_KEY)) {
            SyncUtils.unSync(getContext().getApplicationContext(), SYNC_KEY);
            fetchAndRefreshFragment();
        }
    }

    /**
     * The flag is cleared only in onStop, so a broadcast received after onPause but before onStop
     * still refreshes immediately.
     */
    public void onStop() {
        super.onStop();
        isScreenOn = false;
    }

    /**
     * Only re-binds the existing list; it does nothing before onCreateView has created the
     * adapter.
     */
    public void refreshView() {
        if (adaper != null) {
            adaper.notifyDataSetChanged();
        }
    }

    /**
     * Registers the login callback on the shared LoginManager, shows the Facebook login container
     * and button, runs the intro alert and wires the button to start login. onCancel and onError
     * call this method again, which re-registers the callback and runs the intro alert again.
     */
    private void showLoginView(final View itemView) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success, the login flag is saved, a sync account is created and the fragment
                // reloads; the FB row switches to its list on the next bind because bindView
                // checks FBUtils.isUserLogin.
                SharedPreferencesController.getInstance(getContext()).saveBoolean(Constants.IS_USER_LOGIN_ALREADY_ON_FB, true);

                Logger.i(TAG, "onSuccess");
                Logger.i(TAG, "Access token received");

                SyncUtils.createSyncAccount(getContext().getApplicationContext());
                fetchAndRefreshFragment();
            }

            @Override
            public void onCancel() {
                Logger.i(TAG, "onCancel");
                showLoginView(itemView);
            }

            @Override
            public void onError(FacebookException exception) {
                Logger.e(TAG, "", exception);
                showLoginView(itemView);
                // The toast is shown after the login view is restored, so the user sees the retry
                // button together with the error message.
                Toast.makeText(getActivity(), "Please check connection and try again!", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout login_to_facebook_container = (LinearLayout) itemView.findViewById(R.id.login_to_facebook_container);
        login_to_facebook_container.setVisibility(View.VISIBLE);

        TextView fb_login = (TextView) itemView.findViewById(R.id.fb_login);
        fb_login.setVisibility(View.VISIBLE);

        // The alert is keyed by Constants.HOME_SCREEN_INTRO; when it finishes, the boarding intro
        // for the fb_login view is shown with the given drawable.
        AlertManager.showAlert(getActivity(), Constants.HOME_SCREEN_INTRO, "New way to explore all", "Scroll down to view collections and gallery videos and images", new AlertManager.CallbackListener() {
            @Override
            public void onFinish() {
                BoardingManager.showIntroFromDrawable(getActivity(), "fb_login", R.drawable.intor_1, null);
            }
        });

        fb_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Collection<String> permissions = Arrays.asList("user_posts");
                // Passing this fragment as the caller makes the login activity result return to
                // this fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(HorizontalBandFragment.this, permissions);
            }
        });
    }

    /**
     * Adds top space only above header rows and sets no bottom space. For example, with
     * spaceHeight 120 px, a header at adapter position 0 gets 30 px, a header at any other
     * position gets 120 px, and band rows get 0.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int spaceHeight) {
            mVerticalSpaceHeight = spaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every offset field this decoration uses is written on each call, because outRect may
            // carry values from earlier calls.
            outRect.bottom = 0;
            if (shouldDecorate(view, parent)) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = mVerticalSpaceHeight / 4;
                } else {
                    outRect.top = mVerticalSpaceHeight;
                }
            } else {
                outRect.top = 0;
            }
        }

        public boolean shouldDecorate(
                final View view,
                final RecyclerView parent) {
            // This needs the child's ViewHolder, so the type check follows the adapter's view-type
            // choice and not the layout's view class.
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            return (holder instanceof LabelsAdaper.HeaderViewHolder);
        }
    }

    /**
     * Spaces items in a horizontal row. For example, with mSpace 12 px, the first item gets a left
     * offset of 18 px and later items get 6 px; every item gets 6 px right, 6 px top and 12 px
     * bottom, so neighbours are 12 px apart.
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public HorizontalSpaceItemDecoration(int spaceHeight) {
            mSpace = spaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getChildAdapterPosition(view) == 0)) {
                outRect.left = mSpace / 2;
            } else {
                outRect.left = mSpace + mSpace / 2;
            }
            outRect.right = mSpace / 2;
            outRect.top = mSpace / 2;
            outRect.bottom = mSpace;
        }
    }

    /**
     * Maps each list entry to a header holder or a band holder by the ordinal of its BandType, and
     * binds the band rows through the private bindView.
     */
    public class LabelsAdaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Resolved when the adapter is constructed, which happens in onCreateView, so the fragment
         * must already be attached to a context.
         */
        int primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Only Header uses band_header_view; every other band type, including Collection, FB
            // and the gallery types, uses fb_band_view and the ViewHolder below.
            if (viewType == BandObject.BandType.Header.ordinal()) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.band_header_view, parent, false);
                v.setBackgroundColor(primaryColor);
                holder = new HeaderViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_band_view, parent, false);
                holder = new ViewHolder(v, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is read back from the list instead of from the holder, so list and
            // holder must describe the same position when binding.
            int viewType = getItemViewType(position);
            if (viewType == BandObject.BandType.Header.ordinal()) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.bindView(list.get(position).getLabel());
            } else {
                bindView((ViewHolder) holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            BandObject object = list.get(position);
            // The enum ordinal is the view type, and ViewHolder compares against the same
            // ordinals, so both stay consistent if the enum is reordered.
            return object.getBandType().ordinal();
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView title, headerTitleDescription;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.header_title);
                headerTitleDescription = (TextView) itemView.findViewById(R.id.header_title_description);
            }

            public void bindView(DBLabel label) {
                title.setText(label.getName());
                headerTitleDescription.setText(label.getDescription());
            }
        }

        /**
         * Chooses its inner adapter once, by view type, in the constructor; RecyclerView reuses
         * holders only for the same view type, so that choice stays valid when the holder is
         * recycled.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            int viewType;
            TextView title;
            Button playAllCollection, openAllCollection;
            ImageView editCollection, deleteCollection;
            RelativeLayout emptyCollectionContainer;
            RecyclerView labelItemsRecyclerView;
            /**
             * Set only for rows that fall through to the last branch of the constructor
             * (Collection and any other non-special type); it stays null for FB and gallery rows.
             */
            BandViewAdapter bandViewAdapter;
            LinearLayout fbLoginView;

            public ViewHolder(View itemView, int type) {
                super(itemView);
                this.viewType = type;
                title = (TextView) itemView.findViewById(R.id.label_category);
                playAllCollection = (Button) itemView.findViewById(R.id.play_all_collection);
                openAllCollection = (Button) itemView.findViewById(R.id.open_all_collection);
                editCollection = (ImageView) itemView.findViewById(R.id.edit_collection);
                deleteCollection = (ImageView) itemView.findViewById(R.id.delete_collection);
                emptyCollectionContainer = (RelativeLayout) itemView.findViewById(R.id.empty_collection_container);
                labelItemsRecyclerView = (RecyclerView) itemView.findViewById(R.id.label_category_items);
                // Each inner row gets its own 6dp HorizontalSpaceItemDecoration and a horizontal,
                // non-reversed layout.
                labelItemsRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(Util.dpToPx(getActivity().getApplicationContext(), 6)));
                labelItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                // The FB adapter is started right away, and the login state at creation decides
                // whether the list or the login view is shown; bindView later only switches to the
                // list after a login.
                if (type == BandObject.BandType.FB.ordinal()) {
                    FacebookAdapter facebookAdapter  = new FacebookAdapter(getActivity(), null);
                    facebookAdapter.setFragment(HorizontalBandFragment.this);
                    labelItemsRecyclerView.setAdapter(facebookAdapter);
                    fbLoginView = (LinearLayout) itemView.findViewById(R.id.login_to_facebook_container);
                    facebookAdapter.start();
                    if (FBUtils.isUserLogin()) {
                        labelItemsRecyclerView.setVisibility(View.VISIBLE);
                        fbLoginView.setVisibility(View.GONE);
                    } else {
                        labelItemsRecyclerView.setVisibility(View.GONE);
                        showLoginView(itemView);
                    }
                } else if (type == BandObject.BandType.GalleryImage.ordinal()) {
                    // The gallery adapters are created with a null second argument and then
                    // started, so they load their own items instead of taking them from the
                    // BandObject.
                    GalleryImageAdapter galleryImageAdapter  = new GalleryImageAdapter(getActivity(), null);
                    galleryImageAdapter.setFragment(HorizontalBandFragment.this);
                    labelItemsRecyclerView.setAdapter(galleryImageAdapter);
                    galleryImageAdapter.start();
                } else if (type == BandObject.BandType.GalleryVideo.ordinal()) {
                    GalleryVideoAdapter galleryVideoAdapter  = new GalleryVideoAdapter(getActivity(), null);
                    galleryVideoAdapter.setFragment(HorizontalBandFragment.this);
                    labelItemsRecyclerView.setAdapter(galleryVideoAdapter);
                    galleryVideoAdapter.start();
                } else {
                    bandViewAdapter  = new BandViewAdapter(getActivity(), HorizontalBandFragment.this);
                    labelItemsRecyclerView.setAdapter(bandViewAdapter);
                }
            }

            /**
             * Replaces the inner items and notifies the whole inner adapter; this is only valid
             * for holders that have a bandViewAdapter, which bindView guarantees by calling it
             * only for Collection bands.
             */
            public void setItems(List<CastItem> items) {
                bandViewAdapter.setItems(items);
                bandViewAdapter.notifyDataSetChanged();
            }
        }

        private void bindView(ViewHolder holder, int position) {
            BandObject labelObject = list.get(position);
            // Visibility is set on every bind, not just at creation, because a recycled holder may
            // have been shown under the other setting.
            if (showLabelHeaderActions) {
                holder.editCollection.setVisibility(View.VISIBLE);
                holder.deleteCollection.setVisibility(View.VISIBLE);
            } else {
                holder.editCollection.setVisibility(View.GONE);
                holder.deleteCollection.setVisibility(View.GONE);
            }
            // Holders are recycled, so the empty-state view is hidden first and shown again only
            // for a Collection whose items are null or empty.
            holder.emptyCollectionContainer.setVisibility(View.GONE);
            if (labelObject.getBandType() == BandObject.BandType.Collection) {
                if (labelObject.getItems() == null || labelObject.getItems().size() == 0) {
                    holder.labelItemsRecyclerView.setVisibility(View.GONE);
                    holder.emptyCollectionContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.labelItemsRecyclerView.setVisibility(View.VISIBLE);
                    holder.emptyCollectionContainer.setVisibility(View.GONE);
                }
            }
            if (holder.playAllCollection != null) {
                // Listeners read the BandObject from the view tag, so rebinding a recycled holder
                // only needs to update the tag to point to the new band.
                holder.playAllCollection.setTag(labelObject);
                holder.playAllCollection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BandObject item = (BandObject) view.getTag();
                        loadCollection(view.getContext(), item);
                        CastAnalytics.getInstance().registerEvent("Label", "Label Play All", HorizontalBandFragment.this.getClass().getSimpleName(), 0);
                    }
                });

                // The Play-all button follows the cast connection state at bind time; it changes
                // only when the row is bound again, for example after refreshView.
                if (CCManager.getInstance(getContext()).isConnected(getContext())) {
                    holder.playAllCollection.setVisibility(View.VISIBLE);
                } else {
                    holder.playAllCollection.setVisibility(View.GONE);
                }
            }
            if (holder.editCollection != null) {
                holder.editCollection.setTag(labelObject);
                holder.editCollection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BandObject item = (BandObject) view.getTag();
                        addEditLabel("Edit Label", "Update", item.getLabel(), false);
                    }
                });
            }
            if (holder.deleteCollection != null) {
                holder.deleteCollection.setTag(labelObject);
                holder.deleteCollection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BandObject item = (BandObject) view.getTag();
                        removeCollection(view.getContext(), item.getLabel());
                        CastAnalytics.getInstance().registerEvent("Label", "Label Delete", HorizontalBandFragment.this.getClass().getSimpleName(), 0);
                    }
                });
            }
            // Capitalizes only the first character and requires a non-empty name. For example,
            // "music" becomes "Music", "a" becomes "A", and "rock music" becomes "Rock music".
            String labelName = labelObject.getLabel().getName();
            String newName = "" + Character.toUpperCase(labelName.charAt(0));
            if (labelName.length() > 1) {
                labelName = newName + labelName.substring(1);
            } else {
                labelName = newName;
            }
            holder.title.setText(labelName);

            holder.title.setTag(labelObject);
            // Tapping the title opens the same label screen as the Open-all button, but without
            // recording the analytics event.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BandObject item = (BandObject) view.getTag();
                    open(item.getLabel().getId(), item.getLabel().getName());
                }
            });


            // Only the logged-in case is handled here; the logged-out layout was set up by the
            // holder constructor and is not restored on rebind.
            if (labelObject.getBandType() == BandObject.BandType.FB) {
                if (FBUtils.isUserLogin()) {
                    holder.fbLoginView.setVisibility(View.GONE);
                    holder.labelItemsRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            // Hidden by default so recycled holders from Collection rows don't show it on other
            // band types; it is shown again only for Collection.
            holder.openAllCollection.setVisibility(View.GONE);
            if (labelObject.getBandType() == BandObject.BandType.Collection) {
                holder.openAllCollection.setVisibility(View.VISIBLE);
                holder.openAllCollection.setTag(labelObject);
                holder.openAllCollection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BandObject item = (BandObject) view.getTag();
                        open(item.getLabel().getId(), item.getLabel().getName());
                        CastAnalytics.getInstance().registerEvent("Label", "Label Open", HorizontalBandFragment.this.getClass().getSimpleName(), 0);
                    }
                });
                // Inner items are pushed only for Collection bands; other band rows are filled by
                // their own started adapters.
                holder.setItems(labelObject.getItems());
            }
            holder.itemView.setTag(labelObject);
        }
    }

    /**
     * Shows a create or rename dialog for a label: lbl is null with isNew true for a new label,
     * and a label with reserved == 1 can't be edited. On confirm, the trimmed name is checked for
     * emptiness and duplicates, capitalized, then inserted or updated, and LABEL_NAME_UPDATED is
     * broadcast. This method never calls fetchAndRefreshFragment itself; the list changes only
     * when that broadcast reaches updateReceiver.
     */
    public void addEditLabel(String title, String buttonText, final DBLabel lbl, final boolean isNew) {
        final Context appContent = getActivity();
        if (lbl != null && lbl.getReserved() == 1) {
            Message.showToast(appContent, lbl.getName() + " is reserved item and can't be editied.");
            return;
        }
        // The dialog is built on the activity context, while the EditText below uses the
        // application context with text colour forced to black.
        AlertDialog.Builder builder = new AlertDialog.Builder(appContent);
        RelativeLayout container = new RelativeLayout(appContent);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 10, 0);
        final EditText input = new EditText(getActivity().getApplicationContext());
        input.setTextColor(Color.BLACK);
        if (lbl == null) {
            input.setText("");
        } else {
            input.setText(lbl.getName());
        }
        // Selecting all of the prefilled name lets the user replace it by typing right away.
        input.selectAll();
        container.addView(input, lp);
        builder.setTitle(title);
        builder.setView(container);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String labelName = input.getText().toString().trim();
                // Returning from the click handler stops the save, but the AlertDialog button
                // still closes the dialog, so the user has to reopen it to try again.
                if (labelName.isEmpty()) {
                    Message.showToast(appContent, "Please provide a valid "+ getResources().getString(R.string.collections)+" name");
                    return;
                }

                // The duplicate check uses the trimmed name before capitalization. For example,
                // input " rock " is checked as "rock" and then stored as "Rock".
                boolean isLabelExists = DBHelper.getInstance(appContent).isLabelExist(labelName);
                if (isLabelExists) {
                    Message.showToast(appContent, "'" + input.getText().toString().trim() + "' "+ getResources().getString(R.string.collections)+" already exists.");
                    return;
                } else {
                    long result = -1;
                    String newName = "" + Character.toUpperCase(labelName.charAt(0));
                    if (labelName.length() > 1) {
                        labelName = newName + labelName.substring(1);
                    } else {
                        labelName = newName;
                    }
                    if (isNew) {
                        // New labels are created with -1 as the second constructor argument; an
                        // addLabel result of -1 is treated as failure and stops before the
                        // broadcast.
                        DBLabel label = new DBLabel(labelName, -1);
                        result = DBHelper.getInstance(appContent).addLabel(label);
                        if (result == -1) {
                            Message.showLongToast(appContent, "Fail to create new "+ getResources().getString(R.string.collections)+" '" + input.getText().toString().trim() + "'.");
                            return;
                        } else {
                            Message.showToast(appContent, "'" + input.getText().toString().trim()+ "' "+ getResources().getString(R.string.collections)+" created successfully.");
                        }
                    } else {
                        // Builds a fresh DBLabel copying id, parent id, JSON and reserved flag
                        // from the original, so only the name changes in the update.
                        DBLabel label = new DBLabel();
                        label.setId(lbl.getId());
                        label.setParentLabelId(lbl.getParentLabelId());
                        label.setName(labelName);
                        label.setJson(lbl.getJson());
                        label.setReserved(lbl.getReserved());
                        boolean isUpdated = DBHelper.getInstance(appContent).updateLabel(label);
                        if (isUpdated) {
                            result = 1;
                            Message.showToast(appContent, "'" + input.getText().toString().trim() + "' "+ getResources().getString(R.string.collections)+" updated successfully.");
                        } else {
                            // When updateLabel returns false, this is reported as an existing name
                            // and the method returns without broadcasting.
                            Message.showLongToast(appContent, ""+ getResources().getString(R.string.collections)+" '" + input.getText().toString().trim() + "' already exist.");
                            return;
                        }
                    }
                    if (result != -1) {
                        // Broadcasts on the same action that updateReceiver listens for, carrying
                        // the kind of change as a constant.
                        SyncUtils.fireSyncBroadcastNotification(getContext().getApplicationContext(), Constants.SYNC_BROADCAST, Constants.LABEL_NAME_UPDATED);
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Refuses to delete reserved labels, then asks for confirmation with the capitalized name. On
     * Yes it deletes the label and then its item associations. The sync broadcast is fired only
     * when both steps succeed, but the fragment reloads directly whenever the label itself was
     * deleted.
     */
    private void removeCollection(final Context appContext, final DBLabel label) {
        if (label.getReserved() == 1) {
            Message.showToast(appContext, label.getName() + " is reserved item and can't be deleted.");
            return;
        }
        String labelName = label.getName();
        String newName = "" + Character.toUpperCase(labelName.charAt(0));
        if (labelName.length() > 1) {
            labelName = newName + labelName.substring(1);
        } else {
            labelName = newName;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle("Delete");
        builder.setMessage("This will remove collection '"+labelName+"' and will also disassociate it with items. Would you like remove it and disassociate it from items (videos, music or images)?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The name is capitalized again inside the click handler because the outer local
                // variable is not effectively final and can't be captured.
                String labelName = label.getName();
                String newName = "" + Character.toUpperCase(labelName.charAt(0));
                if (labelName.length() > 1) {
                    labelName = newName + labelName.substring(1);
                } else {
                    labelName = newName;
                }
                boolean isDeleted = DBHelper.getInstance(appContext).deleteLabel(label.getId());
                if (isDeleted) {
                    // Associations are removed only after the label row is deleted; if this second
                    // step fails, the user still sees a success toast and the failure is only
                    // logged.
                    if (DBHelper.getInstance(appContext).removeAllCastItemAssociationWithLabel(label.getId())) {
                        Message.showToast(appContext, "'"+labelName+"' collection is removed and items are disassociated successfully.");
                        SyncUtils.fireSyncBroadcastNotification(getContext().getApplicationContext(), Constants.SYNC_BROADCAST, Constants.LABEL_REMOVED);
                    } else {
                        Message.showToast(appContext, "'"+labelName+"' collection removed successfully.");
                        Logger.e(TAG, "Fail to remove association of collection '"+label.toString()+"'");
                    }
                    fetchAndRefreshFragment();
                } else {
                    Message.showToast(appContext, "Fail to remove collection '"+labelName+"'.");
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Queues the playable items of a collection on the connected cast device, starting at the
     * first item with repeat off. It first removes missing or inaccessible entries from the list
     * that getItems returns, then gives up with a toast or a warning log if nothing is playable or
     * there is no connected session or media client. It returns true only after queueLoad is
     * called; the Play-all click handler ignores the result.
     */
    private boolean loadCollection(Context appContext, BandObject item) {
        boolean queued = false;
        removeNonExistFiles(item.getItems());
        MediaQueueItem[] newItemArray = buildCollectionQueus(appContext, item.getItems());
        if (newItemArray == null) {
            Message.showToast(appContext, "No music or video found in this collection.");
            return queued;
        }
        // Images are dropped by buildCollectionQueus, so a shorter array means some items were
        // skipped. For example, 5 items with 2 images give 3 queue items, show this warning, and
        // still queue those 3.
        if (newItemArray.length != item.getItems().size()) {
            Message.showLongToast(appContext, "Images can't play as playlist. You can play only video or music from collection.");
        }

        // CCManager's check comes first, then the Cast framework's own session state is checked,
        // because either may report no connection.
        if (!CCManager.getInstance(appContext).isConnected(appContext)) {
            Log.w(TAG, "showQueuePopup(): not connected to a cast device");
            return queued;
        }

        CastSession castSession =
                CastContext.getSharedInstance(appContext).getSessionManager()
                        .getCurrentCastSession();
        if (castSession == null || !castSession.isConnected()) {
            Log.w(TAG, "showQueuePopup(): not connected to a cast device");
            return queued;
        }

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            Log.w(TAG, "showQueuePopup(): null RemoteMediaClient");
            return queued;
        }

        remoteMediaClient.queueLoad(newItemArray, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
        queued = true;

        return queued;
    }

    /**
     * Keeps only video and audio items in their original order and converts each to a
     * MediaQueueItem through CastUtil. It returns null rather than an empty array when nothing
     * qualifies, which loadCollection checks for.
     */
    private MediaQueueItem[] buildCollectionQueus(Context appContext, List<CastItem> labelItems) {
        List<CastItem> castItems = new ArrayList<>();
        // Only types 1 and 2 (video and music) can be queued
        for (CastItem item : labelItems) {
            if (item.getType() == Constants.FILE_TYPE_VIDEO ||
                    item.getType() == Constants.FILE_TYPE_AUDIO) {
                castItems.add(item);
            }
        }
        MediaQueueItem[] newItemArray = null;
        if (castItems.size() == 0) {
            return newItemArray;
        }
        newItemArray = new MediaQueueItem[castItems.size()];

        for (int i = 0; i < castItems.size(); i++) {
            CastItem item = castItems.get(i);
            final MediaInfo mediaInfo = CastUtil.toMediaInfo(appContext, item);
            // Each queue item autoplays, and the receiver starts preloading it 20 seconds before
            // the previous item ends.
            final MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(20)
                    .build();
            newItemArray[i] = queueItem;
        }
        return newItemArray;
    }

    /**
     * Handles the sync broadcast: while the fragment is not visible it only records a pending sync
     * under SYNC_KEY for onResume, and while visible it clears any pending marker and reloads
     * immediately.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sync = intent.getStringExtra("sync");
            if (!isScreenOn) {
                SyncUtils.syncNow(getContext().getApplicationContext(), SYNC_KEY);

            } else {
                SyncUtils.unSync(getContext().getApplicationContext(), SYNC_KEY);
                fetchAndRefreshFragment();
            }
        }
    };

    /**
     * Does nothing when the fragment is detached. Otherwise it shows an ad dialog and, once that
     * closes, starts LabelItemsAddRemoveActivity with the label id and name as extras; getActivity
     * is read again when the dialog closes.
     */
    private void open(final int labelId, final String labelName) {
        if (getActivity() != null) {
            AdDialog adDialog = new AdDialog(getActivity());
            adDialog.show(new AdDialog.AdCloseListener() {
                @Override
                public void onClose() {
                    Intent intent = new Intent(getActivity(), LabelItemsAddRemoveActivity.class);
                    intent.putExtra("labelId", labelId);
                    intent.putExtra("labelName", labelName);
                    getActivity().startActivity(intent);
                }

            });
        }
    }

    /**
     * Filters the given list in place through its iterator, which avoids a
     * ConcurrentModificationException while removing. Facebook items stay only while the user is
     * logged in, and every other item stays only if a file exists at its path. Null or empty input
     * returns at once.
     */
    protected void removeNonExistFiles(List<CastItem> labelItems) {
        if (labelItems == null || labelItems.size() == 0) {
            return;
        }
        Logger.i("", "Size: " + labelItems.size());

        for (Iterator<CastItem> it = labelItems.iterator(); it.hasNext(); ) {
            CastItem castItem = it.next();
            // Source 4 items are remote; keep them only while the user is logged in
            if (castItem.getSource() == Constants.SOURCE_FACEBOOK) {
                if (!FBUtils.isUserLogin()) {
                    it.remove();
                }
            } else {
                // A local item is dropped if no file exists at its stored path, for example after
                // the file was deleted outside the app.
                File file = new File(castItem.getFilePath());
                if (!file.exists()) {
                    it.remove();
                }
            }
        }
        Logger.i("", "Size: " + labelItems.size());
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate, so the
        // receiver can no longer call fetchAndRefreshFragment on a destroyed fragment.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
