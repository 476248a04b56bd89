/*
 * Hosts a tabbed screen on the TabsActivity base whose one page is a FacebookFragment titled
 * "Facebook". On creation it installs the toolbar as the action bar and records in shared
 * preferences that the user has reached this screen. The options menu has a list/grid toggle whose
 * icon and title follow isListView. Its visibility follows the fragment on the current page.
 * Selecting any item first goes to executeActionId, and the toggle item is then passed to toggle.
 */
package com.app.ui.archive;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.fragments.BaseFragment;
import com.app.ui.R;
import com.app.ui.TabsActivity;

import java.util.ArrayList;
import java.util.List;

public class FBActivity extends TabsActivity {
    protected String TAG = "FBActivity";

    @Override
    public void onConnected() { }

    @Override
    public void onDisconnected() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        // Written on every creation, not only the first, so the stored flag stays true once this
        // screen has opened.
        SharedPreferencesController.getInstance(this).saveBoolean(Constants.IS_USER_LOGIN_ALREADY_ON_FB, true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_view_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_action_toggle);
        // The item offers the opposite mode: in list view it shows the grid icon and "Show as
        // grid", otherwise the list icon.
        if (isListView()) {
            item.setIcon(R.drawable.ic_action_action_view_module);
            item.setTitle("Show as grid");
        } else {
            item.setIcon(R.drawable.ic_action_action_view_list);
            item.setTitle("Show as list");
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            Fragment fragment = findFragmentByPosition(index);
            // When the pager or the fragment at the current index cannot be found, visibility
            // stays as inflated from the menu resource.
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }
        super.onCreateOptionsMenu(menu);
        // Returning true keeps the menu shown regardless of what the superclass returns.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // executeActionId sees every selected id, the toggle included, before toggle runs for it.
        executeActionId(item.getItemId());
        if (item.getItemId() == R.id.menu_action_toggle) {
            toggle(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupViewPager(final ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager(), this);
        adapter.addFragment(new FacebookFragment(), "Facebook");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void setupTabsIcons(final TabLayout tabLayout) {

    }

    private void setupToolbar() {
        // findViewById needs a content view holding R.id.toolbar to be in place already; a null
        // result would make setTitle throw.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Home");
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Pages come from two parallel lists kept in step by addFragment, so index i gives both the
     * fragment and its tab title. Pages must be added before the adapter is set on the pager, and
     * a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    static class Adapter extends FragmentPagerAdapter {
        Context mContext = null;

        private final List<Fragment> mFragments = new ArrayList<Fragment>();
        private final List<String> mFragmentTitles = new ArrayList<String>();

        public Adapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        public void addFragment(final Fragment fragment, final String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(final int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mFragmentTitles.get(position);
        }
    }
}
