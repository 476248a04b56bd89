/*
 * Shows a single Posts tab backed by StreamFragment under a toolbar titled Facebook, reusing
 * TabsActivity for the pager, tabs, ads and list/grid state. TabsActivity's onCreate sets the
 * layout and calls setupViewPager before this class sets up its toolbar and creates the sync
 * account through SyncUtils. The options menu adds a list/grid toggle whose icon names the mode a
 * tap switches to.
 */
package com.app.ui;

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
import android.view.MenuInflater;
import android.view.MenuItem;

import com.app.fragments.BaseFragment;
import com.app.fragments.StreamFragment;
import com.app.service.datasync.SyncUtils;

import java.util.ArrayList;
import java.util.List;

public class StreamActivity extends TabsActivity {
    protected String TAG = "StreamActivity";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already set the content view that holds the
        // toolbar.
        setupToolbar();
        SyncUtils.createSyncAccount(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.facebook_view_menu, menu);

        // In list mode the item offers grid, and vice versa. It is shown only when the current
        // page's fragment is a BaseFragment; if that fragment is not found yet, the item keeps its
        // inflated visibility.
        MenuItem item = menu.findItem(R.id.menu_action_toggle);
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
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }

        // Called after inflating so TabsActivity can find and cache the toggle item.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and title taps go through the inherited executeActionId; the toggle flips the
        // list/grid mode and updates the current page.
        executeActionId(item.getItemId());
        if (item.getItemId() == R.id.menu_action_toggle) {
            toggle(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupViewPager(ViewPager viewPager) {
        // Only one page is added, so the tab strip holds a single Posts tab.
        Adapter adapter = new Adapter(getSupportFragmentManager(), this);
        adapter.addFragment(new StreamFragment(), "Posts");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void setupTabsIcons(TabLayout tabLayout) {
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Facebook");
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so one
     * index gives a matching pair. getItemId is left at its default position value, which
     * findFragmentByPosition relies on to build the fragment tag.
     */
    static class Adapter extends FragmentPagerAdapter {
        Context mContext = null;
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm, Context context) {
            super(fm);
            this.mContext = context;
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

    }

}
