/*
 * Builds the list of CastItem entries that a subclass shows, from one of three sources picked by
 * the source field: items stored under a label in the app database, MediaStore rows fetched
 * through a CursorLoader, or the media files that sit beside a chosen file in its folder. onCreate
 * reads its settings from the saved state or the launching Intent, then buildModelData fills the
 * shared list and sets currentSelectedIndex to the position of filePath. After that it calls the
 * abstract buildView. For the MediaStore source the list is filled later, in onLoadFinished, so
 * buildView runs there instead. Subclasses read list, currentSelectedIndex and the other protected
 * fields once buildView is called.
 */
package com.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import com.app.common.CastItem;
import com.app.common.FileNameComparator;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.database.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Subclasses supply buildView, which is called after list has been rebuilt.
 */
public abstract class CastViewerDataModelingActivity extends
		AppCompatActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static String TAG = "CastViewerDataPopulateActivity";

	/**
	 * Shared model: each build path clears and refills it, and a loader reset empties it.
	 */
	protected ArrayList<CastItem> list = new ArrayList<>(5);
	protected int source = 0;
	protected String filterType = Constants.STORAGE_EXTERNAL;
	protected String filePath = "";
	protected String fileTitle = "";
	protected String description = "";
	protected int contentType = Constants.FILE_TYPE_VIDEO;
	/**
	 * Position in list of the item whose path equals filePath; it keeps its earlier value, 0 by
	 * default, when no item matches.
	 */
	protected int currentSelectedIndex = 0;
	/**
	 * Taken only from the directCast extra and not written to the saved state, so a recreated
	 * activity keeps the default false.
	 */
	protected boolean isDirectCastEnabled = false;
	/**
	 * Database key used when source is SOURCE_LABELS; -1 when the Intent or saved state carries
	 * none.
	 */
	protected int labelId = -1;
	protected String actionBarTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cast_viewer);

		Intent intent = null;
		// Saved state takes precedence over the Intent, and only the saved state restores
		// currentSelectedIndex; on a fresh start it stays 0 until a build path sets it.
		if (savedInstanceState != null) {
			labelId = savedInstanceState.getInt("labelId", -1);
			actionBarTitle = savedInstanceState
					.getString("actionBarTitle");
			source = savedInstanceState.getInt("source", Constants.SOURCE_LABELS);
			filePath = savedInstanceState
					.getString("filePath");
			fileTitle = savedInstanceState
					.getString("fileTitle");
			currentSelectedIndex = savedInstanceState.getInt(
					"currentSelectedIndex", 0);
			description = savedInstanceState
					.getString("description");
			filterType = savedInstanceState
					.getString("storageType");
			contentType = savedInstanceState.getInt(
					"contentType", Constants.FILE_TYPE_VIDEO);
		} else {
			intent = getIntent();
			labelId = intent.getIntExtra("labelId", -1);
			actionBarTitle = intent
					.getStringExtra("actionBarTitle");
			source = intent.getIntExtra("source", Constants.SOURCE_LABELS);
			filePath = intent.getStringExtra("filePath");
			fileTitle = intent.getStringExtra("fileTitle");
			description = intent.getStringExtra("description");
			filterType = intent.getStringExtra("storageType");
			// contentType arrives as a string extra; Integer.parseInt throws NumberFormatException
			// for a missing (null) or non-numeric value, so such input falls back to video.
			int type = Constants.FILE_TYPE_VIDEO;
			try {
				type = Integer.parseInt(intent
						.getStringExtra("contentType"));
			} catch (NumberFormatException ex) {
			}
			isDirectCastEnabled = intent
					.getBooleanExtra("directCast", false);
			contentType = type;
		}

		// Sources 1 (file) and 3 (folder) need an existing file to work on
		if (source == Constants.SOURCE_GALLERY || source == Constants.SOURCE_FOLDER) {
			// A null, empty or vanished path finishes the activity and returns before any build,
			// so buildView never runs.
			if (filePath == null || filePath.equals("") || !new File(filePath).exists()) {
				finish();
				return;
			}
		}

		buildModelData();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keys match those read in onCreate; note that filterType travels under the key
		// storageType.
		savedInstanceState.putInt("source", source);
		savedInstanceState.putString("filePath", filePath);
		savedInstanceState.putInt("currentSelectedIndex",
				currentSelectedIndex);
		savedInstanceState.putInt("contentType", contentType);
		savedInstanceState.putString("fileTitle", fileTitle);
		savedInstanceState.putString("description", description);
		savedInstanceState
				.putString("storageType", filterType);
		savedInstanceState.putInt("labelId", labelId);
		savedInstanceState.putString("actionBarTitle", actionBarTitle);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);

	}

	/**
	 * Source values other than the three handled leave the list empty and never reach buildView.
	 */
	private void buildModelData() {
		list.clear();
		if (source == Constants.SOURCE_LABELS) {
			DBHelper helper = DBHelper.getInstance(this);
			// A label with no items skips buildModelDataFromLabel, so buildView is not called for
			// it.
			list.addAll(helper.getAllItemsOfLabel(labelId));
			if (list.size() > 0) {
				buildModelDataFromLabel();
			}
		} else if (source == Constants.SOURCE_GALLERY) {
			// Loader id 2 with this activity as callbacks; initLoader reuses an existing loader
			// with that id across recreation and passes its last cursor to onLoadFinished.
			getSupportLoaderManager().initLoader(2,
					null, this);
		} else if (source == Constants.SOURCE_FOLDER) {
			buildModelDataFromFolder();
		}
	}

	private void buildModelDataFromLabel() {

		// Linear search; break keeps the first item whose path matches, and with no match the
		// index is left unchanged.
		for (int i = 0; i < list.size(); i++) {
			CastItem item = list.get(i);
			if (item.getFilePath().equals(filePath)) {
				currentSelectedIndex = i;
				break;
			}
		}
		buildView();
	}

	private void buildModelDataFromFolder() {

		// The listing covers the parent directory of the chosen file; a null parent (a root path)
		// or a missing directory builds nothing and skips buildView.
		File currentSelection = new File(filePath);
		// get public directory
		File currentSelectedPublicDir = currentSelection.getParentFile();
		if (currentSelectedPublicDir != null && currentSelectedPublicDir.exists()) {
			// public directory exists

			// Add all files(including sub folders) into an arraylist and sort
			// them with custom comparator
			ArrayList<File> filesList = new ArrayList<File>(5);
			// listFiles returns null when the path can't be listed, which is treated like an empty
			// folder.
			File[] files = currentSelectedPublicDir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					filesList.add(files[i]);
				}
			}
			// The order of list, and so the selected index below, follows this comparator.
			if (filesList.size() > 0)
				Collections.sort(filesList, new FileNameComparator());

			// Get all files from sorted ArrayList and build castItem for each
			// file
			for (int i = 0; i < filesList.size(); i++) {
				File f = filesList.get(i);
				// Process files only and ignore folders
				// Keep track of index of currently selected file
				if (f.isFile()) {
					if (f.getAbsolutePath().equals(filePath)) {
						// Set before the item is added, so list.size() is the position it is about
						// to take; for example, with two media files already added the index
						// becomes 2.
						currentSelectedIndex = list.size();
					}
					// Begin build CastItem
					CastItem item = new CastItem();
					item.setId(-1);
					// Folder items carry the same markers as MediaStore items: gallery source, id
					// -1, label -1.
					item.setSource(Constants.SOURCE_GALLERY);
					item.setJson("");
					item.setFilePath(f.getAbsolutePath());
					item.setDescription("");
					item.setLabel(-1);
					item.setFileName(f.getName());
					item.setSince(0L);
					// Only image, video and audio files are added; any other type is dropped.
					int fileType = Util.getFileType(f);
					switch (fileType) {
					case Constants.FILE_TYPE_IMAGE:
						item.setType(Constants.FILE_TYPE_IMAGE);
						list.add(item);
						break;
					case Constants.FILE_TYPE_VIDEO:
						item.setType(Constants.FILE_TYPE_VIDEO);
						list.add(item);
						break;
					case Constants.FILE_TYPE_AUDIO:
						item.setType(Constants.FILE_TYPE_AUDIO);
						list.add(item);
						break;
					default:
						break;
					}
				}
			}
			buildView();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Projection, URI and sort order are chosen per contentType; a contentType outside the
		// three handled leaves them all null.
		String[] projection = null;

		Uri baseUri = null;
		String selection = null;
		String sortOrder = null;
		if (contentType == Constants.FILE_TYPE_VIDEO) {

			projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.ALBUM,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Video.Media.DESCRIPTION, MediaStore.Video.Media.DATE_ADDED };
			// Newest media first, by the time it was added to the store.
			sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
			baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			// Only STORAGE_INTERNAL switches to the internal volume; any other filterType value
			// queries external storage.
			if (filterType.equals(Constants.STORAGE_INTERNAL)) {
				baseUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
			}

		} else if (contentType == Constants.FILE_TYPE_IMAGE) {

			projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED };
			sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
			baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			if (filterType.equals(Constants.STORAGE_INTERNAL)) {
				baseUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
			}

		} else if (contentType == Constants.FILE_TYPE_AUDIO) {

			projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.IS_MUSIC,
					MediaStore.Audio.Media.DATE_ADDED };
			sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
			// Restricts audio to rows the media store flags as music.
			selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
			baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			if (filterType.equals(Constants.STORAGE_INTERNAL)) {
				baseUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			}

		}

		// Selection args are null because the audio selection has no placeholders.
		return new CursorLoader(this, baseUri, projection,
				selection, null, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// May run again whenever the loader delivers a fresh cursor; each delivery rebuilds the
		// list and redraws.
		buildModelDataFromCursor(cursor);
		buildView();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader's cursor is being released, so the items built from it are dropped.
		list.clear();
	}

	private void buildModelDataFromCursor(Cursor cursor) {
		if (cursor == null) {
			Logger.e(TAG, "Cursor is null");
			return;
		}
		// A changed media store delivers a new cursor: its rows replace the earlier ones.
		list.clear();

		CastItem item = null;
		// An empty cursor leaves the list empty, and onLoadFinished still calls buildView with it.
		boolean result = cursor.moveToFirst();
		if (result) {
			do {
				if (contentType == Constants.FILE_TYPE_VIDEO) {
					item = buildVideoCastItem(cursor);
				} else if (contentType == Constants.FILE_TYPE_IMAGE) {
					item = buildImageItem(cursor);
				} else if (contentType == Constants.FILE_TYPE_AUDIO) {
					item = buildAudioItem(cursor);
				}
				// Rows whose DATA path is gone from disk are skipped, so the index refers to the
				// filtered list; if row 0 is missing and row 1 matches filePath,
				// currentSelectedIndex becomes 0.
				File f = new File(item.getFilePath());
				if (f != null && f.exists()) {
					list.add(item);
					if (f.getAbsolutePath().equals(filePath)) {
						currentSelectedIndex = list.size() - 1;
					}
				}
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Runs once the list and currentSelectedIndex are set; each build path calls it at most once
	 * per rebuild.
	 */
	public abstract void buildView();

	/**
	 * Reads the row at the cursor's current position without moving it; onLoadFinished's loop does
	 * the moving.
	 */
	public CastItem buildVideoCastItem(Cursor cursor) {
		CastItem item = null;
		if (cursor != null) {
			int mediaIdColumn = cursor
					.getColumnIndex(MediaStore.Video.Media._ID);
			cursor.getInt(mediaIdColumn);
			String data = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.DATA));
			long duration = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Video.Media.DURATION));
			String displayName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
			String bucketDisplayName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
			item = new CastItem();
			item.setId(-1);
			item.setType(Constants.FILE_TYPE_VIDEO);
			item.setSource(Constants.SOURCE_GALLERY);
			item.setJson("");
			item.setFilePath(data);
			// The duration column holds milliseconds, cast to int before formatting.
			item.setDescription("Bucket: " + bucketDisplayName + ",  "
					+ "Length: " + Util.formatMillis((int) duration));
			// The same formatted length is also stored on its own.
			item.setDuration(Util.formatMillis((int) duration));
			item.setLabel(-1);
			item.setFileName(displayName);
			item.setSince(0L);
		}
		return item;
	}

	/**
	 * Image rows have no duration, so the description holds only the bucket name.
	 */
	public CastItem buildImageItem(Cursor cursor) {
		CastItem item = null;
		if (cursor != null) {
			int mediaIdColumn = cursor
					.getColumnIndex(MediaStore.Images.Media._ID);
			cursor.getInt(mediaIdColumn);
			String data = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			String displayName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			String bucketDisplayName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
			item = new CastItem();
			item.setId(-1);
			item.setType(Constants.FILE_TYPE_IMAGE);
			item.setSource(Constants.SOURCE_GALLERY);
			item.setJson("");
			item.setFilePath(data);
			item.setDescription("Bucket: " + bucketDisplayName);
			item.setLabel(-1);
			item.setFileName(displayName);
			item.setSince(0L);
		}
		return item;
	}

	/**
	 * Audio descriptions name the album where video descriptions name the bucket.
	 */
	public CastItem buildAudioItem(Cursor cursor) {
		CastItem item = null;
		if (cursor != null) {
			int mediaIdColumn = cursor
					.getColumnIndex(MediaStore.Audio.Media._ID);
			cursor.getInt(mediaIdColumn);
			String data = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.DATA));
			long duration = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.DURATION));
			String displayName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			String albumName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			item = new CastItem();
			item.setId(-1);
			item.setType(Constants.FILE_TYPE_AUDIO);
			item.setSource(Constants.SOURCE_GALLERY);
			item.setJson("");
			item.setFilePath(data);
			item.setDescription("Album: " + albumName + ",  " + "Length: "
					+ Util.formatMillis((int) duration));
			item.setDuration(Util.formatMillis((int) duration));
			item.setLabel(-1);
			item.setFileName(displayName);
			item.setSince(0L);
		}
		return item;
	}

}
