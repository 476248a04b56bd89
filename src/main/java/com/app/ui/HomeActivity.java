/*
 * Home screen activity. On creation it makes the toolbar, titled "Home", its action bar and puts a
 * drawer icon in the up position. It inflates the gallery view menu before the cast button is
 * added, and it ignores cast connect and disconnect.
 */
package com.app.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

/**
 * Home screen: the drawer and the bands of HomeFragment, set up by HomeBaseActivity.
 */
public class HomeActivity extends HomeBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Home");
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar may be null; the drawer icon is then simply not set.
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated before super, which adds the cast device button to this same menu, the order
        // CastBaseActivity expects.
        getMenuInflater().inflate(R.menu.gallery_view_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }
}
