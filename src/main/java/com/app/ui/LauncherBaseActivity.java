package com.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.common.PromotionsActivity;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.FBUtils;
import com.app.ui.archive.ImportFavorites;

/**
 * Opens the home screen; on the first start it imports the old favourites, and every
 * SHOW_FB_PROMOTION_AFTER starts it shows the Facebook promotion to a user who isn't logged in.
 */
public class LauncherBaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));

        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(Constants.IS_OLD_FAV_IMPORTED, false)) {
            startActivity(new Intent(this, ImportFavorites.class));
        }

        SharedPreferencesController sp = SharedPreferencesController.getInstance(this);
        int counter = sp.getIntValueFromShPreferences(Constants.SHOW_FB_PROMOTION_COUNTER, 0) + 1;
        sp.saveIntValueToShPreferences(Constants.SHOW_FB_PROMOTION_COUNTER, counter);
        if (counter % Constants.SHOW_FB_PROMOTION_AFTER == 0 && !FBUtils.isUserLogin()) {
            startActivity(new Intent(this, PromotionsActivity.class));
        }
        finish();
    }
}
