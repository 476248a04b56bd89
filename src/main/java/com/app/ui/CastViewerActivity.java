package com.app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity for viewing cast content inside of App.
 *
 */
public class CastViewerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
