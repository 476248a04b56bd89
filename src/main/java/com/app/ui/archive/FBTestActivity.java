/*
 * Test screen for Facebook access that wires the SDK login callback, then either fetches posts or
 * offers a login button, depending on FBUtils.isUserLogin. Posts are requested through
 * FacebookRequests from the newest stored time in DBHelper, and the listener asks for more while
 * hasNext is true. Two more buttons trigger a sync refresh and open StreamActivity. A sync account
 * is created on every onCreate. Login results reach the registered callback only because
 * onActivityResult forwards them to the same CallbackManager.
 */
package com.app.ui.archive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.FBUtils;
import com.app.common.util.Logger;
import com.app.database.DBHelper;
import com.app.service.datasync.SyncUtils;
import com.app.social.OnCastListener;
import com.app.social.facebook.FacebookRequests;
import com.app.ui.R;
import com.app.ui.StreamActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBTestActivity extends AppCompatActivity {
  protected String TAG = "FBTestActivity";
  CallbackManager callbackManager;
  FacebookRequests facebook = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fb_view);

    // The manager must exist before the login callback is registered with it, and it is the same
    // instance onActivityResult forwards to.
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            // Login outcomes are only logged here.
            Logger.i(TAG, "onSuccess");
            Logger.i(TAG, "Access token received");
          }

          @Override
          public void onCancel() {
            Logger.i(TAG, "onCancel");
          }

          @Override
          public void onError(FacebookException e) {
            Logger.e(TAG, "", e);
          }
        });

    if (FBUtils.isUserLogin()) {
      // Newest stored time for Facebook items. Only a positive value is sent, so 0 or less fetches
      // with no since bound; for example, 1500 is passed as the string "1500".
      int since = DBHelper.getInstance(this).getFacebookMaxSinceDateTime();

      facebook = new FacebookRequests();
      OnCastListener onPostsListener = new OnCastListener() {
        @Override
        public void onComplete(List<CastItem> items, int status, String message) {
          // Each batch is logged by count, then getNext is called whenever hasNext is true, so
          // paging is driven from inside the listener.
          Logger.i(TAG, "Number of posts = " + items.size());
          if (hasNext()) {
            getNext();
          }
        }
      };
      if (since > 0) {
        facebook.setSince("" + since);
      }
      facebook.getPost(onPostsListener);

    } else {
      // Used only when not logged in: the login asks for the four read permissions listed, and its
      // result comes back through onActivityResult.
      Button button = (Button) findViewById(R.id.button);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          LoginManager.getInstance().logInWithReadPermissions(
              FBTestActivity.this, Arrays.asList("user_friends", "user_videos", "user_photos",
                  "user_posts"));
        }
      }); // end setOnClickListener
    }
    Button sync = (Button) findViewById(R.id.sync);
    sync.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SyncUtils.triggerRefresh(FBTestActivity.this);
      }
    }); // end setOnClickListener
    Button stream = (Button) findViewById(R.id.stream);
    stream.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openStreamActivity();
      }
    }); // end setOnClickListener

    // Runs on every creation, whether or not the user is logged in.
    SyncUtils.createSyncAccount(this);
  }

  /**
   * get Friends
   */
  private void loadFriends() {
    try {
      new GraphRequest(
          AccessToken.getCurrentAccessToken(),
          "/me/friends",
          getFriendsRequestParameters(),
          HttpMethod.GET,
          new onFriendCallBack()).executeAsync();
    } catch (Exception e) {

    }

  }

  /**
   * Hands the response body to parseFriend as text; a response without a JSON object is dropped
   * with no log.
   */
  class onFriendCallBack implements GraphRequest.Callback {
    @Override
    public void onCompleted(GraphResponse response) {
      if (response.getJSONObject() != null) {
        parseFriend(response.getJSONObject().toString());
      }
    }

  }


  private Bundle getFriendsRequestParameters() {
    Bundle parameters = new Bundle(1);
    // Limits the Graph API reply to these four fields for each friend.
    parameters.putString("fields", "name,id,picture,description");
    return parameters;
  }
  /**
   * Parse Facebook server request result json string
   * 
   * @param jsonStr
   */
  public void parseFriend(String jsonStr) {
    Logger.i(TAG, jsonStr);
    try {
      // Expects a top-level "data" array; bad JSON or a missing array lands in the outer catch,
      // and no entry is logged.
      JSONObject jsonObj = new JSONObject(jsonStr);
      JSONArray array = jsonObj.getJSONArray("data");
      for (int i = 0; i < array.length(); i++) {
        JSONObject data = array.getJSONObject(i);
        String picture = "";
        String type = "";
        String source = "";
        // picture is needed for the rest: if it is missing, type and source are not read and all
        // three log as empty strings. type and source fail independently of each other.
        try {
          picture = data.getString("picture");
          try {
            type = data.getString("type");
          } catch (Exception e) {
            Logger.e(TAG, "type", e);
          }
          try {
            source = data.getString("source");
          } catch (Exception e) {
            Logger.e(TAG, "source", e);
          }

        } catch (Exception e) {
          Logger.e(TAG, "e3", e);
        }
        Logger.i("", "picture: " + picture + ", type: " + type + ", source: " + source);

      }

    } catch (JSONException e) {
      Logger.e(TAG,"e4", e);
    }
  }

  /**
   * Get Item Type
   */
  private int getItemType(String name) {
    // Maps "video" and "photo" to the Facebook file types; any other name gives -1, and a null
    // name throws NullPointerException.
    int type = -1;
    if (name.equals("video")) {
      type = Constants.FILE_TYPE_FBVIDEO;
    } else if (name.equals("photo")) {
      type = Constants.FILE_TYPE_FBIMAGE;
    }
    return type;
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarding is what delivers the login outcome to the callback registered in onCreate;
    // without it onSuccess, onCancel and onError never run.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Open Stream Activity
   */
  private void openStreamActivity() {
    Intent myIntent = new Intent(this, StreamActivity.class);
    startActivity(myIntent);
  }
}
