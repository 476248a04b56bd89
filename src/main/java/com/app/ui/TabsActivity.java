/*
 * Base for the app's tabbed screens. It sets the gallery_main_view layout, restores the list/grid
 * preference, builds the ViewPager through the subclass hook setupViewPager and ties a TabLayout
 * to it, then shows a banner ad. Pages are found again through the tag FragmentPagerAdapter gives
 * them. Page selection, the menu toggle and the storage button all push state into the fragment on
 * screen. isListView is shared by all these paths and is saved to preferences on each toggle.
 */
package com.app.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Message;
import com.app.common.util.Util;
import com.app.fragments.BaseFragment;
import com.app.fragments.CursorFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class TabsActivity extends CastBaseActivity {
    protected String TAG = "TabsActivity";
    private AdLayout amazonAdView = null;
    private AdView adView = null;
    private ImageView fab = null;
    /**
     * Current display mode; true means list. It is loaded in onCreate with list as the default and
     * passed to BaseFragment pages through onChangeNumberOfCells.
     */
    private boolean isListView = false;
    /**
     * Cached by onCreateOptionsMenu and null until the menu is built, which the page listener
     * checks for.
     */
    private MenuItem menuActionToggle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupTabs and the fab lookup, which both find views in it.
        setContentView(R.layout.gallery_main_view);
        // Check if app for Amazon
        if (getResources().getString(R.string.is_for_amazon).equals("true")) {
            // Initialize Amazon ad
            AdRegistration.setAppKey(getResources().getString(R.string.amazon_ad_key));
        }

        isListView = SharedPreferencesController.getInstance(this).getBoolean(Constants.IS_LIST_VIEW, true);
        // Runs the abstract setupViewPager and setupTabsIcons hooks, so subclasses get them before
        // their own onCreate code that follows super.
        setupTabs();

        fab = (ImageView) findViewById(R.id.fab);
        // The fab's container starts hidden. A click resolves the current page and casts it to
        // CursorFragment to switch its storage.
        View parent = (View) fab.getParent();
        parent.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                Fragment fragment = findFragmentByPosition(viewPager.getCurrentItem());
                if (fragment == null) {
                    Message.showLongToast(TabsActivity.this, "Unable to resolve action. Please restart app");
                } else {
                    updateFabState((CursorFragment) fragment);
                }
            }
        });

        showAd();
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives each fragment, android:switcher:<pager id>:<item
     * id>. With the default item id, position 1 maps to android:switcher:<id>:1. Returns null for
     * a page the fragment manager does not yet hold.
     */
    public Fragment findFragmentByPosition(int position) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + fragmentPagerAdapter.getItemId(position));
    }

    @Override
    protected void onResume() {
        super.onResume();

        String packageName = getPackageName();
        // Sets the shared static flag read by showAd when the installed package is the premium
        // one; nothing here sets it back to false.
        if (packageName.equals(getString(R.string.premium_app_package_name))) {
            Constants.isPremiumVersion = true;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // StreamActivity inflates its menu before calling this, so the toggle item exists when it
        // is looked up.
        menuActionToggle = menu.findItem(R.id.menu_action_toggle);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tab screen passes the item to executeActionId itself, so back runs once.
        return super.onOptionsItemSelected(item);
    }

    public void showAd() {
        if (!Constants.isPremiumVersion) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
            // A subclass layout without adLayout only logs and gets no ad.
            if (layout == null) {
                Logger.e(TAG, "Ad layout not included into base activity");
                return;
            }
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Check if app for Amazon
            if (getResources().getString(R.string.is_for_amazon).equals("true")) {
                // Add amazon ad
                amazonAdView = new AdLayout(this);
                layout.addView(amazonAdView, p);

                AdTargetingOptions adOptions = new AdTargetingOptions();
                amazonAdView.loadAd(adOptions);
                Logger.i("A-PublisherAdUnitId", "NONE");
            } else {
                // Add google ad
                try {
                    // Any exception while creating or loading the Google banner is logged, and the
                    // screen carries on without it.
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));
                    Logger.i("G-PublisherAdUnitId", getResources().getString(R.string.admob_ad_unit_id));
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

    public void hideAd() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases whichever ad view showAd created.
        if (amazonAdView != null)
            amazonAdView.destroy();
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("SelectedNavigationIndex", getSupportActionBar().getSelectedNavigationIndex());
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setupTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The listener is attached before the adapter is set.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.i(TAG, "Pos=" + position + ", offset=" + positionOffset + ", offset pixels=" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The flag is cleared when a CursorFragment page refreshes, so a pending favourites
                // update refreshes the first such page selected afterwards.
                boolean updateFragment = SharedPreferencesController.getInstance(getApplicationContext()).getBoolean(Constants.IS_FAVOURITE_ITEMS_UPDATED, false);

                // Each newly selected BaseFragment page is given the current mode, so a page
                // created before a toggle catches up. The toggle item is shown only on
                // CursorFragment pages.
                Fragment fragment = findFragmentByPosition(position);
                if (fragment != null) {
                    if (fragment instanceof BaseFragment) {
                        BaseFragment baseFragment = (BaseFragment) fragment;
                        baseFragment.onChangeNumberOfCells(isListView);
                    }
                    if (fragment instanceof CursorFragment) {
                        if (menuActionToggle != null)
                            menuActionToggle.setVisible(true);
                        CursorFragment cursorFragment = (CursorFragment) fragment;
                        if (updateFragment) {
                            SharedPreferencesController.getInstance(getApplicationContext()).saveBoolean(Constants.IS_FAVOURITE_ITEMS_UPDATED, false);
                            cursorFragment.refreshFragment();
                        }
                    } else {
                        if (menuActionToggle != null)
                            menuActionToggle.setVisible(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (viewPager != null) {
            // The subclass supplies the adapter and its pages.
            setupViewPager(viewPager);

        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Fixed tabs fill the width. setupWithViewPager takes the tab labels from the adapter's
        // page titles, after which the subclass may add icons.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        setupTabsIcons(tabLayout);
    }

    public void executeActionId(int actionId) {
        // Up and title taps are turned into a back press; subclasses call this from
        // onOptionsItemSelected.
        if (actionId == android.R.id.title || actionId == android.R.id.home) {
            onBackPressed();
        }
    }

    private void updateFabState(CursorFragment fragment) {
        // The icon is chosen from the fragment's filter type before switchStorage runs: external
        // storage shows the phone icon, and any other value shows the SD card icon. The tag keeps
        // that filter type.
        String tag = fragment.getFilterType();
        if (tag.equals(Constants.STORAGE_EXTERNAL)) {
            fab.setImageResource(R.drawable.ic_action_hardware_phone_android);
        } else {
            fab.setImageResource(R.drawable.ic_action_device_sd_storage_white);
        }
        fab.setTag(tag);
        fragment.switchStorage();
    }

    /**
     * Pushes the current mode to the page on screen; if that fragment cannot be found, a toast
     * asks for a restart.
     */
    public void onChangeNumberOfCells() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        Fragment fragment = findFragmentByPosition(viewPager.getCurrentItem());
        if (fragment == null) {
            Message.showLongToast(this, "Unable to resolve action. Please restart app");
        } else {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onChangeNumberOfCells(isListView);
            }
        }
    }

    /**
     * Flips the mode, saves it and relabels the item for the other mode. From list mode the icon
     * becomes the list icon titled Show as list, false is saved, and the current BaseFragment is
     * told false.
     */
    public void toggle(MenuItem item) {
        if (isListView) {
            item.setIcon(R.drawable.ic_action_action_view_list);
            item.setTitle("Show as list");
            isListView = false;
            SharedPreferencesController.getInstance(this).saveBoolean(Constants.IS_LIST_VIEW, false);
        } else {
            item.setIcon(R.drawable.ic_action_action_view_module);
            item.setTitle("Show as grid");
            isListView = true;
            SharedPreferencesController.getInstance(this).saveBoolean(Constants.IS_LIST_VIEW, true);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        Fragment fragment = findFragmentByPosition(viewPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onChangeNumberOfCells(isListView);
            }
        }
    }

    public boolean isListView() {
        return isListView;
    }

    /**
     * Called from setupTabs during onCreate; implementations add pages to the pager.
     */
    public abstract void setupViewPager(ViewPager viewPager);

    /**
     * Called after the TabLayout is bound; an implementation may do nothing.
     */
    public abstract void setupTabsIcons(TabLayout tabLayout);

}
