/*
 * Hosts the main tabbed screen: a view pager with tabs, a navigation drawer, a banner ad, a
 * storage toggle button, a remote force-upgrade check and an in-app purchase lookup. onCreate asks
 * for storage permission first, and the tabs, pager callbacks and drawer are built only once write
 * access is granted, either at once or in onRequestPermissionsResult. Pager page changes, the
 * button, the options menu and the drawer all find the visible fragment through
 * findFragmentByPosition and act on it by its type. The list/grid mode in isListView and the
 * static premium flag in Constants are shared by the page callbacks, the toggle, the ad code and
 * the purchase lookup. Subclasses supply the pager adapter and the tab icons.
 */
package com.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.android.vending.billing.IInAppBillingService;
import com.app.common.ForceUpdate;
import com.app.common.PurchaseData;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.FBUtils;
import com.app.common.util.Logger;
import com.app.common.util.Message;
import com.app.common.util.Util;
import com.app.dialogs.AdDialog;
import com.app.fragments.BaseFragment;
import com.app.fragments.CursorFragment;
import com.app.fragments.LabelsFragment;
import com.app.fragments.StreamFragment;
import com.app.ui.archive.GalleryImagesActivity;
import com.app.ui.archive.GalleryVideosActivity;
import com.app.ui.archive.SettingsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.sample.cast.refplayer.settings.CastPreference;
import com.parse.ConfigCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base activity hosting the tabbed view pager, the navigation drawer, ads,
 * force-update checks and storage permission handling.
 */
public abstract class BaseActivity extends CastBaseActivity {
    /**
     * Log tag for this class; the constructor sets it, and because it is not final a subclass can
     * replace it before the lifecycle methods log.
     */
    protected String TAG;
    /**
     * Storage switch button; its parent view is what gets shown or hidden, and its tag holds the
     * filter type of the storage it was last set from.
     */
    private ImageView fab;
    /**
     * Cached list/grid toggle item, shown only on cursor pages; it stays null until the options
     * menu is created, so every use checks for null first.
     */
    private MenuItem menuActionToggle = null;
    final int REQUEST_CODE = 9;
    final int PERMISSION_REQUEST_CODE = 9;
    /**
     * Assigned only in setupTabs, so it is null until storage permission has been granted.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * At most one of the two ad views below is created, depending on the store flag; onDestroy
     * destroys whichever one exists.
     */
    private AdLayout amazonAdView = null;
    private AdView adView = null;

    public BaseActivity() {
        // Default tag; a subclass constructor runs after this and may overwrite it.
        TAG = "BaseActivity";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, because the button, ad layout and
        // pager all come from it.
        setContentView(R.layout.gallery_activity_drawer_view);

        // The store flag is a string resource compared with "true"; the Amazon app key must be
        // registered before showAd creates an Amazon ad view a few lines below.
        if (getResources().getString(R.string.is_for_amazon).equals("true")) {
            AdRegistration.setAppKey(getResources().getString(R.string.amazon_ad_key));
        }

        SharedPreferencesController mPrefrence = SharedPreferencesController.getInstance(this);
        // The saved list/grid mode is read before checkPermissions, because that call can build
        // the tabs at once, and the page callbacks pass isListView on to fragments.
        isListView = mPrefrence.getBoolean(Constants.IS_LIST_VIEW, true);

        checkPermissions();

        fab = (ImageView) findViewById(R.id.fab);
        View parent = (View) fab.getParent();
        // The button row starts hidden and becomes visible only when a cursor-backed page is
        // selected.
        parent.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                // The button acts on whatever page is visible now; a null means the pager's
                // fragment could not be found by its tag.
                Fragment fragment = findFragmentByPosition(viewPager.getCurrentItem());
                if (fragment == null) {
                    Message.showLongToast(BaseActivity.this, "Unable to resolve action. Please restart app");
                    return;
                }

                // The cast assumes the button is only reachable on cursor pages, since
                // onPageSelected hides it for every other page type.
                updateFabState((CursorFragment) fragment);
            }
        });

        showAd();

        // Runs the force-update check only on a fresh start, so a rotation or other recreation
        // does not fetch the config or show the dialog again.
        if (savedInstanceState == null) {
            checkForceUpdate();
        }

        loadVersionDetail();
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package makes the billing bind intent explicit; the binder arrives later in
        // mServiceConn.onServiceConnected.
        billingIntent.setPackage("com.android.vending");
        bindService(billingIntent, mServiceConn, BIND_AUTO_CREATE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Finds a live pager fragment by the tag FragmentPagerAdapter gives it, "android:switcher:"
     * plus the pager view id plus the item id. For example, with a pager id of 100 and the default
     * item id equal to the position, position 2 maps to "android:switcher:100:2". It returns null
     * if the adapter is not set yet or the fragment has not been instantiated.
     */
    public Fragment findFragmentByPosition(int position) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
        if (fragmentPagerAdapter == null) return null;

        return getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + fragmentPagerAdapter.getItemId(position));
    }

    private void checkForceUpdate() {
        // The anonymous login runs in the background and its outcome is only logged; the config
        // read below does not wait for it.
        ParseAnonymousUtils.logIn(new LogInCallback() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                if (e != null) {
                    Logger.i(TAG, "Anonymous login failed.");
                } else {
                    Logger.i(TAG, "Anonymous user logged in.");
                }
            }
        });

        SharedPreferencesController sp = SharedPreferencesController.getInstance(this);
        // The last fetch time is kept as a string preference in milliseconds; when it is missing
        // it defaults to "0", which always counts as stale.
        long lastFetchedTime = Long.parseLong(sp.getValueFromShPreferences("lastConfigTime", "0"));
        long currentTime = System.currentTimeMillis();
        // if 24 hr is still not passed
        if ((currentTime - lastFetchedTime) < 1000 * 60 * 60 * 24) {
            Logger.i(TAG, "Using local Config cache.");
            buildAndParse(ParseConfig.getCurrentConfig());
        } else {
            // The timestamp is saved before the background fetch finishes, so a failed fetch still
            // delays the next attempt by a full day.
            lastFetchedTime = currentTime;
            sp.saveValueToShPreferences("lastConfigTime", lastFetchedTime + "");
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig parseConfig, ParseException e) {
                    // The callback may pass a null config when the fetch fails; buildAndParse
                    // ignores null.
                    buildAndParse(parseConfig);
                }
            });
        }
    }

    /**
     * Reads the store-specific JSON entry from the config, parses it with Gson into ForceUpdate,
     * and compares its version with the installed versionName, both read as floats. It shows the
     * blocking dialog only when the server version is higher and the entry marks the upgrade as
     * forced. Parse failures are logged and leave the version at 0.
     */
    private void buildAndParse(ParseConfig parseConfig) {
        if (parseConfig != null) {

            String jsonKey, json;
            // The same store flag used for ads picks which config entry applies, so each store
            // build reads its own upgrade rules.
            if (getResources().getString(R.string.is_for_amazon).equals("true")) {
                jsonKey = "amazonAppConfig";
                json = parseConfig.getString(jsonKey);
            } else {
                jsonKey = "googleAppConfig";
                json = parseConfig.getString(jsonKey);
            }

            Gson gson = new Gson();
            ForceUpdate forceUpdate = null;
            try {
                forceUpdate = gson.fromJson(json, ForceUpdate.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            if (forceUpdate == null) {
                Logger.e(TAG, "json parsing fail: json[" + json + "]");
            } else {
                // If the server version is missing or not numeric it stays 0, and since versions
                // are not negative the comparison below can never trigger.
                float serverAppVersion = 0;
                try {
                    serverAppVersion = Float.parseFloat(forceUpdate.getVersion());
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "Number conversion error from get version from server: getVersion()[" + forceUpdate.getVersion() + "]");
                }

                String manifestAppVersion = "";
                try {
                    manifestAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // With no package info the server version is zeroed, so no popup appears when
                    // the installed version is unknown.
                    serverAppVersion = 0;
                }

                float localVersion = 0;
                try {
                    localVersion = Float.parseFloat(manifestAppVersion);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "Number conversion error from manifest version: manifestAppVersion[" + manifestAppVersion + "]");
                }

                Log.i(TAG, "App Config key is: " + jsonKey + ", Server version = " + forceUpdate.getVersion() + ", local version = " + localVersion + ", json = " + json);

                // Both conditions are needed. For example, server "2.1" against local "2.0" with
                // the forced flag set shows the popup, while the same versions with the flag off
                // only log.
                if ((serverAppVersion > localVersion) && forceUpdate.isForceUpgrade()) {
                    showForceUpgradePopup(forceUpdate);
                }
            }
        }
    }

    /**
     * Writes one log line describing the build configuration; the Parse key is replaced by a fixed
     * placeholder so it is not written to the log.
     */
    private void loadVersionDetail() {
        String pckName = "package name = " + getPackageName();
        String isPremium = "\nIS TESTING App: " + Constants.isPremiumVersion;
        String isForAmazon = "\nIS For Amazon: " + getString(R.string.is_for_amazon);
        String castAppId = "\nCast App ID: " + getString(R.string.appliaction_cast_id);
        String parseApp_id = "\nParse APP ID: " + getString(R.string.parse_app_id) + "\nParse key: <hidden>";
        String admobPublisher_id = "\nadmob_publisher_id = " + getString(R.string.admob_ad_unit_id) +
                "\nadmob_interstitial_ad_unit_id: " + getString(R.string.admob_interstitial_ad_unit_id);

        String crittercismAppId = "\ncrittercism_app_id = " + getString(R.string.crittercism_app_id);

        Logger.i("APP", pckName + isPremium + isForAmazon + castAppId + parseApp_id + admobPublisher_id + crittercismAppId);
    }

    private void showForceUpgradePopup(final ForceUpdate forceUpdate) {
        // The dialog is skipped entirely unless both title and detail are present in the config.
        if (forceUpdate.getTitle() != null && forceUpdate.getDetail() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(forceUpdate.getTitle());
            builder.setMessage(forceUpdate.getDetail());
            // The dialog cannot be cancelled, so the only ways out are its two buttons, and both
            // end the activity and kill the process.
            builder.setCancelable(false);
            builder.setPositiveButton(forceUpdate.getActionText(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Opens the configured upgrade URL first, then finish and killProcess
                            // end the app, so it cannot be used on the old version.
                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(forceUpdate.getActionUrl()));
                            startActivity(browse);
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

            builder.setNegativeButton("Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Declining the upgrade also ends the app, so a forced upgrade has no
                            // way to continue.
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String packageName = this.getPackageName();
        String premiumAppPackageName = this.getString(R.string.premium_app_package_name);

        // The premium flag is static and is only ever set to true here, so once set it stays set
        // for the life of the process.
        if (packageName.equals(premiumAppPackageName)) {
            Constants.isPremiumVersion = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is cached so onPageSelected can show or hide it later; the menu itself is
        // filled elsewhere.
        menuActionToggle = menu.findItem(R.id.menu_action_toggle);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    public void showAd() {
        // Premium builds get no ad, and any ad layout is cleared and hidden instead.
        if (!Constants.isPremiumVersion) {
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);

            if (adLayout == null) {
                Logger.e(TAG, "Ad layout not included into base activity");
            } else {

                // The ad fills the width, wraps its height, and is centered in the ad layout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                if (getResources().getString(R.string.is_for_amazon).equals("true")) {
                    amazonAdView = new AdLayout(this);

                    adLayout.addView(amazonAdView, layoutParams);

                    // Empty targeting options, so the Amazon request carries no extra targeting.
                    AdTargetingOptions adOptions = new AdTargetingOptions();// Create an ad request. Optionally add additional ad targeting information.

                    amazonAdView.loadAd(adOptions); //Call loadAd, passing the ad targeting options.

                    Logger.i("A-PublisherAdUnitId", "NONE");
                } else {
                    try {
                        // Create an ad.
                        adView = new AdView(this);
                        adView.setAdSize(AdSize.BANNER);
                        adView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));

                        Logger.i("G-PublisherAdUnitId", getResources().getString(R.string.admob_ad_unit_id));

                        adLayout.addView(adView, layoutParams);

                        AdRequest request = Util.getGoogleAdRequest();

                        adView.loadAd(request);
                    } catch (Exception e) {
                        Logger.i(TAG, e.toString());
                    }
                }
            }
        } else {
            hideAd();
        }
    }

    /**
     * Removes any ad views and collapses the container; the purchase lookup also calls it once a
     * premium purchase is found.
     */
    public void hideAd() {
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);

        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Ad views are destroyed before super.onDestroy while the activity is still valid.
        if (amazonAdView != null) {
            amazonAdView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();

        // The billing service is unbound only while a binder is held; onServiceDisconnected clears
        // mService.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Billing binder, set when the service connects and cleared when it disconnects; the purchase
     * lookup reads it.
     */
    IInAppBillingService mService;

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the billing AIDL interface.
            mService = IInAppBillingService.Stub.asInterface(service);

            // The purchase lookup runs only for one specific package name, so other builds bind
            // the service but never query purchases.
            if (mService != null && getPackageName().equals("com.selmetix.anyhide")) {
                anyHideInAppSetup();
            }
        }
    };

    public void settings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void labels() {
        // The labels screen opens only after the ad dialog is closed, using its close callback.
        AdDialog dialog = new AdDialog(this);
        dialog.show(new AdDialog.AdCloseListener() {
            @Override
            public void onClose() {
                Intent intent = new Intent(BaseActivity.this, LabelActivity.class);
                startActivity(intent);
            }
        });
    }

    public void loadGalleryVideos() {
        Intent galleryActivity = new Intent(this, GalleryVideosActivity.class);
        startActivity(galleryActivity);
    }

    public void loadGalleryImages() {
        Intent galleryActivity = new Intent(this, GalleryImagesActivity.class);
        startActivity(galleryActivity);
    }

    public void loadGalleryAudios() {
        Intent galleryActivity = new Intent(this, GalleryAudiosActivity.class);
        startActivity(galleryActivity);
    }

    /**
     * Queries in-app purchases through billing API version 3 with a null continuation token, so
     * only the first page of results is read. A response code of 0 means success. Each purchase
     * JSON string is parsed with Gson, and the app becomes premium when the purchase's developer
     * payload equals the product-id string resource. Becoming premium saves a "1" preference, sets
     * the static flag and removes the ad, and a RemoteException is only logged.
     */
    private void anyHideInAppSetup() {
        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");

            Logger.i(TAG, "Resposne code is = " + response);

            if (response == 0) {
                // The list holds one JSON purchase record per owned item.
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (int i = 0; i < ownedSkus.size(); ++i) {

                    String data = ownedSkus.get(i);

                    Logger.i(TAG, "Loop i = " + i + ", anyHideInAppSetup >>>> purchased items data is = [" + data + "]");
                    Logger.i(TAG, "Loop i = " + i + ", anyHideInAppSetup >>>> Now parsing purchase item data");
                    Gson gson = new Gson();
                    PurchaseData pData = gson.fromJson(data, PurchaseData.class);

                    String WIND_SAFE_MANAGED_ITEM_PRODUCT_ID = getResources().getString(R.string.wind_safe_managed_item_product_id);
                    Logger.i(TAG, "Loop i = " + i + ", Purchased_Constant = " + WIND_SAFE_MANAGED_ITEM_PRODUCT_ID + ", purchase payload is = [" + pData.getDeveloperPayload() + "]");

                    // A match is decided on the developer payload, not on a product id field, so
                    // the payload must have been set to that resource value when buying.
                    if (pData != null && (WIND_SAFE_MANAGED_ITEM_PRODUCT_ID.equals(pData.getDeveloperPayload()))) {

                        // The premium state is stored as the string "1" under its own preference
                        // key.
                        SharedPreferencesController.getInstance(this).saveValueToShPreferences("IS_PREMIUM_VERSION", "1");
                        Constants.isPremiumVersion = true;
                        hideAd();

                        Logger.i(TAG, "Loop i = " + i + ", Purchase found.");

                    } else {
                        Logger.i(TAG, "Loop i = " + i + ", pData is null or purchase id is not equal to purchase payload");
                    }
                }
            }

        } catch (RemoteException e) {
            Logger.i(TAG, "Exception >>>> Error message = " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the action bar's selected navigation index under "SelectedNavigationIndex" before
        // the superclass saves its own state.
        outState
                .putInt("SelectedNavigationIndex", getSupportActionBar().getSelectedNavigationIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // The home button opens the drawer from the start edge; every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);

        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }


    /**
     * A subclass installs its adapter and pages here; setupTabs calls it after registering the
     * page listener.
     */
    public abstract void setupViewPager(ViewPager viewPager);

    /**
     * Called only once write permission has been granted, which is why it first records that fact
     * in the static Constants flag. It attaches the page-change listener, lets the subclass fill
     * the pager, ties the tabs to it, then wires the drawer.
     */
    private void setupTabs() {
        Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE = true;

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                Logger.i(TAG, "Pos=" + position + ", offset=" + positionOffset
                        + ", offset pixels=" + positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The favourites-updated preference flag decides whether the selected page should
                // reload its data.
                boolean isRefresh = false;
                // refresh labels/fav auto
                isRefresh = SharedPreferencesController.getInstance(getApplicationContext()).getBoolean(
                        Constants.IS_FAVOURITE_ITEMS_UPDATED, false);

                View parent = (View) fab.getParent();
                Fragment fragment = findFragmentByPosition(position);

                if (fragment == null) {
                    return;
                }

                // Each newly selected base page gets the current list/grid mode, so a page set up
                // under the old mode catches up.
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    baseFragment.onChangeNumberOfCells(isListView);
                }

                if (fragment instanceof CursorFragment) {
                    if (menuActionToggle != null) {
                        menuActionToggle.setVisible(true);
                    }

                    // Cursor pages show the storage button and the toggle item; the icon shows the
                    // storage type the page is currently filtering on.
                    parent.setVisibility(View.VISIBLE);
                    CursorFragment cursorFragment = (CursorFragment) fragment;

                    String filterType = cursorFragment.getFilterType();

                    // A cursor page with no filter type keeps the button visible but gets no icon,
                    // tag or refresh.
                    if (filterType == null) {
                        return;
                    }

                    // The mapping here is the reverse of updateFabState, which picks its icon from
                    // the type read before switchStorage runs.
                    if (filterType.equals(Constants.STORAGE_EXTERNAL)) {
                        fab.setImageResource(R.drawable.ic_action_device_sd_storage_white);
                    } else {
                        fab.setImageResource(R.drawable.ic_action_hardware_phone_android);
                    }

                    fab.setTag(filterType);
                    if (isRefresh) {
                        // cleared only here, so a page that is not refreshed keeps the update
                        SharedPreferencesController.getInstance(getApplicationContext()).saveBoolean(
                                Constants.IS_FAVOURITE_ITEMS_UPDATED, false);
                        cursorFragment.refreshFragment();
                    }

                    // The intro is scheduled 1000 ms after selection on a handler bound to the
                    // main thread; setupFabIntro checks the shown flag again before marking it.
                    if (!CastPreference.isFabIntroShown(BaseActivity.this)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setupFabIntro();
                            }
                        }, 1000);
                    }

                } else if (fragment instanceof StreamFragment) {
                    // The stream page asks for its own permissions only if its content has not
                    // been shown from here before and a user is logged in.
                    boolean isFacebookStreamFragmentShown = SharedPreferencesController.getInstance(getApplicationContext()).getBoolean(
                            Constants.IS_FACEBOOK_FRAGMENT_CONTENT_SHOWN_FROM_GALLERY_ACTIVITY, false);

                    boolean isFacebookUserLogin = FBUtils.isUserLogin();

                    if (!isFacebookStreamFragmentShown && isFacebookUserLogin) {

                        StreamFragment streamFragment = (StreamFragment) fragment;
                        streamFragment.checkPermissions(BaseActivity.this);
                    }

                } else {
                    // Every other page hides the toggle item and the storage button.
                    if (menuActionToggle != null) {
                        menuActionToggle.setVisible(false);
                    }

                    parent.setVisibility(View.GONE);

                    // Label pages reload on the refresh flag but do not clear it, so a later
                    // cursor page still sees and clears it.
                    if (isRefresh && (fragment instanceof LabelsFragment)) {
                        LabelsFragment labelsFragment = (LabelsFragment) fragment;
                        labelsFragment.fetchAndRefreshFragment();
                    }
                }
            }

        });

        // The listener above is already attached, so the subclass's pages fire it from their first
        // selection.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tabs are built from the adapter now in the pager, so setupViewPager must run first;
        // icons are added after that.
        tabLayout.setupWithViewPager(viewPager);

        setupTabsIcons(tabLayout);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Set up the navigation drawer.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }
    }

    /**
     * A subclass sets an icon on each tab after the tabs have been created from the adapter.
     */
    public abstract void setupTabsIcons(TabLayout tabView);

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView
                .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // The drawer is closed before the action runs, so a screen opened by the
                        // action is not covered by it.
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawers();
                        }

                        executeActionId(menuItem.getItemId());

                        return true;
                    }
                });
    }

    /**
     * Maps a drawer item id to an action: the root path "/" or a public media directory goes to
     * the explorer, and the other ids open the labels, gallery or stream screens. Ids that match
     * nothing do nothing.
     */
    public void executeActionId(int id) {
        if (id == R.id.menu_phone_sd_card) {
            openExplorer("/");
        } else if (id == R.id.menu_label) {
            labels();
        } else if (id == R.id.menu_gallery_videos) {
            loadGalleryVideos();
        } else if (id == R.id.menu_gallery_images) {
            loadGalleryImages();
        } else if (id == R.id.menu_gallery_audios) {
            loadGalleryAudios();
        } else if (id == R.id.menu_dcim) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath());
        } else if (id == R.id.menu_movies) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getAbsolutePath());
        } else if (id == R.id.menu_pictures) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath());
        } else if (id == R.id.menu_music) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC).getAbsolutePath());
        } else if (id == R.id.menu_downloads) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        } else if (id == R.id.menu_podcasts) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PODCASTS).getAbsolutePath());
        } else if (id == R.id.menu_social_fb) {
            Intent fbContentActivity = new Intent(this, StreamActivity.class);
            startActivity(fbContentActivity);
        }
    }

    /**
     * Opens the explorer at the given path, but only after an ad dialog closes, and only when the
     * directory exists. Otherwise it shows a toast with the folder name, which is empty for "/".
     */
    private void openExplorer(final String path) {
        File folder = new File(path);

        if (folder != null && folder.exists()) {
            AdDialog dialog = new AdDialog(this);
            dialog.show(new AdDialog.AdCloseListener() {
                @Override
                public void onClose() {
                    Intent myIntent = new Intent(BaseActivity.this, ExplorerActivity.class);
                    // Extras tell the explorer to allow picking both files and folders and which
                    // directory to show first.
                    myIntent.putExtra("showContentOption", Constants.PICK_FILE_AND_FOLDER);
                    myIntent.putExtra("shownDirPath", path);
                    startActivity(myIntent);
                }
            });
        } else {
            Message.showToast(this, "Fail to load target directory " + folder.getName());
        }
    }

    /**
     * Called from the button click: the icon is chosen from the filter type before the switch, the
     * tag stores that type, and then the fragment switches storage. For example, an external
     * filter gets the phone icon and then switches away from external.
     */
    private void updateFabState(CursorFragment fragment) {
        String sType = fragment.getFilterType();

        // Unlike onPageSelected, there is no null check here, so this depends on the fragment
        // having a filter type.
        if (sType.equals(Constants.STORAGE_EXTERNAL)) {
            fab.setImageResource(R.drawable.ic_action_hardware_phone_android);
        } else {
            fab.setImageResource(R.drawable.ic_action_device_sd_storage_white);
        }

        fab.setTag(sType);
        fragment.switchStorage();
    }

    @Override
    public void onBackPressed() {
        NavigationView nView = (NavigationView) findViewById(R.id.nav_view);

        // Back first closes an open navigation drawer and only otherwise does the default back
        // action.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(nView)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reapplies the current list/grid mode to the visible page; when no fragment is found it shows
     * a toast, and non-base pages are left alone.
     */
    public void onChangeNumberOfCells() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        Fragment fragment = findFragmentByPosition(viewPager.getCurrentItem());

        if (fragment == null) {
            Message.showLongToast(this, "Unable to resolve action. Please restart app");
        } else if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onChangeNumberOfCells(isListView);
        }
    }

    private void setupFabIntro() {
        // Only marks the intro as shown; checking again guards against two scheduled runs both
        // reaching here.
        if (!CastPreference.isFabIntroShown(this)) {
            CastPreference.setFabIntroShown(this);
        }
    }

    /**
     * List mode when true, grid when false. The field starts false but onCreate replaces it with
     * the saved preference, which defaults to true.
     */
    private boolean isListView = false;

    /**
     * Flips the mode, saves it to preferences, and gives the menu item the icon and title for
     * switching back. Going from list to grid, for example, sets the title "Show as list" and
     * saves false. The new mode is then passed to the visible page.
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
        if (fragment != null && (fragment instanceof BaseFragment)) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onChangeNumberOfCells(isListView);
        }
    }

    public boolean isListView() {
        return isListView;
    }

    /**
     * Tabs are built at once if write access is already granted. Otherwise a request goes out and
     * the tabs wait for onRequestPermissionsResult. Read access is added to the request only when
     * no rationale is due.
     */
    private void checkPermissions() {
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            setupTabs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code go to the superclass.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial: write counts only when the results grant it, so an interrupted request
                // (empty arrays) grants nothing; read may not be asked for (see checkPermissions)
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                // Read starts as granted because it is not part of every request; a result that
                // denies it overwrites this default.
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for both storage permissions
                Boolean writeAndReadExternalStorage = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                // Both granted builds the tabs; otherwise a toast is shown and the activity
                // finishes, since the pages need storage access.
                if (writeAndReadExternalStorage) {
                    setupTabs();
                } else {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
