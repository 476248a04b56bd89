/*
 * Lets the user review the items attached to one label and pick which to take off it. The label id
 * and name come from the launching intent or from saved state. retrieveLabelItems loads the
 * label's items from DBHelper, drops entries whose files are gone, and wraps each one in an
 * ExtendedCastItem that carries a pending-removal flag. LabelViewAdapter draws one row per item,
 * with a thumbnail and a checkbox that edits that flag. Nothing touches the database until the
 * Done menu action, which removes every flagged item from the label and fires a sync broadcast;
 * the back path records in preferences whether a change was made.
 */
package com.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.app.common.CastItem;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.FBUtils;
import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.database.DBHelper;
import com.app.glide.audio.AudioCover;
import com.app.service.datasync.SyncUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LabelItemsAddRemoveActivity extends AppCompatActivity {
    protected String TAG = "LabelItemsAddRemoveActivity";
    LabelViewAdapter labelViewAdapter = null;
    /**
     * Set when a checkbox is tapped or when Done removes at least one item; onBackPressed turns it
     * into the userHasChangeLabels preference.
     */
    private boolean userHasChange = false;
    AdLayout amazonAdView = null;
    AdView adView = null;
    /**
     * One wrapper per item of the label, in the order returned after filtering; the adapter's rows
     * index straight into this list.
     */
    List<ExtendedCastItem> labelItems = null;
    /**
     * -1 means no label was supplied, which makes onCreate close the screen.
     */
    int labelId = -1;
    String labelName = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_items_add_remove_view);

        // On recreation the values written by onSaveInstanceState take precedence over the
        // launching intent.
        if (savedInstanceState != null) {
            this.labelId = savedInstanceState.getInt("labelId", -1);
            this.labelName = savedInstanceState.getString("labelName");
        } else {
            Intent intent = getIntent();
            this.labelId = intent.getIntExtra("labelId", -1);
            this.labelName = intent.getStringExtra("labelName");
        }

        // Without a label id there is nothing to show. Otherwise the list is loaded before the
        // panel is rendered, so the adapter's first count sees the items.
        if (labelId == -1) {
            finish();
        } else {
            showAd();
            setupToolbar();
            retrieveLabelItems();
            renderLabelViewPanel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the id and name are kept. Pending removal marks live in labelItems and come back
        // cleared after recreation, since retrieveLabelItems builds fresh wrappers.
        savedInstanceState.putInt("labelId", this.labelId);
        savedInstanceState.putString("labelName", this.labelName);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The label's name becomes the screen title; up navigation is routed through
        // executeActionId to onBackPressed.
        toolbar.setTitle(this.labelName);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Destroys whichever ad view showAd created and drops the reference so it is not released
        // twice.
        if (amazonAdView != null) {
            amazonAdView.destroy();
            amazonAdView = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        labelViewAdapter = null;
        super.onDestroy();
    }

    public void retrieveLabelItems() {
        // Reads the label's items from the database and filters them in place, then wraps each one
        // so removal can be marked per row without changing the CastItem.
        List<CastItem> list = DBHelper.getInstance(getApplicationContext()).getAllItemsOfLabel(labelId);
        removeNonExistFiles(list);
        // Sized to the filtered list, so a label with five stored items, one of whose files is
        // missing, yields four rows.
        labelItems = new ArrayList<LabelItemsAddRemoveActivity.ExtendedCastItem>(list.size());
        for (int i = 0; i < list.size(); i++) {
            labelItems.add(new LabelItemsAddRemoveActivity.ExtendedCastItem(list.get(i)));
        }
    }

    /**
     * Iterate through all the castItems and remove those whose files do not exist in the file system,
     * and those of source 4 while no user is logged in.
     */
    private void removeNonExistFiles(List<CastItem> labelItems) {
        // A null or empty list has nothing to filter.
        if (labelItems == null || labelItems.size() == 0)
            return;

        Logger.i("", "Size: " + labelItems.size());
        // Removes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        for (Iterator<CastItem> it = labelItems.iterator(); it.hasNext(); ) {
            CastItem ca = it.next();
            // Facebook-sourced entries are not checked against the file system; every other entry
            // is kept only if a file exists at its stored path.
            if (ca.getSource() == Constants.SOURCE_FACEBOOK) {
                if (!FBUtils.isUserLogin()) {
                    it.remove();
                }
            } else {
                File f = new File(ca.getFilePath());
                if (!f.exists()) {
                    it.remove();
                }
            }
        }
        Logger.i("", "Size: " + labelItems.size());
    }

    private void renderLabelViewPanel() {
        GridView labelGridView = (GridView) findViewById(R.id.labelGridView);
        // One column makes the grid behave as a vertical list. The adapter is created once and
        // reused if this runs again, and notifyDataSetChanged makes it redraw from labelItems.
        labelGridView.setNumColumns(1);
        labelGridView.setVisibility(View.VISIBLE);
        if (labelViewAdapter == null) {
            labelViewAdapter = new LabelViewAdapter(this);
        }
        labelGridView.setAdapter(labelViewAdapter);
        labelViewAdapter.notifyDataSetChanged();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu provides the Done action handled in executeActionId.
        inflater.inflate(R.menu.label_items_view_menu, menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the item here, then still lets the superclass see it.
        executeActionId(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    private void executeActionId(int actionId) {
        // Up or title taps go through onBackPressed, so the change flag is saved to preferences
        // before leaving.
        if (actionId == android.R.id.title || actionId == android.R.id.home) {
            onBackPressed();
        } else if (actionId == R.id.menu_done) {
            ExtendedCastItem ci;
            for (int i = 0; i < labelItems.size(); i++) {
                ci = labelItems.get(i);
                if (ci.isDeleted) {
                    userHasChange = true;
                    Logger.i(TAG, "Del: " + ci.getCastItem().getFileName());
                    DBHelper.getInstance(this).removeCastItem(ci.getCastItem().getFilePath(), labelId);
                }
            }
            if (userHasChange) {
                SyncUtils.fireSyncBroadcastNotification(getApplicationContext(), Constants.SYNC_BROADCAST, Constants.LABEL_REMOVED);
            }
            // finish() leaves without going through onBackPressed, so the userHasChangeLabels
            // preference is not written on this path.
            finish();
        }
    }

    public void onBackPressed() {
        SharedPreferencesController sp = SharedPreferencesController.getInstance(this);
        // The flag is written as the string 1 or 0 on every back press, replacing whatever an
        // earlier visit stored.
        if (userHasChange) {
            sp.saveValueToShPreferences("userHasChangeLabels", "1");
        } else {
            sp.saveValueToShPreferences("userHasChangeLabels", "0");
        }
        super.onBackPressed();
    }

    /**
     * Pairs a CastItem with a pending-removal mark; isDeleted true means the row is shown
     * unchecked and the item will be taken off the label on Done.
     */
    private class ExtendedCastItem {
        CastItem castItem = null;
        boolean isDeleted = false;

        ExtendedCastItem(CastItem castItem) {
            this.castItem = castItem;
        }

        public boolean isDeleted() {
            return isDeleted;
        }

        public void setDeleted(boolean isDeleted) {
            this.isDeleted = isDeleted;
        }

        public CastItem getCastItem() {
            return castItem;
        }

        public void setCastItem(CastItem castItem) {
            this.castItem = castItem;
        }

    }

    public class LabelViewAdapter extends BaseAdapter {
        private Context mContext = null;

        public LabelViewAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Reports zero rows until retrieveLabelItems has filled the list.
            return labelItems == null ? 0 : labelItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read from labelItems by position in getView, so getItem and getItemId are
            // not relied on here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: an existing view is refilled, so every per-row field below is
            // reset on each call.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.label_items_add_remove_row_item, null);
            }

            final ExtendedCastItem extendedCastItem = labelItems.get(position);
            // The row's current item is stored as the tag and read back in the listeners, so a
            // recycled view acts on the item it now shows.
            convertView.setTag(extendedCastItem);

            // Tapping the row body inverts the mark and sets the box to match: checked means kept,
            // unchecked means marked for removal.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

                    ExtendedCastItem ci = (ExtendedCastItem) v.getTag();
                    if (ci.isDeleted()) {
                        checkBox.setChecked(true);
                        ci.setDeleted(false);
                    } else {
                        checkBox.setChecked(false);
                        ci.setDeleted(true);
                    }
                }
            });

            // Show the item's file name
            TextView tv = (TextView) convertView.findViewById(R.id.labelName);
            tv.setText(extendedCastItem.getCastItem().getFileName());

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            // The box shows the inverse of isDeleted, so a freshly loaded row appears checked.
            if (extendedCastItem.isDeleted()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            checkBox.setTag(extendedCastItem);
            // By the time onClick runs the box has already changed state, so isChecked is the new
            // value and the mark is set to its opposite. Any tap here counts as a change for
            // userHasChange.
            checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    userHasChange = true;
                    CheckBox cb = (CheckBox) v;
                    ExtendedCastItem ci = (ExtendedCastItem) v.getTag();
                    if (cb.isChecked()) {
                        cb.setChecked(true);
                        ci.setDeleted(false);
                    } else {
                        cb.setChecked(false);
                        ci.setDeleted(true);
                    }
                }
            });

            // Load castItem image
            CastItem castItem = extendedCastItem.getCastItem();
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

            // Facebook items load from a parsed URI: the primary thumbnail for videos, and the
            // file path itself for images. Local items load from a file URI, except audio, which
            // goes through an AudioCover model whose signature becomes part of Glide's cache key.
            if (castItem.getSource() == Constants.SOURCE_FACEBOOK) {
                String url = "";
                if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
                    url = castItem.getPrimaryThumbnailImagePath();
                } else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                    url = castItem.getFilePath();
                }

                Glide.with(getApplicationContext())
                        .load(Uri.parse(url))
                        .placeholder(R.drawable.place_holder_thumbnail)
                        .into(imageView);
            } else if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
                Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(castItem.getFilePath())))
                        .placeholder(R.drawable.place_holder_thumbnail)
                        .into(imageView);
            } else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
                AudioCover model = new AudioCover(castItem.getFilePath());
                Glide.with(getApplicationContext())
                        .load(model)
                        .signature(model.signature)
                        .placeholder(R.drawable.place_holder_thumbnail)
                        .into(imageView);
            } else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
                Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(castItem.getFilePath())))
                        .placeholder(R.drawable.place_holder_thumbnail)
                        .into(imageView);
            }
            return convertView;
        }

    }

    private void showAd() {
        // Premium builds get no ad, and the container is emptied and hidden. Otherwise the
        // is_for_amazon string picks the Amazon or the Google banner, centred in the adLayout
        // container.
        if (!Constants.isPremiumVersion) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);

            if (getResources().getString(R.string.is_for_amazon).equals("true")) {
                // Add amazon ad
                amazonAdView = new AdLayout(this);
                layout.addView(amazonAdView, p);
                AdTargetingOptions adOptions = new AdTargetingOptions();
                amazonAdView.loadAd(adOptions);
            } else {
                // Add google ad
                try {
                    // Failures while building or loading the Google banner are only logged,
                    // leaving the screen usable without an ad.
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));

                    // Add the AdView to the view hierarchy. The view will have no size
                    // until the ad is loaded.
                    layout.addView(adView, p);

                    // Create an ad request.
                    AdRequest adRequest = Util.getGoogleAdRequest();
                    // Start loading the ad into the ad view.
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    Logger.i(TAG, e.toString());
                }
            }
        } else {
            hideAd();
        }
    }

    private void hideAd() {
        // Does nothing if the layout has no adLayout.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

}
