/*
 * Builds a one-checkbox screen in code, with no layout resource. The box starts from the stored
 * SHOW_INFO_MESSAGES preference, and each change is saved through Util as soon as it happens.
 */
package com.app.ui.archive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.common.util.Constants;
import com.app.common.util.Util;

/**
 * Settings: whether info messages (Message.showToast) are shown.
 */
public class SettingsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CheckBox showInfoMessages = new CheckBox(this);
    showInfoMessages.setText("Show info messages");
    // Defaults to true, so info messages stay on until the user first unchecks the box.
    showInfoMessages.setChecked(Util.getPreferenceBooleanValue(this, Constants.SHOW_INFO_MESSAGES, true));
    showInfoMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Util.savePreferenceBooleanValue(SettingsActivity.this, Constants.SHOW_INFO_MESSAGES, isChecked);
      }
    });
    // The checkbox is the whole content view: full width, and only as tall as its text.
    setContentView(showInfoMessages, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }
}
