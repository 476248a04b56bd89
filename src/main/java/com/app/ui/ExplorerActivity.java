/*
 * Browses folders on storage so the user can cast a media file or add it to a label. onCreate
 * fixes the root folder (baseDir) from the launching intent or from saved state. updateFolderView
 * then calls calculateFilesInFolder, which fills the shared publicFiles list and moves
 * currentShownDir, and then renderFolderViewPanel, which binds that list to a grid through
 * ExplorerViewAdapter. Tapping a row opens a folder or passes a file to onItemTap, which shows a
 * cast popup when a cast device is connected and otherwise opens the label screen. Back navigation
 * climbs parent folders until the shown folder equals baseDir, and a banner ad is added unless the
 * package name matches the premium one.
 */
package com.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.app.cast.CCManager;
import com.app.common.BitmapServiceLocator;
import com.app.common.CastItem;
import com.app.common.FileNameComparator;
import com.app.common.util.CastUtil;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Message;
import com.app.common.util.Util;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.framework.CastContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ExplorerActivity extends CastBaseActivity {

	protected String TAG = "ExplorerActivity";
	BitmapServiceLocator bitmapServiceLocator = null;
	/**
	 * Created on the first render of a non-empty folder and reused for every later folder; it
	 * reads publicFiles directly instead of holding its own copy.
	 */
	ExplorerViewAdapter explorerViewAdapter = null;
	/**
	 * Folder whose entries are listed; calculateFilesInFolder and onBackPressed move it, and
	 * onSaveInstanceState stores its path.
	 */
	private File currentShownDir = null;
	/**
	 * Root of navigation: back presses climb parent folders only down to this folder and then
	 * leave the activity.
	 */
	private File baseDir = null;
	/**
	 * Entries of the shown folder in display order, with all folders before all files and each
	 * group sorted by FileNameComparator; adapter positions and view tags index into this list.
	 */
	private ArrayList<File> publicFiles = new ArrayList<File>(5);
	/**
	 * Chooses which entries calculateFilesInFolder keeps: PICK_FILE_OLNY drops folders,
	 * PICK_FOLDER_OLNY drops files, and any other value keeps both.
	 */
	int showContentOption = Constants.PICK_FILE_AND_FOLDER;
	/**
	 * Overwritten from a resource integer each time a non-empty folder is rendered.
	 */
	int NO_OF_COLUMNS_OF_FOLDER_VIEW = 1;
	/**
	 * Amazon AD view
	 */
	AdLayout amazonAdView = null;
	/**
	 * AdMob banner, created only when the build is neither premium nor marked for Amazon; released
	 * in onDestroy.
	 */
	AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.explorer_view);

		String packageName = getPackageName();
		// The premium flag must be set before showAd, because showAd reads it to decide between
		// adding a banner and hiding the ad area.
		if (packageName.equals(getString(R.string.premium_app_package_name))) {
			Constants.isPremiumVersion = true;
		}
		showAd();

		// On restore, both saved folders must still exist. If storage was unmounted since the
		// save, the activity shows a toast and closes instead of listing a missing folder.
		if (savedInstanceState != null) {
			String dir = savedInstanceState.getString("baseDir");
			if (dir != null) {
				baseDir = new File(dir);
			}
			dir = savedInstanceState.getString("shownDirPath");
			if (dir != null) {
				currentShownDir = new File(dir);
			}

			if (baseDir == null || baseDir.exists() == false
					|| currentShownDir == null
					|| currentShownDir.exists() == false) {
				Message.showToast(this,
						"Make sure your SD card is mounted properly.");
				finish();
				return;
			}
			// A missing key falls back to PICK_FOLDER_OLNY here, while a fresh start without the
			// extra falls back to PICK_FILE_AND_FOLDER.
			showContentOption = savedInstanceState.getInt("showContentOption",
					Constants.PICK_FOLDER_OLNY);
		} else {
			Intent intent = getIntent();
			showContentOption = intent.getIntExtra("showContentOption",
					Constants.PICK_FILE_AND_FOLDER);

			String dirPath = intent.getStringExtra("shownDirPath");
			if (dirPath != null) {
				currentShownDir = new File(dirPath);
			}
			if (currentShownDir == null || currentShownDir.exists() == false) {
				Message.showToast(this,
						"Make sure your SD card is mounted properly.");
				finish();
				return;
			}

			// On a fresh start the requested folder is also the root, so pressing back from it
			// closes the activity at once.
			baseDir = currentShownDir;
		}

		// The toolbar must be set up before the first listing, because calculateFilesInFolder
		// writes the path subtitle through getSupportActionBar without a null check.
		setupToolbar();
		updateFolderView();
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {

			ab.setDisplayHomeAsUpEnabled(true);
			// The title only tells whether the start folder is the filesystem root: new
			// File("/").getName() returns "" and gives "SD Card", while any named folder gives
			// "Explorer".
			String dirName = currentShownDir.getName();
			if (dirName != null
					&& (dirName.equals("") || dirName.equals(File.separator))) {
				dirName = "SD Card";
			} else {
				dirName = "Explorer";
			}
			ab.setTitle(dirName);
		}

	}

	@Override
	protected void onResume() {
		// The premium check is repeated on each resume, before the superclass runs.
		String packageName = getPackageName();
		if (packageName.equals(getString(R.string.premium_app_package_name))) {
			Constants.isPremiumVersion = true;
		}

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the shown folders and the content option
		savedInstanceState.putString("baseDir", baseDir.getAbsolutePath());
		// These keys must match the ones onCreate reads back on restore.
		savedInstanceState.putString("shownDirPath",
				currentShownDir.getAbsolutePath());
		savedInstanceState.putInt("showContentOption", showContentOption);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * A premium build clears and hides the ad container. Otherwise an Amazon banner is used when
	 * the is_for_amazon string equals "true", and an AdMob banner is used in every other case;
	 * AdMob setup errors are only logged, leaving the area empty.
	 */
	public void showAd() {
		if (Constants.isPremiumVersion == false) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
			if (getResources().getString(R.string.is_for_amazon).equals("true")) {
				amazonAdView = new AdLayout(this);
				layout.addView(amazonAdView, p);
				AdTargetingOptions adOptions = new AdTargetingOptions();
				amazonAdView.loadAd(adOptions);
			} else {
				// Show admob
				try {
					adView = new AdView(this);
					adView.setAdSize(AdSize.BANNER);
					adView.setAdUnitId(getResources().getString(
							R.string.admob_ad_unit_id));
					layout.addView(adView, p);

					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				} catch (Exception e) {
					Logger.i(TAG, e.toString());
				}

			}
		} else {
			// Hide add
			hideAd();
		}

	}

	@Override
	protected void onDestroy() {
		if (amazonAdView != null) {
			amazonAdView.destroy();
			amazonAdView = null;
		}
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		if (bitmapServiceLocator != null) {
			bitmapServiceLocator.onDestry();
		}

		explorerViewAdapter = null;
		currentShownDir = null;
		baseDir = null;
		// The list is also set to null, which the adapter's getCount treats as zero items.
		publicFiles.clear();
		publicFiles = null;
		super.onDestroy();
	}

	/**
	 * Lists the given folder, makes it the shown folder and fills the shown
	 * list with its sorted sub folders and supported files, depending on the
	 * content option.
	 * 
	 * @param currentSelectedPublicDir
	 *            the folder to list
	 */
	public void calculateFilesInFolder(File currentSelectedPublicDir) {

		// A null or missing folder is logged and ignored, so the shown folder, the subtitle and
		// the list keep their previous state.
		if (currentSelectedPublicDir == null) {
			Logger.e(TAG,
					"calculateFilesInFolder>> currentSelectedPublicDir is null");
			return;
		} else if (currentSelectedPublicDir.exists() == false) {
			Logger.e(TAG, "currentSelectedPublicDir ["
					+ currentSelectedPublicDir.getName() + "] does not exits");
			return;
		}

		ArrayList<File> filesList = new ArrayList<File>(5);
		ArrayList<File> foldersList = new ArrayList<File>(5);
		File files[] = currentSelectedPublicDir.listFiles();
		// listFiles returns null for an unreadable folder; this then counts as empty, and the view
		// still moves to it and shows the empty message.
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.exists() == true) {
					if (f.isDirectory()) {
						foldersList.add(f);
					} else {
						int type = Util.getFileType(f);
						// A file for which getFileType returns -1 is never listed; folders are
						// kept whatever their type.
						if (type != -1) {
							filesList.add(f);
						}
					}
				}
			}
		}

		// The shown folder changes only after a successful listing, so a failed call leaves back
		// navigation unchanged.
		currentShownDir = currentSelectedPublicDir;
		ActionBar ab = getSupportActionBar();
		ab.setSubtitle(Html.fromHtml(currentShownDir.getAbsolutePath()));
		publicFiles.clear();
		// Example: a folder holding folders "b" and "a" and two recognised files yields the two
		// folders followed by the two files; with PICK_FOLDER_OLNY only the folders remain.
		if (showContentOption != Constants.PICK_FILE_OLNY) {
			if (foldersList.size() > 0) {
				Collections.sort(foldersList, new FileNameComparator());
				publicFiles.addAll(foldersList);
			}
		}
		if (showContentOption != Constants.PICK_FOLDER_OLNY) {
			if (filesList.size() > 0) {
				Collections.sort(filesList, new FileNameComparator());
				publicFiles.addAll(filesList);
			}
		}
	}

	/**
	 * Method to be called when there is an tap event over ListItem
	 * 
	 * @param file
	 *            the tapped file
	 * @param menu
	 *            the view the popup is anchored to
	 */
	private void onItemTap(File file, View menu) {
		// A file deleted since the grid was drawn is ignored.
		if (file == null || file.exists() == false) {
			return;
		}

		int fileType = Util.getFileType(file);
		// The item carries the path, the file type, the name of the parent folder as its bucket
		// and the folder source, so later screens can rebuild it without a media-store entry.
		CastItem castItem = new CastItem(file.getName(), file.getAbsolutePath(),
				-1);
		castItem.setSource(Constants.SOURCE_FOLDER);
		castItem.setType(fileType);
		castItem.setDuration("");
		castItem.setBucket(file.getParentFile().getName());
		CastContext.
				getSharedInstance(getApplicationContext())
				.getSessionManager().getCurrentCastSession();

		// Connected: the action popup is anchored at the tapped view. Not connected: the label
		// screen is opened with the parent of that view.
		if (CCManager.getInstance(getApplicationContext()).
				isConnected(getApplicationContext())) {
			CastUtil.showPopup(this, null, menu, castItem, false);
		} else {
			CastUtil.onLoadLabelAddRemoveActivity(this, (View) menu.getParent(),
					castItem);
		}
	}

	@Override
	public void onBackPressed() {
		// Without a shown folder there is nothing to climb, so the default back action runs.
		if (currentShownDir == null) {
			super.onBackPressed();
			return;
		}

		// File.equals compares paths, so the root is recognised even when baseDir and
		// currentShownDir are different File objects.
		if (currentShownDir.equals(baseDir)) {
			// Call super
			super.onBackPressed();
		} else {
			currentShownDir = currentShownDir.getParentFile();
			updateFolderView();
		}
	}

	private void renderFolderViewPanel() {
		GridView publicFilesGridView = (GridView) findViewById(R.id.privateFilesGridView);
		TextView message = (TextView) findViewById(R.id.message);
		// An empty list shows the message view and hides the grid, so a folder with nothing
		// selectable under the current option is not shown as a blank grid.
		if (publicFiles.size() == 0) {
			message.setVisibility(View.VISIBLE);
			publicFilesGridView.setVisibility(View.GONE);
		} else {
			message.setVisibility(View.GONE);
			NO_OF_COLUMNS_OF_FOLDER_VIEW = getResources().getInteger(
					R.integer.folder_view_number_of_columns);
			publicFilesGridView.setNumColumns(NO_OF_COLUMNS_OF_FOLDER_VIEW);

			publicFilesGridView.setVisibility(View.VISIBLE);
			if (explorerViewAdapter == null) {
				explorerViewAdapter = new ExplorerViewAdapter(this);
			}
			publicFilesGridView.setAdapter(explorerViewAdapter);
			// The adapter is re-attached and notified on every render, because it reads
			// publicFiles live and the list was refilled in place.
			explorerViewAdapter.notifyDataSetChanged();

		}

	}

	public void updateFolderView() {
		calculateFilesInFolder(currentShownDir);
		renderFolderViewPanel();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_action_bar_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		executeActionId(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	private void executeActionId(int actionId) {
		// The toolbar up arrow acts like back, climbing one folder at a time rather than leaving
		// at once.
		if (actionId == android.R.id.title || actionId == android.R.id.home) {
			onBackPressed();
		}
	}

	public void hideAd() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
		if (layout != null) {
			layout.removeAllViews();
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Draws one row per publicFiles entry. Rows and their menu buttons carry their position as a
	 * tag, and click handlers read the list again when clicked, so a click that arrives after the
	 * list shrank is logged and ignored.
	 */
	public class ExplorerViewAdapter extends BaseAdapter {

		private Context mContext = null;

		public ExplorerViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return publicFiles == null ? 0 : publicFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, so every field below is reset on each call, including the
			// menu visibility and both click listeners.
			if (view == null) {
				view = View.inflate(mContext,
						R.layout.explorer_row_item, null);

			}
			view.setTag(Integer.valueOf(position));
			File file = publicFiles.get(position);
			String fileName = file.getName();
			TextView tv = (TextView) view.findViewById(R.id.fileName);
			tv.setText(fileName);
			ImageButton menu = (ImageButton) view.findViewById(R.id.menu);
			menu.setTag(Integer.valueOf(position));
			menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					if (index.intValue() >= publicFiles.size()) {
						Logger.e(TAG, "Invalid index [" + index.intValue()
								+ "], " + "While publicFiles list size is "
								+ publicFiles.size());
						return;
					}
					File file = publicFiles.get(index);
					if (file == null) {
						Logger.e(TAG, "File is null or does not exits. "
								+ "File is [" + file + "]");
						return;
					} else if (file.exists() == false) {
						Message.showToast(ExplorerActivity.this, "File/Dir having name [" + file.getName()
										+ "] does not exist or make sure your SD card is mounted properly.");
						return;
					}
					// The menu button acts only on files; a tap on a folder's menu button does
					// nothing, even though that button is hidden for folders anyway.
					if (file.isFile()) {
						onItemTap(file, v);
						return;
					}
					return;
				}
			});

			// The menu button starts visible and is hidden again for folders and for files that
			// are not audio, video or image.
			if (menu != null) {
				menu.setVisibility(View.VISIBLE);
			}

			ImageView img = (ImageView) view.findViewById(R.id.imageView);
			if (file.isDirectory()) {
				if (menu != null) {
					menu.setVisibility(View.GONE);
				}
				Glide.with(ExplorerActivity.this)
					.load(R.drawable.ic_drawer_folder)
					.into(img);
			} else {
				int type = Util.getFileType(file);
				// Audio, video and image files get a 144 by 144 center-cropped thumbnail loaded
				// from the file Uri; every other file gets a generic icon.
				if (type == Constants.FILE_TYPE_AUDIO) {
					Glide.with(ExplorerActivity.this)
						.load(Uri.fromFile(new File(file.getAbsolutePath())))
							.override(144, 144)
							.centerCrop()
							.into(img);
				} else if (type == Constants.FILE_TYPE_VIDEO || type == Constants.FILE_TYPE_IMAGE) {
					Glide.with(ExplorerActivity.this)
						.load(Uri.fromFile( new File(file.getAbsolutePath())))
							.override(144, 144)
							.centerCrop()
							.into(img);
				} else {
					Glide.with(ExplorerActivity.this)
						.load(R.drawable.ic_file)
						.into(img);

					if (menu != null) {
						menu.setVisibility(View.GONE);
					}
				}
			}
			img.setVisibility(View.VISIBLE);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Integer index = (Integer) v.getTag();
					if (index.intValue() >= publicFiles.size()) {
						Logger.e(TAG, "Invalid index [" + index.intValue()
								+ "], While publicFiles list size is "
								+ publicFiles.size());
						return;
					}
					File file = publicFiles.get(index);
					if (file == null) {
						Logger.e(TAG, "File is null or does not exits. "
								+ "File is [" + file + "]");
						return;
					} else if (file.exists() == false) {
						Message.showToast(ExplorerActivity.this,
								"File/Dir having name [" + file.getName()
										+ "] does not exist or make sure your SD card is mounted properly.");
						return;
					}
					// Open folder for a folder

					if (file.isDirectory()) {
						// Opening a folder does the same work as updateFolderView, run directly on
						// the tapped folder.
						calculateFilesInFolder(file);
						renderFolderViewPanel();
					} else if (Util.getFileType(file) == -1) {
						Message.showToast(ExplorerActivity.this,
								"File "+ file.getName() + " is not an video or image or music."
										+ " Please choose any video or image or music file.");

					} else {
						// A recognised file is handed to onItemTap anchored at this row's menu
						// button, so the popup appears at the same place as after a tap on the
						// menu.
						ImageButton menu = (ImageButton) v
								.findViewById(R.id.menu);
						if (menu == null) {
							Message.showToast(ExplorerActivity.this,
											"Unable to execute command. Please contact with app developer.");
						} else {
							onItemTap(file, menu);
						}
					}
				}
			});
			return view;
		}
	}
}
