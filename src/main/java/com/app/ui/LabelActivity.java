/*
 * Shows a LabelsFragment on a screen with a toolbar and an optional banner ad. onCreate inflates
 * the layout, puts the fragment into the container, fills the ad slot and sets up the toolbar. The
 * fragment and banner are held in fields: menu handlers call into the fragment, and onDestroy
 * releases the banners. A build resource picks the Amazon or AdMob banner, and premium builds
 * collapse the slot.
 */
package com.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.app.common.BoardingManager;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.fragments.LabelsFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class LabelActivity extends CastBaseActivity {

    /**
     * Used as the log tag and as the key passed to BoardingManager.showIntroFromDrawable.
     */
    protected String TAG = "LabelActivity";
    /**
     * Set in onCreate and cleared in onDestroy, which is why every caller checks it for null
     * first.
     */
    LabelsFragment fragment;
    AdLayout amazonAdView = null;
    AdView admobAdView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come first, since showAd and setupToolbar look up adLayout and toolbar in this
        // layout.
        setContentView(R.layout.label_view);

        fragment = new LabelsFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();

        showAd();

        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The up arrow enabled here reaches executeActionId as android.R.id.home.
            ab.setTitle(getResources().getString(R.string.collections));
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banners before the activity goes away. The fields are nulled so a
        // second pass does nothing.
        if (amazonAdView != null) {
            amazonAdView.destroy();
            amazonAdView = null;
        }
        if (admobAdView != null) {
            admobAdView.destroy();
            admobAdView = null;
        }
        fragment = null;
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.label_view_menu, menu);
        // Runs every time the options menu is created, not only on first launch.
        BoardingManager.showIntroFromDrawable(this, TAG, R.drawable.intro_3, null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refreshes the fragment each time the framework prepares the menu.
        if (fragment != null) fragment.refreshView();
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is returned whether or not executeActionId handled the id.
        executeActionId(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cast connection changes need no reaction on this screen.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    private void executeActionId(int id) {
        // The title and home ids both navigate back.
        if(id == android.R.id.title || id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_new_label) {
            // Ids other than new-label are ignored.
            if (fragment != null) fragment.addEditLabel(getResources().getString(R.string.new_collection), "Create", null, true);
        }
    }

    private void showAd() {
        // Premium builds empty the ad slot and mark it GONE so it takes no space.
        if (Constants.isPremiumVersion) {
            hideAd();
        }
        else {
            // Full width, wrapped height, centered in the ad slot.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout layout = findViewById(R.id.adLayout);
            // A string resource equal to the literal "true" selects the Amazon banner; any other
            // value selects AdMob.
            if(getResources().getString(R.string.is_for_amazon).equals("true")) {
                // Kept in a field so onDestroy can destroy it, as the AdMob view is.
                amazonAdView = new AdLayout(this);
                layout.addView(amazonAdView, layoutParams);
                AdTargetingOptions adOptions = new AdTargetingOptions();
                amazonAdView.loadAd(adOptions);
            }
            else {
                // A failure here is logged at info level and the screen runs without an ad. If it
                // happens after construction, admobAdView stays set and onDestroy still destroys
                // it.
                try {
                    admobAdView = new AdView(this);
                    admobAdView.setAdSize(AdSize.BANNER);
                    admobAdView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));
                    layout.addView(admobAdView, layoutParams);
                    AdRequest adRequest = Util.getGoogleAdRequest();
                    admobAdView.loadAd(adRequest);
                } catch(Exception e) {
                    Logger.i(TAG, e.toString());
                }
            }
        }
    }

    private void hideAd() {
        RelativeLayout layout = findViewById(R.id.adLayout);
        // Does nothing when the layout has no adLayout view.
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

}
