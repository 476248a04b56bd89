/*
 * Shows local images in two tabs, "Buckets" then "All", on the TabsActivity base, with a toolbar
 * titled "Local Images" and a back arrow. The menu from gallery_view_basic_menu holds a list/grid
 * toggle whose icon and title follow isListView. The toggle is visible only when the fragment on
 * the current page is a BaseFragment. Item selections go to executeActionId first, then the toggle
 * item is handed to toggle, then the superclass handles it.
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

import com.app.fragments.BaseFragment;
import com.app.fragments.archive.GalleryImageBucketsFragment;
import com.app.fragments.archive.GalleryImageFragment;
import com.app.ui.R;
import com.app.ui.TabsActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryImagesActivity extends TabsActivity {
  protected String TAG = "GalleryImagesActivity";

  @Override
  public void onConnected() { }

  @Override
  public void onDisconnected() { }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupToolbar();

  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.gallery_view_basic_menu, menu);
    MenuItem item = menu.findItem(R.id.menu_action_toggle);
    // Shows the mode the user would switch to: list view offers the grid icon and "Show as grid".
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
      // Hidden for pages that are not a BaseFragment; left as inflated when the pager or fragment
      // cannot be found.
      Fragment fragment = findFragmentByPosition(index);
      if (fragment != null) {
        if (fragment instanceof BaseFragment) {
          item.setVisible(true);
        } else {
          item.setVisible(false);
        }
      }
    }
    super.onCreateOptionsMenu(menu);
    // Always true, so the menu is displayed whatever the superclass returns.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Every id passes through executeActionId, including the toggle.
    executeActionId(item.getItemId());
    if (item.getItemId() == R.id.menu_action_toggle) {
      toggle(item);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setupViewPager(final ViewPager viewPager) {
    Adapter adapter = new Adapter(getSupportFragmentManager(), this);
    // Adding order sets the tab positions: Buckets is page 0 and All is page 1.
    adapter.addFragment(new GalleryImageBucketsFragment(), "Buckets");
    adapter.addFragment(new GalleryImageFragment(), "All");
    viewPager.setAdapter(adapter);
  }

  @Override
  public void setupTabsIcons(final TabLayout tabLayout) {

  }

  private void setupToolbar() {
    // Stored in the inherited mToolbar and titled before it becomes the action bar.
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    mToolbar.setTitle("Local Images");
    setSupportActionBar(mToolbar);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
      ab.setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * The fragment and title lists grow together in addFragment, so position i maps to both. getItem
   * and getPageTitle throw IndexOutOfBoundsException outside 0..count-1.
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
