/*
 * Turns a CastItem into Cast media metadata and acts on it against the current cast session.
 * toMediaInfo builds the MediaInfo that showPopup, directCastItem and the label flow load through
 * RemoteMediaClient. QueueDataProvider's local view of the receiver queue (empty, detached or
 * attached) decides which queue operation is used. onUpdateFav toggles an item's favourite record
 * in the database and its in-memory flag, and onLoadLabelAddRemoveActivity first casts directly,
 * then opens the label screen once an ad dialog closes. Menu actions also record analytics events
 * labelled with the calling activity and fragment names.
 */
package com.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.cast.CCManager;
import com.app.common.CastItem;
import com.app.common.SharedPreferencesController;
import com.app.database.DBHelper;
import com.app.dialogs.AdDialog;
import com.app.ui.CastManager;
import com.app.ui.LabelAddRemoveActivity;
import com.app.ui.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.sample.cast.refplayer.expandedcontrols.ExpandedControlsActivity;
import com.google.sample.cast.refplayer.queue.QueueDataProvider;
import com.google.sample.cast.refplayer.utils.Utils;
import com.googleanalytics.CastAnalytics;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CastUtil {

	private static final String TAG = "CastUtil";

	private CastUtil() {
	}

	public static MediaInfo toMediaInfo(Context applicationContext, CastItem castItem) {
		File file = new File(castItem.getFilePath());
		// The extension comes from the file URI; when MimeTypeMap has no type for it, the
		// extension itself is used as the mime type, so an unmapped "abc" becomes mimetype "abc"
		// before lower-casing.
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimetype == null) {
			mimetype = extension;
		}
		mimetype = mimetype.toLowerCase();
		// Studio text stays empty for sources other than gallery, folder and labels; a folder item
		// in bucket "Camera" gets "Folder: Camera".
		String studio = "";
		if (castItem.getSource() == Constants.SOURCE_GALLERY) {
			studio = "Gallery";
		} else if (castItem.getSource() == Constants.SOURCE_FOLDER) {
			studio = "Folder: " + castItem.getBucket();
		} else if (castItem.getSource() == Constants.SOURCE_LABELS) {
			studio = "Collection";
		}

		MediaInfo mediaInfo = null;
		// Local sources are built from the local server address and port held by the CastManager
		// singleton; photos take no studio text.
		if (castItem.getSource() == Constants.SOURCE_GALLERY || castItem.getSource() == Constants.SOURCE_LABELS || castItem.getSource() == Constants.SOURCE_FOLDER) {
			if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
				mediaInfo = CastManager.buildVideoMediaInfo(applicationContext, CastManager.getInstance().getLocalServerIp(), CastManager.getInstance().getServerPort(), castItem.getFileName(), mimetype, castItem.getFilePath(), studio);
			} else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
				mediaInfo = CastManager.buildAudioMediaInfo(applicationContext, CastManager.getInstance().getLocalServerIp(), CastManager.getInstance().getServerPort(), castItem.getFileName(), mimetype, castItem.getFilePath(), studio);
			} else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
				mediaInfo = CastManager.buildPhotoMediaInfo(applicationContext, CastManager.getInstance().getLocalServerIp(), CastManager.getInstance().getServerPort(), castItem.getFileName(), mimetype, castItem.getFilePath());
			}
		} else if (castItem.getSource() == Constants.SOURCE_FACEBOOK) {
			if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
				mediaInfo = CastManager.buildFacebookVideoMediaInfo(applicationContext, castItem);
			} else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {

			} else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
				mediaInfo = CastManager.buildFacebookPhotoMediaInfo(applicationContext, castItem);
			}
		}
		return mediaInfo;
	}

	public static void onLoadLabelAddRemoveActivity(final Activity activity, View convertView, final CastItem castItem) {

		// Runs before the label screen opens, and it only loads the item when a session is
		// connected and the local queue is empty.
		directCastItem(activity, castItem);

		final Intent intent = new Intent(activity, LabelAddRemoveActivity.class);
		intent.putExtra("contentType", castItem.getType());
		intent.putExtra("sourceType", castItem.getSource());
		intent.putExtra("source_id", castItem.getSourceId());
		intent.putExtra("filePath", castItem.getFilePath());
		intent.putExtra("primary_thumbnail", castItem.getPrimaryThumbnailImagePath());
		intent.putExtra("fileTitle", castItem.getFileName());
		// Duration is added only for video and audio; images get only description and studio.
		if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
			intent.putExtra("studio", castItem.getBucket());
			intent.putExtra("description", castItem.getDescription());
			intent.putExtra("duration", castItem.getDuration());
		} else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
			intent.putExtra("description", castItem.getDescription());
			intent.putExtra("studio", castItem.getBucket());
			intent.putExtra("duration", castItem.getDuration());
		} else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
			intent.putExtra("description", castItem.getDescription());
			intent.putExtra("studio", castItem.getBucket());
		}
		// convertView must contain R.id.imageView, which becomes the shared element named "tImage"
		// for the transition.
		Pair<View, String> imagePair = Pair.create(convertView.findViewById(R.id.imageView), "tImage");
		final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imagePair);
		AdDialog adDialog = new AdDialog(activity);
		// The label screen is started only in the close callback, so it opens after the ad dialog
		// is dismissed.
		adDialog.show(new AdDialog.AdCloseListener() {
			
			@Override
			public void onClose() {
				ActivityCompat.startActivity(activity, intent, options.toBundle());
			}
		});
	}

	public static void showPopup(final Activity activity, final Fragment fragment, final View view, final CastItem castItem, boolean showFavAndUnfavOptions) {
		// Both the app's connection check and a connected CastSession are required; if either
		// fails, the method returns without showing a menu.
		if (!CCManager.getInstance(activity.getApplicationContext()).isConnected(activity.getApplicationContext())) {
			Log.w(TAG, "showQueuePopup(): not connected to a cast device");
			return;
		}
		final CastSession castSession = CastContext.getSharedInstance(activity.getApplicationContext()).getSessionManager().getCurrentCastSession();
		if (castSession == null || !castSession.isConnected()) {
			Log.w(TAG, "showQueuePopup(): not connected to a cast device");
			return;
		}
		final QueueDataProvider provider = QueueDataProvider.getInstance(activity.getApplicationContext());
		final PopupMenu popup = new PopupMenu(activity, view);
		if (!castSession.isConnected()) {
			popup.getMenuInflater().inflate(R.menu.popup_add_to_queue_offline, popup.getMenu());
		} else {
			// Images always get the image menu; other types get the extended menu only when the
			// queue is attached and non-empty, and the detached one otherwise.
			if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
				popup.getMenuInflater().inflate(R.menu.detached_popup_add_to_queue_extended_image, popup.getMenu());
			} else {
				popup.getMenuInflater().inflate(
						(!provider.isQueueDetached() && provider.getCount() != 0) ? R.menu.popup_add_to_queue_extended : R.menu.detached_popup_add_to_queue_extended, popup.getMenu());
			}
		}
		// Only one of the two favourite entries is visible at a time, chosen from the current
		// flag; each inflated menu must define both ids, since findItem returns null for an absent
		// item.
		if (showFavAndUnfavOptions) {
			popup.getMenu().findItem(R.id.action_add_to_fav).setVisible(!castItem.isFavorite());
			popup.getMenu().findItem(R.id.action_remove_from_fav).setVisible(castItem.isFavorite());
		} else {
			popup.getMenu().findItem(R.id.action_add_to_fav).setVisible(false);
			popup.getMenu().findItem(R.id.action_remove_from_fav).setVisible(false);
		}
		// Facebook items cannot be added to collections, so that entry is hidden.
		if (castItem.getSource() == Constants.SOURCE_FACEBOOK) {
			popup.getMenu().findItem(R.id.action_add_remove_collection).setVisible(false);
		}

		PopupMenu.OnMenuItemClickListener clickListener = new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				QueueDataProvider provider = QueueDataProvider.getInstance(activity.getApplicationContext());
				MediaInfo mediaInfo;
				MediaQueueItem queueItem;
				String category = "";
				if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
					category = "Photo";
				} else if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
					category = "Video";
				} else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
					category = "Audio";
				}
				// The analytics label joins both names, so a click from MainActivity with no
				// fragment gives "MainActivity-".
				String fragmentName = fragment == null ? "" : fragment.getClass().getSimpleName();
				String activityName = activity.getClass().getSimpleName();
				RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
				if (remoteMediaClient == null) {
					Log.w(TAG, "showQueuePopup(): null RemoteMediaClient");
					return false;
				}

				int itemId = menuItem.getItemId();
				if (itemId == R.id.action_add_remove_collection) {
					// The parent of the clicked view is passed because the shared-element image is
					// looked up there.
					onLoadLabelAddRemoveActivity(activity, (View) view.getParent(), castItem);
					CastAnalytics.getInstance().registerEvent(category, "SetLabel", activityName + "-" + fragmentName, 0);
					return true;
				} else if (itemId == R.id.action_add_to_fav || itemId == R.id.action_remove_from_fav) {

					// state before toggling decides which action was taken
					boolean wasFavorite = castItem.isFavorite();
					// A null view means no icon is updated here; onUpdateFav flips isFavorite only
					// when the database change succeeds.
					onUpdateFav(activity, null, castItem);
					
					if (wasFavorite) {
						CastAnalytics.getInstance().registerEvent(category, "UnFavourite", activityName + "-" + fragmentName, 0);
					} else {
						CastAnalytics.getInstance().registerEvent(category, "Favourite", activityName + "-" + fragmentName, 0);
					}
					return true;
				} else if (itemId == R.id.action_cast_image_now) {
					// Clears the local queue model and replaces the receiver queue with this
					// single item, starting at index 0 with repeat off.
					provider.removeAll();
					mediaInfo = toMediaInfo(activity, castItem);
					queueItem = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(
							20.0).build();
					MediaQueueItem[] newItemArray = {queueItem};
					remoteMediaClient.queueLoad(newItemArray, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
					CastAnalytics.getInstance().registerEvent(category, "Cast", activityName + "-" + fragmentName, 0);
					return true;
				} else {
					CastAnalytics.getInstance().registerEvent(category, "Cast", activityName + "-" + fragmentName, 0);
					mediaInfo = toMediaInfo(activity, castItem);
					queueItem = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(
							20.0).build();
					MediaQueueItem[] newItemArray = {queueItem};
					String toastMessage = null;
					// In a detached queue only play-now and add-to-queue are handled: the current
					// items are rebuilt with the new one appended, and loading starts at index
					// getCount(), the appended item; with 3 items it starts at index 3.
					if (provider.isQueueDetached() && provider.getCount() > 0) {
						if (menuItem.getItemId() == R.id.action_play_now || menuItem.getItemId() == R.id.action_add_to_queue) {
							MediaQueueItem[] items = Utils.rebuildQueueAndAppend(provider.getItems(), queueItem);
							remoteMediaClient.queueLoad(items, provider.getCount(), MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
						} else {
							// Other actions on a detached queue are not consumed.
							return false;
						}
					} else if (provider.getCount() == 0) {
						// queue is empty
						remoteMediaClient.queueLoad(newItemArray, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
					} else {
						// there is items in the queue
						int currentId = provider.getCurrentItemId();
						// Inserts the item before the current one and plays it at once.
						if (menuItem.getItemId() == R.id.action_play_now) {
							remoteMediaClient.queueInsertAndPlayItem(queueItem, currentId, null);
						} else if (menuItem.getItemId() == R.id.action_play_next) {
							int currentPosition = provider.getPositionByItemId(currentId);
							// If the current item is last, appending places the new one next;
							// otherwise it goes before the following item, so with the current
							// item at position 1 of 4 it is inserted before the item at position
							// 2.
							if (currentPosition == provider.getCount() - 1) {
								remoteMediaClient.queueAppendItem(queueItem, null);
							} else {
								int nextItemId = provider.getItem(currentPosition + 1).getItemId();
								remoteMediaClient.queueInsertItems(newItemArray, nextItemId, null);
							}
							toastMessage = activity.getString(R.string.queue_item_added_to_play_next);
						} else if (menuItem.getItemId() == R.id.action_add_to_queue) {
							remoteMediaClient.queueAppendItem(queueItem, null);
							toastMessage = activity.getString(R.string.queue_item_added_to_queue);
						} else {
							return false;
						}
					}
					// Play-now in any queue state opens the expanded controls after the load
					// request.
					if (menuItem.getItemId() == R.id.action_play_now) {
						Intent intent = new Intent(activity, ExpandedControlsActivity.class);
						activity.startActivity(intent);
					}
					// A toast appears only for play-next and add-to-queue on an attached queue,
					// the only paths that set a message.
					if (!TextUtils.isEmpty(toastMessage)) {
						Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			}
		};

		popup.setOnMenuItemClickListener(clickListener);
		popup.show();
	}

	public static void onUpdateFav(Activity activity, View v, CastItem castItem) {
		
		// The flag is saved before the database change, whatever its outcome.
		SharedPreferencesController.getInstance(activity.getApplicationContext()).saveBoolean("isFavItemsUpdated", true);

		ImageView img = null;
		// With a null view the star icon is left alone and only the data changes.
		if(v != null){
			img = v.findViewById(R.id.favoriteImageView);
		}
		if (castItem.isFavorite()) {
			// Removes the favourite row matched by file path and favourite label; the icon and
			// flag change only when removal reports success.
			boolean result = DBHelper.getInstance(activity).removeCastItem(castItem.getFilePath(), Constants.LABEL_FAVORITE);
			if (!result) {
				Logger.e(TAG, "Fail to remove favourite item [" + castItem.getFileName() + "] from database.");
			} else {
				if(img != null){
					img.setImageResource(R.drawable.ic_action_toggle_star_outline);
				}			
				castItem.setFavorite(false);
			}
		} else {
			
			// A new record is built rather than reusing castItem; only the gallery source is
			// copied, and the description joins bucket and duration, so bucket "Camera" and
			// duration 120 give "Bucket: Camera,  Length: 120".
			CastItem ci = new CastItem();
			if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
				ci.setType(Constants.FILE_TYPE_VIDEO);
				ci.setDescription("Bucket: " + castItem.getBucket() + ",  Length: " + castItem.getDuration());
				ci.setDuration(castItem.getDuration());
			} else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
				ci.setType(Constants.FILE_TYPE_AUDIO);
				ci.setDescription("Album: " + castItem.getBucket() + ",  Length: " + castItem.getDuration());
			} else if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
				ci.setType(Constants.FILE_TYPE_IMAGE);
				ci.setDescription("Bucket: " + castItem.getBucket());
			}
			if (castItem.getSource() == Constants.SOURCE_GALLERY) {
				ci.setSource(Constants.SOURCE_GALLERY);
			}
			JSONObject jsonObject = new JSONObject();
			try {
				// Video and audio store their duration as JSON under the key "duration"; images,
				// and any JSONException, store an empty string.
				if (castItem.getType() == Constants.FILE_TYPE_VIDEO || castItem.getType() == Constants.FILE_TYPE_AUDIO) {
					jsonObject.put("duration", castItem.getDuration());
					ci.setJson(jsonObject.toString());
				} else {
					ci.setJson("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ci.setJson("");
			}

			ci.setFilePath(castItem.getFilePath());
			ci.setPrimaryThumbnailImagePath("");
			ci.setSecondaryThumbnailImagePath("");
			ci.setLabel(Constants.LABEL_FAVORITE);
			ci.setFileName(castItem.getFileName());
			// The since value is the current time in milliseconds since the epoch.
			ci.setSince((new Date().getTime()));
			
			// addCastItem signals failure with -1; the icon and flag change only otherwise.
			if (DBHelper.getInstance(activity).addCastItem(ci) == -1) {
				Logger.e(TAG, "Fail to mark [" + castItem.getFileName() + "] as favourite in database.");
			} else {
				if(img != null){
					img.setImageResource(R.drawable.ic_action_toggle_star);
				}
				castItem.setFavorite(true);
			}
		}
	}
	
	
	/**
	 * Loads the item as a one-item queue only when connected and the local queue is empty; with
	 * items already queued it does nothing.
	 */
	public static void directCastItem(final Activity activity, final CastItem castItem) {
		if (!CCManager.getInstance(activity.getApplicationContext()).isConnected(activity.getApplicationContext())) {
			Log.w(TAG, "showQueuePopup(): not connected to a cast device");
			return;
		}
		
		final CastSession castSession = CastContext.getSharedInstance(activity.getApplicationContext()).getSessionManager().getCurrentCastSession();
		final QueueDataProvider provider = QueueDataProvider.getInstance(activity.getApplicationContext());
		if (castSession.isConnected() && provider.getCount() <= 0) {
			MediaInfo mediaInfo;
			MediaQueueItem queueItem;
			RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
			if (remoteMediaClient == null) {
				Log.w(TAG, "null RemoteMediaClient");
				return;
			}
			mediaInfo = toMediaInfo(activity, castItem);
			queueItem = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(20.0).build();
			MediaQueueItem[] newItemArray = {queueItem};
			// The local model is cleared before the receiver queue is replaced, so both start from
			// this single item.
			provider.removeAll();
			remoteMediaClient.queueLoad(newItemArray, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
			
		}
	}

}
