/*
 * Launcher activity whose onCreate only defers to its base class.
 */
package com.app.launcher;

import android.os.Bundle;

import com.app.ui.LauncherBaseActivity;

public class LauncherActivity extends LauncherBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
