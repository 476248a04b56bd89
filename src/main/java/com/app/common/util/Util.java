/*
 * Static helpers for a gallery that hides files by renaming each one to "." + name + ".bak" and
 * keeps thumbnails in a ".thumbnails" tree that mirrors a ".privateContents" tree. hideAll and
 * unhideAll add and remove that wrapper recursively. removePrivatePreAndPostFix strips it so that
 * type checks see the real extension, and the map methods convert paths between the content tree
 * and the thumbnail tree. Image decoding first reads the bounds, then picks a power-of-two sample
 * size with calculateInSampleSize, then scales and rotates by the EXIF angle; generateIcon chains
 * these steps and writes the result as a JPEG thumbnail. The remaining helpers wrap preferences,
 * vibration, sound, connectivity, time formatting, dp conversion and audio cover art for
 * ImageViews.
 */
package com.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.app.common.BitmapServiceLocator;
import com.app.ui.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * All members but pxToDp are static, and no field holds state between calls.
 */
public class Util
{
	/**
	 * Deletes depth-first, because File.delete removes only empty directories: children go before
	 * their parent. The first child that fails stops the walk and returns false, and whatever was
	 * deleted before it stays deleted. A plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(final File dir)
	{
		if (dir.isDirectory())
		{
			final String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				final boolean success = Util.deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}
		// Now delete the directory itself
		return dir.delete();
	}

	/**
	 * Reads outWidth and outHeight, so it must follow a decode with inJustDecodeBounds set. Trace
	 * for 4000x3000 and a 400x300 request: the halves are 2000 and 1500, and the loop doubles 1 to
	 * 2, 4 and 8 while both halves divided by the size exceed the request. It stops at 8 because
	 * 2000/8 = 250 is not above 400, giving a 500x375 decode. An image whose width and height are
	 * both within the request keeps 1.
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ((height > reqHeight) || (width > reqWidth))
		{

			// Calculate ratios of height and width to requested height and
			// width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2
			// and keeps both
			// height and width larger than the requested height and width.
			while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth))
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Decodes the whole image at full resolution as ARGB_8888 with no sampling. An IOException is
	 * printed and gives null, and content BitmapFactory cannot decode also gives null.
	 */
	public static Bitmap decodeSampledBitmapFromFile(final File file)
	{

		final BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inJustDecodeBounds = false;
		try
		{
			final FileInputStream bis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(bis, null, options);
			bis.close();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Unwraps only the last path element, the name, and returns an empty string for a null file.
	 */
	public static String removePrivateFilePreAndPostFix(final File file)
	{
		String fileNewName = new String("");
		if (file != null)
		{
			fileNewName = file.getName();
			fileNewName = Util.removePrivatePreAndPostFix(fileNewName);
		}
		return fileNewName;
	}

	/**
	 * A null name yields an empty string.
	 */
	public static String removePrivatePreAndPostFix(final String fileName)
	{
		String fileNewName = new String("");
		if (fileName != null)
		{

			fileNewName = fileName;
			if (fileNewName.length() > 5)
			{
				// Names longer than five characters are unwrapped only when wrapped as "." + name +
				// ".bak", the form hideAll creates: ".photo.jpg.bak" becomes "photo.jpg", while
				// "photo.jpg" stays as it is.
				fileNewName = fileName.startsWith(".") && fileName.endsWith(".bak") ? fileName.substring(1, fileName.length() - 4) : fileName;
			}
			else
			{
				// Names of five characters or fewer lose a leading dot and a trailing ".bak"
				// independently: "a.bak" becomes "a", ".ab" becomes "ab", and ".bak" loses its dot
				// first, leaving "bak", which no longer ends with ".bak".
				if (fileNewName.startsWith("."))
				{
					fileNewName = fileNewName.substring(1, fileNewName.length());
				}
				if (fileNewName.endsWith(".bak"))
				{
					fileNewName = fileNewName.substring(0, fileNewName.length() - 4);
				}
			}
		}

		return fileNewName;
	}

	/**
	 * Recycles bit after the save whether or not it succeeded, so the caller must not draw or
	 * reuse the bitmap afterwards.
	 */
	public static boolean saveBitmapToFile(final File thumbnailFile, final Bitmap bit)
	{
		final boolean result = Util.saveBitmapToFileWithOutRecycle(thumbnailFile, bit);
		if ((bit != null) && !bit.isRecycled())
		{
			bit.recycle();
		}
		return result;
	}

	/**
	 * @return the cache file name of the given file: a hash of its path and its name, so files of
	 *         one name in different folders get their own cache files
	 */
	public static String getCacheFileName(final File file)
	{
		// Integer.toHexString renders the hash as unsigned, so a negative hash gives eight hex
		// digits and no minus sign.
		return Integer.toHexString(file.getAbsolutePath().hashCode()) + "_" + file.getName();
	}

	/**
	 * Writes bit as JPEG at quality 90 and leaves it usable, so callers that still display the
	 * bitmap use this form. Returns false for a null or recycled bitmap, a null target, a target
	 * that is a directory, or a target with no parent. Missing parent directories are created
	 * first.
	 */
	public static boolean saveBitmapToFileWithOutRecycle(final File thumbnailFile, final Bitmap bit)
	{
		boolean result = false;
		if (bit == null)
			return false;
		if (bit.isRecycled())
			return false;
		if (thumbnailFile == null)
			return false;
		if (thumbnailFile.isDirectory())
			return false;

		final File parentDir = thumbnailFile.getParentFile();
		if (parentDir != null)
		{
			// Create directory
			if (!parentDir.exists())
			{
				parentDir.mkdirs();
			}
			try
			{
				// result is set before the stream opens and reset by either catch, so true means
				// the file opened, was written and closed without an exception.
				result = true;
				final OutputStream fOut = new FileOutputStream(thumbnailFile);
				bit.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
			}
			catch (final FileNotFoundException e)
			{
				e.printStackTrace();
				result = false;
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Uses an empty userId, so only "/.privateContents" is searched for in the path.
	 */
	public static File mapToThumbnailDir(final Context context, final File privateShownDir)
	{
		return Util.mapToThumbnailDir(context, privateShownDir, "");
	}

	public static File mapToThumbnailDir(final Context context, final File privateShownDir, final String userId)
	{
		// String.split takes a regular expression, so each "." in the marker matches any
		// character. Example: userId "u1" and "/root/u1/.privateContents/album" split into "/root"
		// and "/album", giving "/root/u1/.thumbnails/album". The path must contain the marker with
		// text after it; otherwise split yields one element and paths[1] throws
		// ArrayIndexOutOfBoundsException.
		final String[] paths = privateShownDir.getAbsolutePath().split(userId + "/.privateContents");
		String map = "";
		// abs path= <user_specific_home>/<.privateContents/>windows/something else
		// 2 portion
		// <user_specific_home>/and windows/something else
		// add thumbnails directory
		/*
		 * <user_specific_home>/ + .thumbnails + windows/something else
		 */
		map += paths[0];
		map += userId + "/.thumbnails";
		map += paths[1];

		final File thumbnailFile = new File(map);
		if (thumbnailFile.isDirectory())
		{
			if (!thumbnailFile.exists())
			{
				thumbnailFile.mkdirs();
			}
		}

		return thumbnailFile;
	}

	public static File mapToPrivateDir(final Context context, final File privateShownDir)
	{
		return Util.mapToPrivateDir(context, privateShownDir, "");
	}

	/**
	 * Returns privateShownDir unchanged; context and userId are not read.
	 */
	public static File mapToPrivateDir(final Context context, File privateShownDir, final String userId)
	{
		return privateShownDir;
	}

	public static File mapThumbnailToActualFile(final File thumbnailFile)
	{
		// Reverses mapActualFileToThumbnail: "/root/.thumbnails/a.jpg" maps to
		// "/root/.privateContents/a.jpg". Returns null when that content file does not exist, so
		// callers must handle a thumbnail whose source is gone.
		final String[] paths = thumbnailFile.getAbsolutePath().split("/.thumbnails");
		String map = "";
		// abs path=
		// <user_specific_home>/.thumbnails/windows/something else
		// 2 portion
		// <user_specific_home>/and windows/something else
		// add thumbnails directory
		/*
		 * <user_specific_home>/ + .privateContents + windows/something else
		 */
		map += paths[0];
		map += "/.privateContents";
		map += paths[1];
		final File testFile = new File(map);
		if (testFile.exists())
		{
			return testFile;
		}
		else
		{
			return null;
		}
	}

	public static File mapActualFileToThumbnail(final File actualFile)
	{
		// Example: "/root/.privateContents/a.jpg" becomes "/root/.thumbnails/a.jpg". Nothing is
		// checked on disk. The path must contain the marker with text after it, or paths[1]
		// throws.
		final String[] paths = actualFile.getAbsolutePath().split("/.privateContents");
		String map = "";
		// abs path=
		// <user_specific_home>/.privateContents/windows/something else
		// 2 portion
		// <user_specific_home>/and windows/something else
		// add thumbnails directory
		/*
		 * <user_specific_home>/ + .thumbnails + windows/something else
		 */
		map += paths[0];
		map += "/.thumbnails";
		map += paths[1];
		return new File(map);
	}

	public static File mapActualFileToLargeThumbnail(final File actualFile)
	{
		// Same mapping as mapActualFileToThumbnail with ".lrg" appended, so
		// "/root/.privateContents/a.jpg" becomes "/root/.thumbnails/a.jpg.lrg".
		final String[] paths = actualFile.getAbsolutePath().split("/.privateContents");
		String map = "";
		// abs path=
		try
		{
			// <user_specific_home>/.privateContents/windows/something else
			// 2 portion
			// <user_specific_home>/and windows/something else
			// add thumbnails directory
			/*
			 * <user_specific_home>/ + .thumbnails + windows/something else
			 */
			map += paths[0];
			map += "/.thumbnails";
			map += paths[1];
			map = map + ".lrg";
		}
		catch (final Exception ex)
		{
			// When the path lacks the marker, paths[1] throws after map already holds the whole
			// path plus "/.thumbnails", and that File is returned without ".lrg".
			ex.printStackTrace();
		}
		return new File(map);
	}

	/**
	 * The preference helpers here all read or write the app's default SharedPreferences file.
	 */
	public static String getPreferenceStringValue(final Context context, final String key, final String defaultValue)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, defaultValue);
	}

	public static boolean getPreferenceBooleanValue(final Context context, final String key, final boolean defaultValue)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Stores defaultValue under key and returns the result of commit, which writes synchronously
	 * and reports whether the write succeeded.
	 */
	public static boolean savePreferenceBooleanValue(final Context context, final String key, final boolean defaultValue)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor ed = prefs.edit();
		return ed.putBoolean(key, defaultValue).commit();
	}

	public static int getPreferenceIntValue(final Context context, final String key, final int defaultValue)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, defaultValue);
	}

	public static void vibrate(final Activity activity)
	{
		final Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 500 milliseconds
		v.vibrate(500);
	}

	/**
	 * Does nothing when the device provides no vibrator service.
	 */
	public static void vibrate(final Context context, final long miliSeconds)
	{
		final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null)
		{
			// Vibrate for the given number of milliseconds
			v.vibrate(miliSeconds);
		}
	}

	/**
	 * Sets the music stream to volume with flags 0, so no volume UI appears, and the new level
	 * stays after the sound ends. It then plays the default notification sound once.
	 */
	public static void beep(final Activity activity, final int volume)
	{
		final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final MediaPlayer player = MediaPlayer.create(activity.getApplicationContext(), notification);
		// the player is released once the sound has played
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(final MediaPlayer mp)
			{
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * Looks up a resource by name and type, such as "drawable", in the app's own package;
	 * getIdentifier returns 0 when nothing matches.
	 */
	public static int getResourceId(final String resId, final String typeOfResource, final Context context)
	{
		return context.getResources().getIdentifier(resId, typeOfResource, context.getPackageName());
	}

	/**
	 * Throws for a null or missing file. Only the three plain rotation values map to 90, 180 or
	 * 270; a missing tag, the normal value and the mirrored orientations all give 0.
	 */
	public static int getImageAngle(final File file) throws Exception
	{
		if ((file == null) || !file.exists())
		{
			throw new Exception("File is null or does not exits.");
		}

		int angle = 0;
		ExifInterface exif = null;
		try
		{
			exif = new ExifInterface(file.getPath());
		}
		catch (final IOException e)
		{
			// an unreadable EXIF header leaves the image unrotated
			e.printStackTrace();
			return angle;
		}
		final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			angle = 90;
		}
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			angle = 180;
		}
		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			angle = 270;
		}
		return angle;
	}

	/**
	 * Decodes in two passes, bounds and then pixels with the power-of-two sample size. It then
	 * scales the sampled bitmap to the target box and rotates it by angle in a single createBitmap
	 * call.
	 */
	public static Bitmap decodeSampledBitmapFromFile(final File file, final int angle, final int reqWidth, final int reqHeight)
	{

		// Determine the correct size, and aspect ratios
		int width = reqWidth, height = reqHeight;
		// For a quarter turn, a portrait box is swapped so the rotated result comes out in the
		// requested shape: a 200x400 request at 90 degrees becomes width 400 and height 200 here.
		// A landscape box is left as it is.
		if ((angle == 90) || (angle == 270))
		{
			if (width < height)
			{
				width = reqHeight;
				height = reqWidth;
			}
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();

		// First decode with inJustDecodeBounds=true to check dimensions
		try
		{
			// If opening the file throws, outWidth and outHeight stay 0 and calculateInSampleSize
			// returns 1.
			final FileInputStream bis = new FileInputStream(file);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, options);
			bis.close();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		// Calculate inSampleSize
		options.inSampleSize = Util.calculateInSampleSize(options, width, height);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap scaledBitmap = null;
		try
		{
			final FileInputStream bis = new FileInputStream(file);
			scaledBitmap = BitmapFactory.decodeStream(bis, null, options);
			bis.close();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			return null;
		}

		// Content that BitmapFactory cannot decode arrives here as null rather than as an
		// exception.
		if (scaledBitmap == null)
		{
			return null;
		}

		// Create a matrix for the scaling and add the scaling data
		final int w = scaledBitmap.getWidth();
		final int h = scaledBitmap.getHeight();
		final float scaleWidth = ((float) width) / w;
		final float scaleHeight = ((float) height) / h;
		final float scaledWidth = scaleWidth * w;
		final float scaledHeight = scaleHeight * h;
		// request more or less equal width and height bitmap
		final float diffWidth = (width - scaledWidth) / 2;
		final float diffHeight = (height - scaledHeight) / 2;
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postTranslate(diffWidth, diffHeight);
		// Rotate the bitmap
		matrix.postRotate(angle);
		// Create a new bitmap and convert it to a format understood by the
		// ImageView
		final Bitmap newBit = Bitmap.createBitmap(scaledBitmap, 0, 0, w, h, matrix, true);
		// createBitmap may return its source unchanged when the transform does nothing, so the
		// source is recycled only when a new bitmap was made.
		if ((newBit != scaledBitmap) && (scaledBitmap != null) && !scaledBitmap.isRecycled())
		{
			scaledBitmap.recycle();
		}

		return newBit;
	}

	/**
	 * Crops a reqWidth x reqHeight window from the centre when the source is at least that big in
	 * both sides; otherwise it returns the source untouched. Example: a 400x300 source and a
	 * 200x100 request give x1 = 100 and y1 = 100. The source is not recycled, so after a crop the
	 * caller still owns both bitmaps.
	 */
	public static Bitmap extractSmallerBitmap(Bitmap original, final int reqWidth, final int reqHeight)
	{
		final int sourceWidth = original.getWidth();
		final int sourceHeight = original.getHeight();
		// impact of pixel density? may allow contribute upto insignificant 1% ot 2%
		// but always bigger bitmap, is this acceptable ?
		if ((sourceWidth >= reqWidth) && (sourceHeight >= reqHeight))
		{
			
			 int x1=(sourceWidth/2)-(reqWidth/2);
			 int y1=(sourceHeight/2)-(reqHeight/2);
			 original=Bitmap.createBitmap(original, x1, y1, reqWidth, reqHeight, null, true);
			 
		}
		return original;
	}

	/**
	 * Returns the grid cell size in pixels: the width is the usable screen width divided among the
	 * configured columns, and the height is fixed at 200dp.
	 */
	public static Point getSamllerThumbnailSize(final Activity activity)
	{
		final Resources r = activity.getResources();
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int targetWidth = metrics.widthPixels;
		final int margin = (int) r.getDimension(R.dimen.folder_view_gallery_item_margin);
		// The landscape column count is used in both orientations; in portrait the height, the
		// longer side, is taken as the width.
		final int numberOfColumns = r.getInteger(R.integer.folder_view_number_of_columns_in_landscape);
		if (numberOfColumns > 1)
		{
			// if this config change to portrait mode, height is less than width
			if (metrics.widthPixels < metrics.heightPixels)
			{
				// this is default portrait mode width
				targetWidth = metrics.heightPixels;
			}
			// else
			// assumed to be landscape mode
			final int horzontalSpacing = (int) r.getDimension(R.dimen.folder_view_gallery_item_horizontal_spacing);
			// Example: widthPixels 1080, heightPixels 1920, margin 20, spacing 10 and 3 columns.
			// targetWidth becomes 1920, then 1920 - 20 - 30 = 1870, and 1870 / 3 gives 623 after
			// the division below.
			targetWidth = targetWidth - margin - (numberOfColumns * horzontalSpacing);
		}
		else
		{
			targetWidth = targetWidth - margin;
		}
		targetWidth = targetWidth / numberOfColumns;

		final int reqWidth = targetWidth;
        // applyDimension multiplies by the screen density, so 200dp is 400 pixels at density 2.0.
        final int sizeInDp = 200;
        final int reqHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, r.getDisplayMetrics());
		Logger.i("WxH", "width,height - " + reqWidth + "," + reqHeight);
		final Point point = new Point();
		point.set(reqWidth, reqHeight);
		return point;
	}

	/**
	 * Returns null for a null or missing file. Videos get a MINI_KIND frame from ThumbnailUtils
	 * and ignore the requested size; images are rotated by their EXIF angle and fitted to the box.
	 */
	public static Bitmap decodeSampledBitmapFromFile(final File file, final int reqWidth, final int reqHeight, final boolean isVideo)
	{
		Bitmap scaledBitmap = null;
		if ((file != null) && file.exists())
		{
			if (isVideo)
			{
				scaledBitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
			}
			else
			{
				int angle = 0;
				try
				{
					// A missing file makes the whole decode return null; an unreadable EXIF header
					// gives an unrotated image.
					angle = Util.getImageAngle(file);
				}
				catch (final Exception e)
				{
					e.printStackTrace();
					return scaledBitmap;
				}
				scaledBitmap = Util.decodeSampledBitmapFromFile(file, angle, reqWidth, reqHeight);
			}
		}
		return scaledBitmap;
	}

	/**
	 * Anything whose MIME type, or bare extension when no type is known, lacks "image" counts as
	 * video: "notes.txt" maps to "text/plain" and returns true.
	 */
	public static boolean isVideo(final File file)
	{

		final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimetype == null)
		{
			mimetype = extension;
		}
		mimetype = mimetype.toLowerCase();

		boolean isVideo = true;
		if (mimetype.indexOf("image") > -1)
		{
			isVideo = false;
		}

		return isVideo;
	}

	/**
	 * Returns true only when the content actually decodes: a video must yield a MICRO_KIND frame,
	 * and any other file a sampled bitmap. The test bitmaps are recycled at once.
	 */
	public static boolean checkFileIsValidBitmap(final File file)
	{
		// The type comes from the name with the hide wrapper removed, since ".a.jpg.bak" would
		// otherwise report "bak". Decoding still reads the wrapped file itself.
		final String f_name = Util.removePrivateFilePreAndPostFix(file);
		final File f = new File(file.getParentFile(), f_name);
		final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimetype == null)
		{
			mimetype = extension;
		}
		mimetype = mimetype.toLowerCase();
		boolean isVideo = true;
		if (mimetype.indexOf("image") > -1)
		{
			isVideo = false;
		}

		boolean isFileValidBitmap = false;
		if (isVideo)
		{
			final Bitmap bMap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
			if (bMap != null)
			{
				isFileValidBitmap = true;
				bMap.recycle();
			}
		}
		else
		{
			// Sampling toward a 10x10 target keeps the test decode small: a 4000x3000 image gets
			// inSampleSize 256 and decodes at roughly 15x11.
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// First decode with inJustDecodeBounds=true to check dimensions
			try
			{
				final FileInputStream bis = new FileInputStream(file);
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, options);
				bis.close();
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}

			// Calculate inSampleSize
			options.inSampleSize = Util.calculateInSampleSize(options, 10/*width*/, 10/*height*/);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			// An IOException on this second open leaves the result false.
			try
			{
				final FileInputStream bis = new FileInputStream(file);
				final Bitmap scaledBitmap = BitmapFactory.decodeStream(bis, null, options);
				bis.close();
				if (scaledBitmap == null)
				{
					return false;
				}
				else
				{
					isFileValidBitmap = true;
					scaledBitmap.recycle();
				}
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}

		}
		return isFileValidBitmap;
	}

	/**
	 * Wraps src as "." + name + ".bak" and then does the same to everything inside it, so
	 * "album/a.jpg" becomes ".album.bak/.a.jpg.bak". The first failed rename returns false and
	 * stops the walk, and names already renamed stay wrapped.
	 */
	public static boolean hideAll(final File src) throws IOException
	{
		boolean result = false;
		final String fileName = src.getName();

		final File renamedFile = new File(src.getParentFile(), "." + fileName + ".bak");
		final boolean isRenamed = src.renameTo(renamedFile);
		if (!isRenamed)
		{
			Logger.e("Rename fail", "Fail to rename file " + src.getAbsolutePath());
		}
		else
		{// success
			// The directory is renamed before its children are listed, so the listing reads from
			// renamedFile. An empty directory still returns true.
			if (renamedFile.isDirectory())
			{
				final File[] files = renamedFile.listFiles();
				for (final File file : files)
				{
					result = Util.hideAll(file);
					if (!result)
					{
						return result;
					}
				}
			}
			result = true;
		}

		return result;
	}

	/**
	 * Undoes hideAll: each name is unwrapped with removePrivateFilePreAndPostFix, so ".album.bak"
	 * becomes "album" and its children are unwrapped in turn. A failed rename returns false and
	 * stops the walk.
	 */
	public static boolean unhideAll(File src)
	{
		boolean result = false;
		final String fileName = Util.removePrivateFilePreAndPostFix(src);

		File renamedFile = new File(src.getParentFile(), fileName);
		boolean isRenamed = true;
		// File.compareTo compares path names, so 0 means there was no wrapper to remove; such a
		// name counts as renamed and the walk still descends into it.
		if (src.compareTo(renamedFile) != 0)
		{
			isRenamed = src.renameTo(renamedFile);
			if (!isRenamed)
			{
				System.out.println("Fail to rename file " + src.getAbsolutePath());
			}
			else
			{// success
				result = true;
			}
		}
		if (isRenamed)
		{
			if (renamedFile.isDirectory())
			{
				final File[] files = renamedFile.listFiles();
				for (final File file : files)
				{
					result = Util.unhideAll(file);
					if (!result)
					{
						return result;
					}
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Picks an icon key from the extension and MIME type and fetches "<kind>_small" from the
	 * locator, such as "pdf_small". The checks run in order, so "apk" wins over every other kind,
	 * and a type that contains "audio" never reaches the video test. Unknown types get
	 * "misc_small". Any exception is logged and null is returned.
	 */
	public static Bitmap getFileIconBitmap(final Context context, final BitmapServiceLocator bitmapServiceLocator, final File file)
	{
		Bitmap bitmap = null;
		try
		{
			String bitmapName = "";
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// With no known MIME type the bare extension stands in, so the indexOf checks below
			// then test the extension text.
			if (mimetype == null)
			{
				mimetype = extension;
			}
			mimetype = mimetype.toLowerCase();
			if (extension.equalsIgnoreCase("apk"))
			{
				bitmapName = "apk_";
			}
			else if (mimetype.indexOf("audio") > -1)
			{
				bitmapName = "audio_";
			}
			else if ((mimetype.indexOf("video") > -1) || extension.equalsIgnoreCase("mp4"))
			{
				bitmapName = "video_";
			}
			else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx"))
			{
				bitmapName = "doc_";
			}
			else if (mimetype.indexOf("image") > -1)
			{
				bitmapName = "image_";
			}
			else if (extension.equalsIgnoreCase("pdf"))
			{
				bitmapName = "pdf_";
			}
			else if (extension.equalsIgnoreCase("ppt"))
			{
				bitmapName = "ppt_";
			}
			else if (mimetype.indexOf("text") > -1)
			{
				bitmapName = "text_";
			}
			else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx"))
			{
				bitmapName = "xls_";
			}
			else if (extension.equalsIgnoreCase("zip"))
			{
				bitmapName = "zip_";
			}
			else
			{
				bitmapName = "misc_";
			}
			// use this bitmap
			bitmap = bitmapServiceLocator.getDrawableCachedBitmap(bitmapName + "small");
		}
		catch (final Exception e)
		{
			Logger.i("Bitmap loading error", e.toString());
		}

		return bitmap;
	}

	/**
	 * Walks a file or a directory tree, making a thumbnail for each file. A directory returns true
	 * whatever its children return; a null or missing file returns false.
	 */
	public static boolean generateIcons(final Context context, final File file)
	{
		boolean result = false;

		if ((file != null) && file.exists())
		{
			if (file.isFile())
			{
				result = Util.generateIcon(context, file);
			}
			else
			{
				final File[] files = file.listFiles();
				for (final File f : files)
				{
					Util.generateIcons(context, f);
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * context must be an Activity: it is cast both to read the screen size and to post the toast.
	 */
	private static boolean generateIcon(final Context context, final File file)
	{
		boolean result;
		if ((file != null) && !file.isDirectory())
		{
			// The type is taken from the unwrapped name, while decoding reads the wrapped file on
			// disk.
			final String f_name = Util.removePrivateFilePreAndPostFix(file);
			final File f = new File(file.getParentFile(), f_name);
			final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (mimetype == null)
			{
				mimetype = extension;
			}
			mimetype = mimetype.toLowerCase();

			boolean isVideo = true;
			if (mimetype.indexOf("image") > -1)
			{
				isVideo = false;
			}
			else if (mimetype.indexOf("video") > -1)
			{
				// then its a video
				isVideo = true;
			}
			else
			{
				// Files that are neither image nor video get no thumbnail.
				return false;
			}

			final Point p = Util.getSamllerThumbnailSize((Activity) context);
			final Bitmap bitmap = Util.decodeSampledBitmapFromFile(file, p.x, p.y, isVideo);
			// runOnUiThread lets the toast show even when this method runs on another thread.
			if (bitmap == null)
			{
				// toast the error
				((Activity) context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Message.showToast(context, "Fail to generate icon from invalid content.");
					}
				});
				result = false;
			}
			else
			{
				// The thumbnail path mirrors file under ".thumbnails". saveBitmapToFile recycles
				// the bitmap, so the check below finds it recycled and skips it. true is returned
				// whether or not the save succeeded.
				final File thumbnailFile = Util.mapActualFileToThumbnail(file);
				Util.saveBitmapToFile(thumbnailFile, bitmap);
				if ((bitmap != null) && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
				result = true;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Builds a slash-joined path of unwrapped folder names from just below basedir down to
	 * currDir: base "/root" and "/root/.trip.bak/day1" give "trip/day1". It returns an empty
	 * string when either argument is null or a file, or when the two are equal.
	 */
	public static String extractSubTitle(final File basedir, final File currDir)
	{
		// Add recursively a name to all folder which is child of root directory
		String dirName = "";
		if ((basedir != null) && !basedir.isFile() && (currDir != null) && !currDir.isFile() && !basedir.equals(currDir))
		{
			dirName = currDir.getName();
			// This applies the same unwrapping rule as removePrivatePreAndPostFix.
			if (dirName.length() > 5)
			{	
				dirName = dirName.startsWith(".") && dirName.endsWith(".bak") ? dirName.substring(1, dirName.length() - 4) : dirName;
			}
			else
			{
				if (dirName.startsWith("."))
				{
					dirName = dirName.substring(1, dirName.length());
				}
				if (dirName.endsWith(".bak"))
				{
					dirName = dirName.substring(0, dirName.length() - 4);
				}
			}
			if (basedir.equals(currDir.getParentFile()))
			{
				return dirName;
			}
			else
			{
				String subTitle = dirName;
				File tempfile = currDir.getParentFile();
				// The walk climbs through parents until it reaches basedir, so currDir must lie
				// below basedir; otherwise it reaches a null parent and getName throws.
				while (!basedir.equals(tempfile))
				{
					dirName = tempfile.getName();
					if (dirName.length() > 5)
					{										
						dirName = dirName.startsWith(".") && dirName.endsWith(".bak") ? dirName.substring(1, dirName.length() - 4) : dirName;
					}
					else
					{
						if (dirName.startsWith("."))
						{
							dirName = dirName.substring(1, dirName.length());
						}
						if (dirName.endsWith(".bak"))
						{
							dirName = dirName.substring(0, dirName.length() - 4);
						}
					}
					subTitle = dirName + "/" + subTitle;
					tempfile = tempfile.getParentFile();
				}
				return subTitle;
			}
		}
		return dirName;
	}

	/**
	 * True when the active network is connected or connecting; false when there is no active
	 * network.
	 */
	public static boolean isInternetAvailable(final Context context)
	{
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return ((netInfo != null) && netInfo.isConnectedOrConnecting());
	}

	/**
	 * Null and empty strings are rejected before the Patterns.EMAIL_ADDRESS match.
	 */
	public final static boolean isValidEmail(final String target)
	{
		return (target == null || (target != null && target.equals(""))) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Hours appear only when non-zero and are not padded; minutes and seconds are always two
	 * digits. 3725000 gives "1:02:05", and 65000 gives "01:05". Leftover milliseconds are dropped.
	 */
	public static String formatMillis(final int millis)
	{
		int temp = 0;
		String result = "";
		temp = millis / 3600000;
		final int hr = temp;
		temp = millis % 3600000;

		final int min = temp / 60000;
		temp = temp % 60000;

		final int sec = temp / 1000;

		if (hr > 0)
		{
			result = result + hr + ":";
		}
		if (min >= 0)
		{
			if (min > 9)
			{
				result = result + min + ":";
			}
			else
			{
				result = result + "0" + min + ":";
			}
		}
		if (sec > 9)
		{
			result = result + sec;
		}
		else
		{
			result = result + "0" + sec;
		}
		return result;
	}

	/**
	 * Returns -1 for null, for a directory, and for any type that is not image, video or audio.
	 */
	public static int getFileType(final File file)
	{
		int type = -1;
		if ((file != null) && !file.isDirectory())
		{
			final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (mimetype == null)
			{
				mimetype = extension;
			}
			mimetype = mimetype.toLowerCase();

			if (mimetype.indexOf("image") > -1)
			{
				type = Constants.FILE_TYPE_IMAGE;
			}
			else if (mimetype.indexOf("video") > -1)
			{
				// then its a video
				type = Constants.FILE_TYPE_VIDEO;
			}
			else if (mimetype.indexOf("audio") > -1)
			{
				// then its an audio
				type = Constants.FILE_TYPE_AUDIO;
			}
		}

		return type;
	}

	/**
	 * Returns the embedded cover art decoded as a bitmap, or null when the file is missing, has no
	 * picture, or the retriever throws. The retriever is released in every case.
	 */
	public static Bitmap getAudioIcon(final File file)
	{
		Bitmap imageViewBitmap = null;
		if ((file != null) && file.exists())
		{
			final MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
			try
			{
				metaRetriver.setDataSource(file.getAbsolutePath());
				final byte[] art = metaRetriver.getEmbeddedPicture();
				if (art != null)
				{
					imageViewBitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
					if ((imageViewBitmap != null) && !imageViewBitmap.isRecycled())
					{
						return imageViewBitmap;
					}
				}
			}
			catch (final IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					metaRetriver.release();
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		return imageViewBitmap;
	}

	/**
	 * Shows the placeholder first, then replaces it with the embedded cover art and tags the view
	 * successTag, or keeps the placeholder and tags it failureTag.
	 */
	public static void buildAudioIcon(final ImageView img, final File file, final String successTag, final String failureTag, final int defaultThumbnailResourceId)
	{
		// default place holder
		img.setImageResource(defaultThumbnailResourceId);
		if ((file != null) && file.exists())
		{
			final MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
			try
			{
				metaRetriver.setDataSource(file.getAbsolutePath());
				final byte[] art = metaRetriver.getEmbeddedPicture();
				// When the embedded picture fails to decode, neither tag is set and the
				// placeholder stays.
				if (art != null)
				{
					final Bitmap imageViewBitmapSuccess = BitmapFactory.decodeByteArray(art, 0, art.length);
					if ((imageViewBitmapSuccess != null) && !imageViewBitmapSuccess.isRecycled())
					{
						img.setTag(successTag);
						img.setImageBitmap(imageViewBitmapSuccess);
					}
				}
				else
				{
					img.setTag(failureTag);
					img.setImageResource(defaultThumbnailResourceId);
				}
			}
			catch (final IllegalArgumentException e)
			{
				e.printStackTrace();
				img.setTag(failureTag);
				img.setImageResource(defaultThumbnailResourceId);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				img.setTag(failureTag);
				img.setImageResource(defaultThumbnailResourceId);
			}
			finally
			{
				try
				{
					metaRetriver.release();
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		else
		{
			img.setTag(failureTag);
			img.setImageResource(defaultThumbnailResourceId);
		}
	}
	

	/**
	 * Like the overload above, but it keeps each extracted cover as a JPEG in a cache folder and
	 * loads later requests from there through Glide. A null cacheRelativePath shows the
	 * placeholder and tags the view failureTag.
	 */
	public static void buildAudioIcon(final ImageView img, final File file, final String cacheRelativePath, final String fileNamePostFix, final String successTag, final String failureTag, final int defaultThumbnailResourceId)
	{
		// default place holder
		img.setImageResource(defaultThumbnailResourceId);
		if ((file != null) && file.exists())
		{
			if (cacheRelativePath == null)
			{
				img.setTag(failureTag);
				img.setImageResource(defaultThumbnailResourceId);
				
			}
			else
			{
				  File thumbnailFile = null;
				  // The cache folder is the external storage root joined to cacheRelativePath by
				  // plain string concatenation, so the relative path should begin with a
				  // separator.
				  File dir = new File(Environment
	                      .getExternalStorageDirectory() + cacheRelativePath);
	            if (!dir.exists()) {
	                  dir.mkdirs();
	            }  
	            // The cache file is named by a hash of the audio file's path, its name and the
	            // postfix, so the same name in different folders gets its own cached cover.
	            thumbnailFile = new File(dir,
	                            getCacheFileName(file) + fileNamePostFix);
				
			
			
				// use the cached cover art when it was already extracted
				if (thumbnailFile.exists())
				{
					Logger.i("path","loading audio from URL");
					// Glide loads the file asynchronously, so the success tag is set before the
					// image appears.
					Glide.with(img.getContext().getApplicationContext()).
					load(Uri.fromFile(thumbnailFile)).
					placeholder(R.drawable.place_holder_thumbnail).
					into(img);	
					img.setTag(successTag);
				}
				else
				{
					
					
					
					final MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
					try
					{
						metaRetriver.setDataSource(file.getAbsolutePath());
						final byte[] art = metaRetriver.getEmbeddedPicture();
						if (art != null)
						{
							final Bitmap imageViewBitmapSuccess = BitmapFactory.decodeByteArray(art, 0, art.length);
							if ((imageViewBitmapSuccess != null) && !imageViewBitmapSuccess.isRecycled())
							{
								img.setTag(successTag);
								img.setImageBitmap(imageViewBitmapSuccess);
							}
							// A bitmap that failed to decode is passed as null, and the save then
							// returns false and writes nothing. The bitmap is not recycled because
							// the view is still showing it.
							File newFile = new File(dir, getCacheFileName(file) + fileNamePostFix);
							Util.saveBitmapToFileWithOutRecycle(newFile,imageViewBitmapSuccess);
						}
						else
						{
							img.setTag(failureTag);
							img.setImageResource(defaultThumbnailResourceId);
						}
					}
					catch (final IllegalArgumentException e)
					{
						e.printStackTrace();
						img.setTag(failureTag);
						img.setImageResource(defaultThumbnailResourceId);
					}
					catch (final Exception e)
					{
						e.printStackTrace();
						img.setTag(failureTag);
						img.setImageResource(defaultThumbnailResourceId);
					}
					finally
					{
						try
						{
							metaRetriver.release();
						}
						catch (final IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		else
		{
			img.setTag(failureTag);
			img.setImageResource(defaultThumbnailResourceId);
		}
	}
	/**
	 * Builds a request with no targeting extras.
	 */
	public static AdRequest getGoogleAdRequest()
	{
		return new AdRequest.Builder().build();
	}
	
	/**
	 * method converts dp unit to equivalent pixels, depending on device density. 
	 * 
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param context Context to get resources and device specific display metrics
	 * @return A int value to represent px equivalent to dp depending on device density
	 */
	public static int dpToPx(Context context,int dp){
	    // Scales by xdpi over DENSITY_DEFAULT (160): with an xdpi of 320, 10dp gives 20 pixels,
	    // and the result is rounded to the nearest int.
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	

	
	/**
	 * method converts device specific pixels to density independent pixels.
	 * 
	 * @param px A value in px (pixels) unit. Which we need to convert into db
	 * @param context Context to get resources and device specific display metrics
	 * @return A int value to represent dp equivalent to px value
	 */
	public int pxToDp(Context context,int px){
	    // Divides by the same xdpi ratio as dpToPx, so with an xdpi of 320, 21 pixels give 10.5,
	    // which rounds to 11dp.
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}  
	
	
	
		/**
		 * True when at least one activity can handle intent with MATCH_DEFAULT_ONLY, so the caller
		 * can check before starting it.
		 */
		public static boolean isCallable(final Context applicationContext, final Intent intent)
		{
			final List<ResolveInfo> list = applicationContext.getPackageManager().queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		}
}
