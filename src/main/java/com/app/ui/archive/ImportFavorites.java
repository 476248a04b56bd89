/*
 * Copies favourites from the old database into the current one as CastItem rows, then marks the
 * import done in shared preferences and closes itself. The window is stretched to fill the screen
 * over a transparent background. The import runs straight from onCreate on the main thread, so the
 * progress bar is shown and hidden within the same call.
 */
package com.app.ui.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.common.CastItem;
import com.app.common.GalleryItem;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.app.database.OldDBHelper;
import com.app.ui.R;

import java.util.List;

public class ImportFavorites extends Activity {

	ProgressBar progressBar;
	TextView msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_favorites);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// These lookups rely on setContentView having run, and importOldFavItems uses progressBar
		// right after them.
		msg = (TextView) findViewById(R.id.msg);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		importOldFavItems();

		// Yes reruns the import and No only dismisses; neither outside touches nor the back key
		// can cancel the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Import data from old app");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				importOldFavItems();
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	private void importOldFavItems() {
		progressBar.setVisibility(View.VISIBLE);
		OldDBHelper oldFavDB = OldDBHelper.getInstance(this);
		List<GalleryItem> favItems = oldFavDB.getAllFavouriteItems();
		int size = favItems.size();
		DBHelper helper = DBHelper.getInstance(this);
		for (int i = 0; i < size; i++) {
			GalleryItem oldItem = favItems.get(i);
			CastItem newItem = new CastItem();
			// Each old favourite becomes a gallery video labelled favourite that keeps its old id.
			// The old title becomes the file name and the old file name becomes the description,
			// with empty JSON and thumbnail paths.
			newItem.setSource(Constants.SOURCE_GALLERY);
			newItem.setJson("");
			newItem.setFilePath(oldItem.getFilePath());
			newItem.setPrimaryThumbnailImagePath("");
			newItem.setSecondaryThumbnailImagePath("");
			newItem.setType(Constants.FILE_TYPE_VIDEO);
			newItem.setLabel(Constants.LABEL_FAVORITE);
			newItem.setId(oldItem.getId());
			newItem.setFavorite(true);
			newItem.setFileName(oldItem.getTitle());
			newItem.setDescription(oldItem.getFileName());

			// A result of -1 from addCastItem counts as a failure: a toast names the item and the
			// loop goes on to the next one.
			if (helper.addCastItem(newItem) == -1) {
				Toast.makeText(this, "Failed to import" + oldItem.getTitle(), Toast.LENGTH_SHORT).show();
			}
		}

		progressBar.setVisibility(View.INVISIBLE);
		SharedPreferences sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		// Set even when some items failed or the old list was empty; for example, three favourites
		// with one failure still mark the import done. commit writes synchronously before finish.
		sp.edit().putBoolean(Constants.IS_OLD_FAV_IMPORTED, true).commit();

		finish();
	}
}
