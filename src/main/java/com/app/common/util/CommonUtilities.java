/*
 * Static helpers for strings, files, numbers and dates. Each catches its own failures and falls
 * back to an empty string or null instead of throwing, logging through Logger under TAG. readFile
 * relies on closeStream to release its reader.
 */
package com.app.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CommonUtilities {

	private static final String TAG = "CommonUtilities";

	public static String removeExtension(String s) {

		// Remove the extension.
		if (isNullOrEmptyString(s)) {
			return "";
		}

		// Cuts at the last dot and trims what remains, so "a.tar.gz" gives "a.tar" and ".hidden"
		// gives "", while a name with no dot comes back untrimmed.
		if (s.indexOf(".") != -1) {
			int extensionIndex = s.lastIndexOf(".");
			return s.substring(0, extensionIndex).trim();
		} else {
			return s;
		}
	}

	public static CharSequence readFile(Context context, int resourceId) {
		CharSequence content;
		BufferedReader br = null;
		try {

			br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId)));
			String temp;
			StringBuilder sb = new StringBuilder();
			while ((temp = br.readLine()) != null) {
				// readLine strips line endings, so each line gets a '\n' back and the final one is
				// removed below; a file holding "a\nb\n" yields "a\nb".
				sb.append(temp).append('\n');
			}

			// Drop the trailing line break
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}

			// Returning here still runs the finally block, which closes the reader.
			return sb;

		} catch (IOException e) {
			content = "";
		} finally {
			closeStream(br);
		}

		return content;
	}

	private static void closeStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {

		}
	}

	public static final String getFormattedNumber(double number) {
		String formatedNumber = "";
		try {
			// Groups digits by three and keeps two fixed decimals, using default-locale symbols
			// and half-even rounding; in an English locale 1234567.891 gives "1,234,567.89" and
			// 0.5 gives "0.50".
			Format formatter = new DecimalFormat("#,###,###,##0.00");
			formatedNumber = formatter.format(number);

		} catch (Exception e) {
			Logger.i(TAG, e.toString());
		}
		return formatedNumber;
	}

	public static final String getFormattedDate(Date date, String format) {
		String formatedDate = "";
		try {
			if (date != null && !isNullOrEmptyString(format)) {
				Format formatter = new SimpleDateFormat(format);
				formatedDate = formatter.format(date);
			}
		} catch (Exception e) {
			Logger.i(TAG, e.toString());
		}
		return formatedDate;
	}

	public static final Date convertStringToDate(String strDate) {
		Date date = null;
		try {
			if (!isNullOrEmptyString(strDate)) {
				// The text is parsed in the device's default time zone; any other layout throws,
				// is logged, and leaves null.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				date = dateFormat.parse((strDate.trim()));
			}
		} catch (Exception e) {
			Logger.i(TAG, e.toString());
		}
		return date;
	}

	public static final boolean isNullOrEmptyString(String str) {
		if (str == null) {
			return true;
		} else {
			return str.length() == 0;
		}
	}

	public static final String getFileExtension(File file) {
		String extension = "";
		try {
			if (file != null) {
				String fileName = file.getName();
				if (fileName.indexOf(".") >= 0) {
					extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
				}
			}
		} catch (Exception e) {
			Logger.i(TAG, e.toString());
		}
		return extension;
	}
}
