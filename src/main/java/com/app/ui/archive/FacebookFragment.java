/*
 * Lists Facebook media rows from the StreamStore content provider in a vertical cursor list. Each
 * row becomes a CastItem, which is bound to a row view with a thumbnail loaded by
 * URLThumbnailLoader.
 */
package com.app.ui.archive;

import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.common.URLThumbnailLoader;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.app.fragments.VerticalCursorFragment;
import com.app.service.datasync.provider.StreamStore;
import com.app.ui.R;

public class FacebookFragment extends VerticalCursorFragment {

  @Override
  public void onSetupLoaderData() {
    // Fills the inherited query fields: three columns, rows whose source column equals 4, no
    // selection arguments, provider default order and loader id 100.
    TAG = "FacebookFragment";
    mUri = StreamStore.Media.getContentUri();

    mProjection =
        new String[] { StreamStore.Media._ID, StreamStore.Media.COLUMN_NAME_PRIMARY_THUMBNAIL,
            StreamStore.Media.COLUMN_NAME_SOURCE, };
    mSelection = "source = 4";
    mSelectionArguments = null;
    mSortOrder = null;
    mLoaderId = 100;
  }

  @Override
  public View onItemNewView() {
    return View.inflate(getActivity(), R.layout.gallery_view_row_item_video, null);
  }

  @Override
  public void onItemUpdateView(View view, CastItem item) {
    TextView title = (TextView) view.findViewById(R.id.title);
    title .setText(item.getFileName());
    TextView info = (TextView) view.findViewById(R.id.info);
    // With the fixed values set in buildCastItem this reads "Bucket 00:00".
    info .setText(item.getBucket() + " " + item.getDuration());
    ImageView image = (ImageView) view.findViewById(R.id.imageView);
    image.setTag(R.id.key_object_thumbnail, item);
    new URLThumbnailLoader(image, item.getFilePath(), item).execute();
  }

  @Override
  public CastItem buildCastItem(Cursor cursor) {
    CastItem item = null;
    // A null cursor yields a null item. Otherwise only the id and primary thumbnail come from the
    // row, and the name, bucket and duration are fixed text.
    if (cursor != null) {
      int idIndex = cursor.getColumnIndex(StreamStore.Media._ID);
      final int id = cursor.getInt(idIndex);
      String filePath =
          cursor.getString(cursor.getColumnIndex(StreamStore.Media.COLUMN_NAME_PRIMARY_THUMBNAIL));
      String name = "DP-Name";
      String bucket = "Bucket";
      String duration = "00:00";
      // The thumbnail column becomes the item's file path, which onItemUpdateView later hands to
      // URLThumbnailLoader.
      item = new CastItem(name, bucket, filePath, duration, id);

      item.setSource(Constants.SOURCE_FACEBOOK);
      item.setType(Constants.FILE_TYPE_VIDEO);
      item.setDescription("Bucket: " + bucket + ",  Length: " + duration);
      // Favourite state is looked up per row by file path under the favourite label, so each built
      // item costs one database query.
      item.setFavorite(
          DBHelper.getInstance(getActivity()).itemExistInLabel(filePath, Constants.LABEL_FAVORITE));
    }
    return item;
  }

  @Override
  public void onRefresh(int direction, SwipeRefreshLayout swipeLayout) {
    if (direction == Constants.FETCH_LATEST_DATA) {
    } else if (direction == Constants.FETCH_OLDEST_DATA) {
    }
    // Clears the swipe spinner only if it is showing; no fetch is started here for either
    // direction.
    if (swipeLayout != null && swipeLayout.isRefreshing()) {
      swipeLayout.setRefreshing(false);
    }
  }
}
