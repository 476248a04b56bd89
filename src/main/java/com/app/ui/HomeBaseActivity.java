/*
 * Runs the home screen behind a navigation drawer: on creation it asks for storage permission,
 * shows a banner ad unless the app counts as premium, checks remote config for a forced update,
 * and binds to the in-app billing service. Once write permission is held, setupTabs places
 * HomeFragment and wires the drawer, whose items all go through executeActionId to the explorer,
 * galleries, labels or stream screens. The static Constants.isPremiumVersion flag is shared state:
 * onResume and the purchase scan set it, and showAd reads it. A granted permission result only
 * raises permissionGranted, and the next onResume builds the tabs.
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
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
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
import com.app.common.util.Logger;
import com.app.common.util.Message;
import com.app.common.util.Util;
import com.app.dialogs.AdDialog;
import com.app.fragments.CursorFragment;
import com.app.fragments.HomeFragment;
import com.app.ui.archive.GalleryImagesActivity;
import com.app.ui.archive.GalleryVideosActivity;
import com.app.ui.archive.SettingsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
 * Abstract, so a concrete subclass is what gets started; each lifecycle method here runs for that
 * subclass.
 */
public abstract class HomeBaseActivity extends CastBaseActivity {


    /**
     * Log tag for this class; it is not final, so a subclass may overwrite it.
     */
    protected String TAG = "BaseActivity";
    /**
     * Banner used in the Amazon build; it is created in showAd and destroyed in onDestroy.
     */
    private AdLayout amazonAdView = null;
    /**
     * Banner used in the other build; it stays null when the build is premium or creating it
     * threw.
     */
    private AdView adView = null;
    /**
     * Billing binder, set when the service connects and cleared when it disconnects; onDestroy
     * unbinds only while it is non-null.
     */
    IInAppBillingService mService;
    final int REQUEST_CODE = 9;
    /**
     * Floating button, found in onCreate with its parent hidden; updateFabState changes its icon
     * and tag.
     */
    private ImageView fab = null;
    /**
     * Drawer is looked up only in setupTabs, so it is null until storage permission has led to the
     * tabs being built.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * findItem returns null when the menu has no item with this id.
     */
    private MenuItem menuActionToggle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_drawer_view);

        // The flag is a string resource compared with "true", so any other value selects the
        // non-Amazon path here and in buildAndParse and showAd.
        if (getResources().getString(R.string.is_for_amazon).equals("true")) {
            AdRegistration.setAppKey(getResources().getString(R.string.amazon_ad_key));
        }
        // When write permission is already held this builds the tabs at once; otherwise it starts
        // the system request.
        checkPermissions();
        fab = (ImageView) findViewById(R.id.fab);
        ((View) fab.getParent()).setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The ad is shown before the premium check in onResume runs, so on the first creation it
        // depends on the flag's earlier value.
        this.showAd();
        if (savedInstanceState == null) {
            // Ask the server whether this version of the application must be updated
            checkForceUpdate();
        }
        // Only writes build details to the log.
        loadVersionDetail();
        // Binding is asynchronous; mServiceConn receives the binder later, and the purchase scan
        // starts from there.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        bindService(billingIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only passes the result on to the parent activity.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void checkForceUpdate() {
        // Anonymous login runs on its own and its result is only logged; the config fetch below
        // does not wait for it.
        ParseAnonymousUtils.logIn(new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    Logger.i(TAG, "Anonymous login failed.");
                } else {
                    Logger.i(TAG, "Anonymous user logged in.");
                }
            }
        });
        // Configuration is cached for 24 hours.
        SharedPreferencesController sp = SharedPreferencesController.getInstance(this);
        // Stored as a string; the default "0" makes the first start look older than a day, so it
        // fetches.
        long lastFetchedTime = Long.parseLong(sp.getValueFromShPreferences("lastConfigTime", "0"));
        long currentTime = System.currentTimeMillis();

        // 86400000 ms is 24 × 60 × 60 × 1000. For example, a fetch 10 hours ago gives 36000000,
        // which is under the limit, so the locally held config is parsed instead of asking the
        // server.
        if (currentTime - lastFetchedTime < 86400000L) {
            Logger.i(TAG, "Using local Config cache.");
            buildAndParse(ParseConfig.getCurrentConfig());
        } else {
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig parseConfig, ParseException e) {
                    // Only a fetched config starts the 24 hours; after a failure the next start asks again.
                    if (e == null) {
                        // Stores the time taken before the fetch started, not when it finished.
                        sp.saveValueToShPreferences("lastConfigTime", currentTime + "");
                    }
                    // Called even after a failure, when parseConfig may be null; buildAndParse
                    // then does nothing.
                    buildAndParse(parseConfig);
                }
            });
        }
    }

    /**
     * Reads the build's update record from the config, compares its version with the installed
     * one, and shows the blocking popup only when the server is newer and the record demands an
     * upgrade.
     */
    private void buildAndParse(ParseConfig parseConfig) {
        if (parseConfig != null) {
            String os_param_name;
            String json;
            if (getResources().getString(R.string.is_for_amazon).equals("true")) {
                os_param_name = "amazonAppConfig";
                // A missing key leaves json null, which Gson turns into a null result, so it ends
                // in the parse-failure log below.
                json = parseConfig.getString("amazonAppConfig");
            } else {
                os_param_name = "googleAppConfig";
                json = parseConfig.getString("googleAppConfig");
            }
            Gson gson = new Gson();
            ForceUpdate fu = null;
            try {
                fu = gson.fromJson(json, ForceUpdate.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (fu == null) {
                Logger.e(TAG, "json parsing fail: json[" + json + "]");
            } else {
                // Starts as {0} so a bad server version compares as 0 and cannot trigger the popup
                // against a valid local version.
                int[] serverAppVersion = {0};
                try {
                    serverAppVersion = parseVersion(fu.getVersion());
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "Number conversion error from get version from server: getVersion()[" + fu.getVersion() + "]");
                }
                String manifestAppVersion = "";
                try {
                    manifestAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                    // With no installed version known, the server version is also reset to {0};
                    // the empty local string fails to parse, leaving {0} against {0}, so the
                    // comparison is 0 and no popup is shown.
                    serverAppVersion = new int[]{0};
                }
                int[] localVersion = {0};
                try {
                    localVersion = parseVersion(manifestAppVersion);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "Number conversion error from manifest version: manifestAppVersion[" + manifestAppVersion + "]");
                }

                Log.i(TAG, "App Config key is: " + os_param_name + ", Server version = " + fu.getVersion() + ", local version = " + manifestAppVersion + ", json = " + json);
                // For example, server "2.10" and local "2.9" give {2,10} and {2,9}; index 0 ties
                // and 10 > 9 returns a positive result, so the popup opens when isForceUpgrade is
                // true.
                if (compareVersions(serverAppVersion, localVersion) > 0) {
                    if (fu.isForceUpgrade()) {
                        showForceUpgradePopup(fu);
                    }
                }
            }

        }
    }

    /**
     * Splits a version such as "2.10" into its numbers, so that it counts as newer than "2.9"; a
     * part that is no number throws NumberFormatException.
     */
    private static int[] parseVersion(String version) {
        // String.valueOf turns a null version into "null", which fails to parse; an empty string
        // splits into one empty part, which also throws.
        String[] parts = String.valueOf(version).trim().split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return numbers;
    }

    /** Compares two versions number by number; a missing number counts as 0, so 2 equals 2.0. */
    private static int compareVersions(int[] a, int[] b) {
        // Loops to the longer length and pads the shorter array with zeros, so {2} against {2,1}
        // compares 0 with 1 at index 1 and returns negative.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int result = Integer.compare(i < a.length ? a[i] : 0, i < b.length ? b[i] : 0);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private void loadVersionDetail() {

        // Builds one multi-line string so all build details land in a single log entry.
        String s = "package name = " + this.getPackageName();
        s += "\nIS TESTING App: " + Constants.isPremiumVersion;
        s += "\nIS For Amazon: " + this.getString(R.string.is_for_amazon);
        s += "\nCast App ID: " + this.getString(R.string.appliaction_cast_id);
        s += "\nParse APP ID: " + this.getString(R.string.parse_app_id);
        s += "\nadmob_publisher_id = " + this.getString(R.string.admob_ad_unit_id) + "\nadmob_interstitial_ad_unit_id: " + this.getString(R.string.admob_interstitial_ad_unit_id);
        s += "\ncrittercism_app_id = " + this.getString(R.string.crittercism_app_id);

        Logger.i("APP", s);
    }

    private void showForceUpgradePopup(final ForceUpdate fu) {
        // Both title and detail must be present or no dialog opens, even when the upgrade is
        // forced.
        if (fu.getTitle() == null || fu.getDetail() == null) {
            // Should not display the pop up.
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(fu.getTitle());
            builder.setMessage(fu.getDetail());
            // Not cancelable, so back or an outside tap cannot dismiss it; both buttons end the
            // app.
            builder.setCancelable(false);
            builder.setPositiveButton(fu.getActionText(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the configured link first, then finishes and kills the process; the
                    // started activity belongs to another app, so it stays open.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fu.getActionUrl()));
                    startActivity(i);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Close also ends the process, so a forced upgrade cannot be skipped.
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

        // Installing under the premium package name sets the flag for the whole process; nothing
        // here sets it back to false.
        if (packageName.equals(this.getString(R.string.premium_app_package_name))) {
            Constants.isPremiumVersion = true;
        }

        // Consumes the flag raised in onRequestPermissionsResult so the tabs are built once per
        // grant, not on every resume.
        if (permissionGranted) {
            setupTabs();
            permissionGranted = false;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Looked up before the parent runs, which may be what adds items to the menu.
        menuActionToggle = menu.findItem(R.id.menu_action_toggle);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Adds a banner to the ad container that the layout provides, or clears and hides that
     * container when premium.
     */
    public void showAd() {
        if (Constants.isPremiumVersion) {
            hideAd();
            return;
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
        if (layout == null) {
            Logger.e(TAG, "Ad layout not included into base activity");
            return;
        }
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner fills the width and is centred in the container.
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (getResources().getString(R.string.is_for_amazon).equals("true")) {
            this.amazonAdView = new AdLayout(this);
            layout.addView(this.amazonAdView, p);
            final AdTargetingOptions adOptions = new AdTargetingOptions();
            // Loads with default targeting options.
            this.amazonAdView.loadAd(adOptions);

            Logger.i("A-PublisherAdUnitId", "NONE");
        } else {
            try {
                adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(getResources().getString(R.string.admob_ad_unit_id));
                Logger.i("G-PublisherAdUnitId", getResources().getString(R.string.admob_ad_unit_id));
                layout.addView(adView, p);
                // The request comes from a shared helper; any exception while building or loading
                // the banner is only logged, leaving the container without an ad.
                AdRequest adRequest = Util.getGoogleAdRequest();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                Logger.i(TAG, e.toString());
            }

        }

    }

    /**
     * Removes every child of the container, not only the banner, and collapses it so it takes no
     * space.
     */
    public void hideAd() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);

        if (layout != null) {

            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Both banners are destroyed before the parent is torn down.
        if (this.amazonAdView != null) {
            this.amazonAdView.destroy();
        }
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
        // A disconnected service has already cleared mService, so no unbind happens in that case.
        if (mService != null) {
            unbindService(mServiceConn);
        }

    }

    /**
     * Each of the following launchers starts its screen with no extras.
     */
    public void settings() {
        Intent settingsActivity = new Intent(HomeBaseActivity.this, SettingsActivity.class);
        startActivity(settingsActivity);
    }

    public void labels() {
        // The label screen opens only after the ad dialog reports it closed.
        AdDialog adDialog = new AdDialog(HomeBaseActivity.this);
        adDialog.show(new AdDialog.AdCloseListener() {
            @Override
            public void onClose() {
                Intent labelActivity = new Intent(HomeBaseActivity.this, LabelActivity.class);
                startActivity(labelActivity);
            }
        });
    }

    public void loadGalleryVideos() {
        Intent intent = new Intent(HomeBaseActivity.this, GalleryVideosActivity.class);
        startActivity(intent);
    }

    public void loadGalleryImages() {
        Intent intent = new Intent(HomeBaseActivity.this, GalleryImagesActivity.class);
        startActivity(intent);
    }

    public void loadGalleryAudios() {
        Intent intent = new Intent(HomeBaseActivity.this, GalleryAudiosActivity.class);
        startActivity(intent);
    }


    /**
     * Asks billing API version 3 for owned in-app items and marks the app premium if any purchase
     * carries the configured payload.
     */
    private void anyHideInAppSetup() {
        try {
            // A null continuation token asks for the first page of owned items.
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            Logger.i(TAG, "Resposne code is = " + response);
            // 0 is the billing OK response; any other code skips the scan without logging beyond
            // the code.
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");


                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    Logger.i(TAG, "Loop i = " + i + ", anyHideInAppSetup >>>> purchased items data is = [" + purchaseData + "]");

                    Logger.i(TAG, "Loop i = " + i + ", anyHideInAppSetup >>>> Now parsing purchase item data");
                    Gson gson = new Gson();
                    PurchaseData pData = gson.fromJson(purchaseData, PurchaseData.class);
                    String WIND_SAFE_MANAGED_ITEM_PRODUCT_ID = getResources().getString(R.string.wind_safe_managed_item_product_id);
                    Logger.i(TAG, "Loop i = " + i + ", Purchased_Constant = " + WIND_SAFE_MANAGED_ITEM_PRODUCT_ID + ", purchase payload is = [" + pData.getDeveloperPayload() + "]");
                    // The match is on the developer payload, not the product id; a match stores
                    // "1" under IS_PREMIUM_VERSION, sets the static flag and removes the banner.
                    if (pData != null && WIND_SAFE_MANAGED_ITEM_PRODUCT_ID.equals(pData.getDeveloperPayload())) {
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
            // A remote failure is only logged, and the premium state stays as it was.
            Logger.i(TAG, "Exception >>>> Error message = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Receives the billing binder from the bind in onCreate.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            if (mService != null) {
                // The purchase scan runs only when the package name matches this literal exactly.
                if (getPackageName().equals("com.selmetix.anyhide")) {
                    anyHideInAppSetup();
                }
            }
        }
    };


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The index is saved before the parent stores its own state.
        savedInstanceState.putInt("SelectedNavigationIndex", getSupportActionBar().getSelectedNavigationIndex());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home button opens the drawer from the start edge; every other item goes to the
        // parent.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Runs only once write permission is held: sets the shared permission flag, replaces the
     * container's content with a new HomeFragment, and looks up the drawer.
     */
    private void setupTabs() {
        Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE = true;
        RelativeLayout fragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new HomeFragment();
        // The empty tag means the fragment cannot be told apart by tag later.
        fragmentTransaction.replace(fragmentContainer.getId(), fragment, "");
        fragmentTransaction.commit();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer listener is set only when the layout has a navigation view.
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The drawer closes before the action runs, and each selection reports as
                        // handled.
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawers();
                        }
                        executeActionId(menuItem.getItemId());
                        return true;
                    }
                });
    }

    /**
     * Maps a drawer item id to its screen; unknown ids do nothing.
     */
    public void executeActionId(int actionId) {
        if (actionId == R.id.menu_phone_sd_card) {
            // "/" opens the explorer at the file system root.
            openExplorer("/");
        } else if (actionId == R.id.menu_label) {
            labels();
        } else if (actionId == R.id.menu_gallery_videos) {
            loadGalleryVideos();
        } else if (actionId == R.id.menu_gallery_images) {
            loadGalleryImages();
        } else if (actionId == R.id.menu_gallery_audios) {
            loadGalleryAudios();
            // File categories
        } else if (actionId == R.id.menu_dcim) {
            // Public folders are resolved on each call, so the path follows the current external
            // storage.
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath());
        } else if (actionId == R.id.menu_movies) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getAbsolutePath());
        } else if (actionId == R.id.menu_pictures) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath());
        } else if (actionId == R.id.menu_music) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC).getAbsolutePath());
        } else if (actionId == R.id.menu_downloads) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        } else if (actionId == R.id.menu_podcasts) {
            openExplorer(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PODCASTS).getAbsolutePath());
            // Social
        } else if (actionId == R.id.menu_social_fb) {
            Intent intent = new Intent(this, StreamActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Shows an ad dialog and, once it closes, opens the explorer at the given path in
     * file-and-folder picking mode.
     */
    private void openExplorer(final String path) {
        File folder = new File(path);
        // A path that does not exist shows a toast with only its last name part instead of opening
        // the explorer.
        if (folder != null && folder.exists()) {
            AdDialog adDialog = new AdDialog(HomeBaseActivity.this);
            adDialog.show(new AdDialog.AdCloseListener() {
                @Override
                public void onClose() {
                    Intent myIntent = new Intent(HomeBaseActivity.this, ExplorerActivity.class);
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
     * Sets the button icon from the fragment's filter: the phone icon for external storage and the
     * SD icon for any other value, stores the filter as the button's tag, then asks the fragment
     * to switch storage.
     */
    private void updateFabState(CursorFragment fragment) {
        String tag = fragment.getFilterType();
        // Calling equals on the filter means a null filter throws here.
        if (tag.equals(Constants.STORAGE_EXTERNAL)) {
            fab.setImageResource(R.drawable.ic_action_hardware_phone_android);
        } else {
            fab.setImageResource(R.drawable.ic_action_device_sd_storage_white);
        }
        fab.setTag(tag);
        fragment.switchStorage();
    }

    @Override
    public void onBackPressed() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // An open drawer takes the back press and closes; only a closed drawer lets back leave the
        // screen.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(navigationView)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Same value as REQUEST_CODE, 9; being a final int set from a constant, it can serve as a case
     * label below.
     */
    final int PERMISSION_REQUEST_CODE = REQUEST_CODE;
    /**
     * Raised by a granted permission result and cleared once onResume builds the tabs.
     */
    private boolean permissionGranted = false;

    private void checkPermissions() {
        int hasWriteStoragePermission =
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is due, as on a first request, both write and read are asked for;
            // when a rationale is due, only write is asked for again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            }
        } else {
            setupTabs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Every other request code goes to the parent.
            case PERMISSION_REQUEST_CODE: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Write counts only when the results grant it, so an interrupted request (empty
                // arrays) grants nothing; read may not be asked for (see checkPermissions)
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Results overwrite the defaults by name. For example, a request for write alone
                // granted gives write GRANTED and read left at its GRANTED default, so the check
                // passes.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for Permissions
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Tabs are not built here; onResume does it after this result.
                    permissionGranted = true;

                } else {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    // Any denial closes the screen, so the home content never appears without
                    // storage access.
                    this.finish();
                    return;
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
