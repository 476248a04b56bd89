/*
 * Shows device videos in four tabs, Albums, Buckets, Artists and All, on the TabsActivity base,
 * and records in shared preferences that the user has opened it. The toolbar becomes the action
 * bar, titled "Videos" with a back arrow. The menu from gallery_view_basic_menu has a list/grid
 * toggle whose icon and title follow isListView, and whose visibility follows the fragment on the
 * current page. Selections reach executeActionId, then toggle for the toggle item, then the
 * superclass.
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
import com.app.fragments.GalleryVideoFragment;
import com.app.fragments.archive.GalleryVideoAlbumFragment;
import com.app.fragments.archive.GalleryVideoArtistFragment;
import com.app.fragments.archive.GalleryVideoBucketsFragment;
import com.app.ui.R;
import com.app.ui.TabsActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryVideosActivity extends TabsActivity {
  protected String TAG = "GalleryVideosActivity";

  @Override
  public void onConnected() { }

  @Override
  public void onDisconnected() { }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupToolbar();
    SharedPreferencesController sp = SharedPreferencesController.getInstance(this);
    // Set to true on each creation, so the flag marks that this screen has been opened at least
    // once.
    sp.saveBoolean(Constants.IS_USER_TRIED_DEVICE_VIDEO, true);
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.gallery_view_basic_menu, menu);
    MenuItem item = menu.findItem(R.id.menu_action_toggle);
    // Icon and title name the other mode: in list view the item offers "Show as grid".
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
      // Only a BaseFragment page shows the toggle; if the pager or fragment is missing, visibility
      // stays as inflated.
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
    // Returns true so the menu is shown even if the superclass returns false.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // executeActionId receives every item id before the toggle check.
    executeActionId(item.getItemId());
    if (item.getItemId() == R.id.menu_action_toggle) {
      toggle(item);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setupViewPager(final ViewPager viewPager) {
    Adapter adapter = new Adapter(getSupportFragmentManager(), this);
    // Adding order fixes tab positions 0 to 3: Albums, Buckets, Artists, All.
    adapter.addFragment(new GalleryVideoAlbumFragment(), "Albums");
    adapter.addFragment(new GalleryVideoBucketsFragment(), "Buckets");
    adapter.addFragment(new GalleryVideoArtistFragment(), "Artists");
    adapter.addFragment(new GalleryVideoFragment(), "All");
    viewPager.setAdapter(adapter);
  }

  @Override
  public void setupTabsIcons(final TabLayout tabLayout) {

  }

  private void setupToolbar() {
    // Held only in a local variable. The title goes on the action bar, so it is applied only when
    // getSupportActionBar returns non-null.
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setTitle("Videos");
      ab.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
      ab.setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * Two lists kept in step by addFragment give each position its fragment and title. getCount is
   * their size, and any position out of range throws IndexOutOfBoundsException.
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
