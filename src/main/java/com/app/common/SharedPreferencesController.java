/*
 * Stores and reads string, int and boolean values in one private SharedPreferences file, which
 * every method opens by the same name through the held Context. A static singleton keeps the
 * Context passed to the first getInstance call, and onDestry clears it so the next getInstance
 * captures a new one. Each accessor catches any exception, logs it and returns a fallback instead
 * of throwing, so callers cannot tell an error from an absent key.
 */
package com.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.common.util.Logger;

/**
 * Get and set specified key value from shared preferences.
 */

public class SharedPreferencesController {

	private static final String TAG = "SharedPreferencesController";
	private static SharedPreferencesController sharedPreferencesController = null;
	private Context context = null;

	private SharedPreferencesController(Context _context){
		context = _context;
	}
	/**
	 * Only the first call's context is stored; later calls return the existing instance and ignore
	 * their argument until onDestry runs.
	 */
	public static SharedPreferencesController getInstance(Context context){
		if(sharedPreferencesController == null){
			sharedPreferencesController = new SharedPreferencesController(context);
		}
		return sharedPreferencesController;
	}

	
	/**
	 * Returns false both when the key is absent and when opening the file fails.
	 */
	public boolean contains(String key){
		boolean result = false;
		try{
			SharedPreferences sharedPreferences = context.getSharedPreferences("WIND_EXPLORER_SHARED_PREFERNCES", Context.MODE_PRIVATE);
			result = sharedPreferences.contains(key);
		}catch (Exception e) {
			Logger.i(TAG, "Key '" + key + "' does not exist, error is : " + e.getMessage());
		}
		return result;
		
	}
	
	/**
	 * Returns null when the key is missing or on any error.
	 */
	public String getValueFromShPreferences(String key) {
		String value = null;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("WIND_EXPLORER_SHARED_PREFERNCES", Context.MODE_PRIVATE);
			value = sharedPreferences.getString(key, null);
		} catch (Exception e) {
			Logger.i(TAG, "Error getting " + key + " from shared preferences: " + e.getMessage());
		}
		return value;
	}
	
	/**
	 * An absent key yields defaultValue, but a caught exception yields -1 instead, so a default of
	 * 5 still comes back as -1 after an error.
	 */
	public int getIntValueFromShPreferences(String key, int defaultValue) {
		int value = -1;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("WIND_EXPLORER_SHARED_PREFERNCES", Context.MODE_PRIVATE);
			value = sharedPreferences.getInt(key, defaultValue);
		}catch (NumberFormatException e) {
			Logger.i(TAG, key + " have not valid integer value: " + e.getMessage());
		}
		catch (Exception e) {
			Logger.i(TAG, "Error getting " + key + " from shared preferences: " + e.getMessage());
		}
		return value;
	}

	public void saveIntValueToShPreferences(String key, int value) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("WIND_EXPLORER_SHARED_PREFERNCES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			// commit writes synchronously before returning; its boolean result is ignored, so a
			// failed write is not reported.
			editor.commit();
		} catch (Exception e) {
			Logger.i(TAG, "Error in setting " + key + "'s value to shared preferences: " + e.getMessage());
		}
	}

	public String getValueFromShPreferences(String key, String defaultValue) {
		String value = null;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("WIND_EXPLORER_SHARED_PREFERNCES", Context.MODE_PRIVATE);
			value = sharedPreferences.getString(key, defaultValue);
		} catch (Exception e) {
			Logger.i(TAG, "Error getting " + key + " from shared preferences: " + e.getMessage());
		}
		return value;
	}

	public void saveValueToShPreferences(String key, String value) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("WIND_EXPLORER_SHARED_PREFERNCES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			Logger.i(TAG, "Error in setting " + key + "'s value to shared preferences: " + e.getMessage());
		}
	}
	/**
	 * The Boolean default is unboxed for getBoolean, so a null default throws
	 * NullPointerException, which is caught and null returned; other errors also return null
	 * rather than the default.
	 */
	public Boolean getBoolean(String key, Boolean defaultValue) {
		Boolean value = null;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("WIND_EXPLORER_SHARED_PREFERNCES", Context.MODE_PRIVATE);
			value = sharedPreferences.getBoolean(key, defaultValue);
		} catch (Exception e) {
			Logger.i(TAG, "Error getting " + key + " from shared preferences: " + e.getMessage());
		}
		return value;
	}

	public void saveBoolean(String key, Boolean value) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("WIND_EXPLORER_SHARED_PREFERNCES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// A null value fails the same way on unboxing, and nothing is written.
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception e) {
			Logger.i(TAG, "Error in setting " + key + "'s value to shared preferences: " + e.getMessage());
		}
	}
	
	/**
	 * After this the next getInstance builds a fresh instance with the context it is given.
	 */
	public static void onDestry(){
		sharedPreferencesController = null;
	}
}
