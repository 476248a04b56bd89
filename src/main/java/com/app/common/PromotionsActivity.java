/*
 * Screen promoting a new feature with two buttons: one simply closes it, the other opens the
 * stream screen and closes it.
 */
package com.app.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.app.ui.R;
import com.app.ui.StreamActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

public class PromotionsActivity extends AppCompatActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_new_feature);

      Button dontShowBtn = findViewById(R.id.dont_show);
      dontShowBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Nothing is saved, so this screen does not remember the dismissal.
            finish();
         }
      });

      Button loginBtn = findViewById(R.id.login);
      loginBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(PromotionsActivity.this, StreamActivity.class);
            startActivity(intent);
            // finish() removes this screen from the back stack, so pressing back on the stream
            // screen skips it.
            finish();
         }
      });

   }

   public boolean isLoggedIn() {
      // Initialises the Facebook SDK before reading the current token; logged in means a token
      // exists.
      FacebookSdk.sdkInitialize(this);
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      return accessToken != null;
   }
}
