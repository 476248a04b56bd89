package com.app.ui;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.parse.Parse;

/**
 * Initialises Parse, which the home screens' forced-upgrade check uses, and the Facebook SDK, whose Graph requests
 * read their server from the app's settings. A second Parse.initialize in the same process only logs a warning.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        FacebookSdk.sdkInitialize(this);
    }
}
