/*
 * Downloads an image from a URL on a background thread and shows it in an ImageView unless the
 * view has been rebound in the meantime. doInBackground decodes the HTTP response into a Bitmap or
 * returns null. onPostExecute runs on the UI thread and compares the loader's tag with the view's
 * key_object_thumbnail tag to decide whether to show the result or recycle it. A
 * has_default_thumbnail tag of 0 marks a bitmap set by this loader, so the next result can recycle
 * it.
 */
package com.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.app.common.util.Logger;
import com.app.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLThumbnailLoader extends AsyncTask<Void, Void, Bitmap> {

	private ImageView imageView;
	private Object tag;
	private String webUrl;
	private Context context;

	public URLThumbnailLoader(ImageView imageView, String url, Object tag) {
		this.imageView = imageView;
		this.webUrl = url;
		this.tag = tag;
		context = imageView.getContext();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		Logger.i("URL", webUrl);
		HttpURLConnection connection = null;
		try {
			URL url = new URL(webUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap decodedBitmap = BitmapFactory.decodeStream(input);
			// decodeStream returns null when the data is not a decodable image, which leaves the
			// result null.
			if (decodedBitmap == null || decodedBitmap.isRecycled()) {
				Logger.e("", "Fail to get icon of video.");
			} else {
				bitmap = decodedBitmap;
			}
		} catch (IOException e) {
			// A malformed URL is also an IOException and returns null here; the finally block
			// still disconnects.
			return bitmap;
		} finally {
			// Disconnecting also closes the input stream.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed download leaves the view's current image untouched.
		if (bitmap == null) {
			super.onPostExecute(bitmap);
		} else {
			// Integer.valueOf(0) comes from the Integer cache, so == matches the same boxed value
			// stored below; only a bitmap this loader set earlier is recycled, never a resource
			// default, and only when this result replaces it.
			if (imageView.getTag(R.id.has_default_thumbnail) != null
					&& imageView.getTag(R.id.has_default_thumbnail) == Integer.valueOf(0)
					&& tag.equals(imageView.getTag(R.id.key_object_thumbnail))) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
				if (bitmapDrawable != null) {
					Bitmap shownBitmap = bitmapDrawable.getBitmap();
					// The drawable is detached before recycling so the view never draws a recycled
					// bitmap.
					imageView.setImageDrawable(null);
					if (shownBitmap != null && !shownBitmap.isRecycled()) {
						shownBitmap.recycle();
					}
				}
			}

			// A mismatch means the view now belongs to another item, so the downloaded bitmap is
			// recycled instead of being shown in the wrong place.
			if (tag.equals(imageView.getTag(R.id.key_object_thumbnail))) {
				imageView.setImageBitmap(bitmap);
				imageView.setTag(R.id.has_default_thumbnail, Integer.valueOf(0));
			} 
			else {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
			super.onPostExecute(bitmap);
		}
	}
}
