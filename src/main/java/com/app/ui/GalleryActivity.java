/*
 * Top-level gallery screen: a tabbed pager of five fragments below a toolbar, with a menu item
 * that switches between grid and list display. setupViewPager adds the pages in a fixed order, and
 * setupTabsIcons gives each tab its icon by the same position. Tab index 1 gets a custom header
 * view. Until the user dismisses it once, a showcase intro points at that header and then scrolls
 * the pager to it. The toggle item is visible only while the current page is a BaseFragment.
 */
package com.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.app.fragments.BaseFragment;
import com.app.fragments.GalleryAudioFragment;
import com.app.fragments.GalleryVideoFragment;
import com.app.fragments.LabelsFragment;
import com.app.fragments.StreamFragment;
import com.app.fragments.archive.GalleryImageFragment;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.sample.cast.refplayer.settings.CastPreference;
import com.googleanalytics.CastAnalytics;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {

	protected String TAG = "GalleryActivity";
	private ShowcaseView showcaseView = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar();
		CastAnalytics.getInstance().registerPage("Gallery");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gallery_view_menu, menu);
		MenuItem item = menu.findItem(R.id.menu_action_toggle);

		// The icon and title describe the mode a tap switches to: in list mode the item offers
		// "Show as grid".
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
			// If no fragment is found for the current page, the toggle keeps whatever visibility
			// the inflated menu gave it.
			if (fragment != null) {
				if ((fragment instanceof BaseFragment) == true) {
					item.setVisible(true);
				} else {
					item.setVisible(false);
				}
			}
		}
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		executeActionId(item.getItemId());
		// toggle runs only for the toggle item, after the shared action handling.
		if (item.getItemId() == R.id.menu_action_toggle) {
			toggle(item);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setupViewPager(ViewPager viewPager) {
		// The order of addFragment calls sets page positions, which must match the order of
		// iconArray in setupTabsIcons and the index 1 that the Facebook intro targets and scrolls
		// to.
		Adapter adapter = new Adapter(getSupportFragmentManager(), this);
		adapter.addFragment(new LabelsFragment(), "Collections");
		adapter.addFragment(new StreamFragment(), "FB");
		adapter.addFragment(new GalleryVideoFragment(), "Videos");
		adapter.addFragment(new GalleryAudioFragment(), "Music");
		adapter.addFragment(new GalleryImageFragment(), "Images");
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void setupTabsIcons(TabLayout tabLayout) {
		int[] iconArray = { R.drawable.ic_action_maps_local_offer_white,
				R.drawable.ic_action_fb_white, R.drawable.ic_action_av_videocam,
				R.drawable.ic_action_hardware_headset,
				R.drawable.ic_action_image_image_white };
		// One icon per tab by position, so the tab count must not exceed the five icons in the
		// array.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null) {
				tab.setIcon(iconArray[i]);
				tab.setText("");

				// The tab at index 1 gets its own inflated header, and setupFacebookIntro uses
				// that header view as the intro target.
				if (i == 1) {
					View child = getLayoutInflater().inflate(
							R.layout.tab_header_custom_view_for_facebook,
							null);
					tab.setCustomView(child);
				} else {
					tab.setIcon(iconArray[i]);
					tab.setText("");
				}

			}
		}

		if (CastPreference.isFBIntroShown(GalleryActivity.this) == false) {
			// The intro runs one second later, and setupFacebookIntro checks the shown flag again
			// before building anything.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setupFacebookIntro();
				}
			}, 1000);

		}
	}

	private void setupToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("Gallery");
		setSupportActionBar(mToolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);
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
	 * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
	 * one position indexes both.
	 */
	static class Adapter extends FragmentPagerAdapter {
		Context mContext = null;
		private final List<Fragment> mFragments = new ArrayList<Fragment>();
		private final List<String> mFragmentTitles = new ArrayList<String>();

		public Adapter(FragmentManager fm, Context context) {
			super(fm);
			mContext = context;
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

	private void setupCollectionIntro() {
		if (CastPreference.isCollectionIntroShown(GalleryActivity.this) == false) {
		}
	}

	private void setupFacebookIntro() {
		if (CastPreference.isFBIntroShown(GalleryActivity.this) == false) {
			TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

			showcaseView = new ShowcaseView.Builder(this)
					.setTarget(new ViewTarget(tabLayout.getTabAt(1).getCustomView()))
					.setContentTitle(R.string.intro_fb_title)
					.setContentText(R.string.intro_fb_detail)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The flag is stored first so the intro is not shown again; the intro
							// is then hidden and the pager scrolls smoothly to the Facebook page.
							CastPreference.setFBIntroShown(GalleryActivity.this);
							showcaseView.hide();
							showcaseView = null;
							ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
							viewPager.setCurrentItem(1, true);
						}
					}).build();
		}
	}
}
