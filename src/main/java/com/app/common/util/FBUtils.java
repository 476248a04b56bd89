/*
 * Persists a Facebook AccessToken in shared preferences as one JSON string under the
 * CACHED_ACCESS_TOKEN_KEY key, and rebuilds it later. save serializes through toJSONObject and
 * getSavedAccessToken parses through createFromJSONObject, so both must use the same field keys.
 * Dates are stored as epoch milliseconds and the source as its enum name. It also reports whether
 * the SDK currently holds a token, and shifts timestamps to Pacific wall-clock time.
 */
package com.app.common.util;

import android.content.Context;

import com.app.common.SharedPreferencesController;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.Utility;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBUtils {

    private static final String TOKEN_KEY = "token";
    private static final String EXPIRES_AT_KEY = "expires_at";
    private static final String PERMISSIONS_KEY = "permissions";
    private static final String DECLINED_PERMISSIONS_KEY = "declined_permissions";
    private static final String LAST_REFRESH_KEY = "last_refresh";
    private static final String SOURCE_KEY = "source";
    private static final String APPLICATION_ID_KEY = "application_id";
    public static final String USER_ID_KEY = "user_id";
    private static final String VERSION_KEY = "version";

    public void clear() {
    }

    /**
     * Check if we have saved AccessToken
     *
     * @return true if it is stored or false if it is not
     */
    private boolean hasSavedAccessToken() {
        // Looks up the same literal key that save writes and getSavedAccessToken reads.
        return SharedPreferencesController.getInstance(null).contains("CACHED_ACCESS_TOKEN_KEY");
    }

    /**
     * Save the current access token to a predefined id in shared preferences
     *
     * @param currentAccessToken is the token to be saved
     */
    public static void save(AccessToken currentAccessToken, Context applicationContext) {
        try {
            // A null token only logs; whatever was saved before stays in preferences.
            if (currentAccessToken == null) {
                Logger.e("", "Facebook access token is NULL");
                return;
            }
            JSONObject tokenJson = toJSONObject(currentAccessToken);
            // Overwrites any earlier token saved under the same key.
            SharedPreferencesController.getInstance(applicationContext).saveValueToShPreferences("CACHED_ACCESS_TOKEN_KEY", tokenJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method returns saved Access Token
     *
     * @return accessToken object
     */
    public static AccessToken getSavedAccessToken(Context applicationContext) {
        AccessToken accessToken = null;

        // The null default means that when nothing has been saved, the method returns null without
        // parsing.
        String jsonString = SharedPreferencesController.getInstance(applicationContext).getValueFromShPreferences("CACHED_ACCESS_TOKEN_KEY", null);
        if (jsonString != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
                // A missing or wrongly typed field makes the getString or getLong calls throw
                // JSONException, which is caught below, so the result stays null.
                accessToken = createFromJSONObject(jsonObject);
            } catch (JSONException e) {
                // an unreadable cached token is treated as no token
            }
        }
        return accessToken;
    }

    private static AccessToken createFromJSONObject(JSONObject jsonObject) throws JSONException {
        String token = jsonObject.getString(TOKEN_KEY);
        Date expiresAt = new Date(jsonObject.getLong(EXPIRES_AT_KEY));
        JSONArray permissionsArray = jsonObject.getJSONArray(PERMISSIONS_KEY);
        JSONArray declinedPermissionsArray = jsonObject.getJSONArray(DECLINED_PERMISSIONS_KEY);
        Date lastRefresh = new Date(jsonObject.getLong(LAST_REFRESH_KEY));
        // toJSONObject stores the source as its enum name, so valueOf maps it back to the same
        // constant.
        AccessTokenSource source = AccessTokenSource.valueOf(jsonObject.getString(SOURCE_KEY));
        String applicationId = jsonObject.getString(APPLICATION_ID_KEY);
        String userId = jsonObject.getString(USER_ID_KEY);

        // Argument order here is token, application id, user id, granted and declined permissions,
        // source, expiry, last refresh; it differs from the JSON key order, so check it when
        // adding fields.
        return new AccessToken(
                token,
                applicationId,
                userId,
                Utility.jsonArrayToStringList(permissionsArray),
                Utility.jsonArrayToStringList(declinedPermissionsArray),
                source,
                expiresAt,
                lastRefresh);
    }

    private static JSONObject toJSONObject(AccessToken accessToken) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(TOKEN_KEY, accessToken.getToken());
        jsonObject.put(EXPIRES_AT_KEY, accessToken.getExpires().getTime());
        JSONArray permissionsArray = new JSONArray(accessToken.getPermissions());
        jsonObject.put(PERMISSIONS_KEY, permissionsArray);
        JSONArray declinedPermissionsArray = new JSONArray(accessToken.getDeclinedPermissions());
        jsonObject.put(DECLINED_PERMISSIONS_KEY, declinedPermissionsArray);

        jsonObject.put(LAST_REFRESH_KEY, accessToken.getLastRefresh().getTime());
        jsonObject.put(SOURCE_KEY, accessToken.getSource().name());
        jsonObject.put(APPLICATION_ID_KEY, accessToken.getApplicationId());
        jsonObject.put(USER_ID_KEY, accessToken.getUserId());

        return jsonObject;
    }

    public static boolean isUserLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Only tests that the SDK holds a current token; nothing here checks its expiry.
        if (accessToken != null) {
            return true;
        }
        return false;
    }

    public static long formatTimeForEvent(long timeInMilliseconds) {
        TimeZone timezone = TimeZone.getTimeZone("America/Los_Angeles"); // Identifier for pacific zone
        int offsetForTargetZone = timezone.getOffset(timeInMilliseconds); // Getting gmt offset in milliseconds to targeted zone

        TimeZone defaultTimezone = TimeZone.getDefault(); // Default device timezone

        int offsetForDefaultZone = defaultTimezone.getOffset(timeInMilliseconds); // Getting gmt offset in milliseconds to default zone

        // Adds the Pacific offset minus the device offset, each taken at this instant so daylight
        // saving applies per zone. With the device at UTC and Los Angeles at UTC-7, an input moves
        // back 7 hours, so formatting it in the device zone shows Los Angeles wall time.
        timeInMilliseconds = timeInMilliseconds + (offsetForTargetZone - offsetForDefaultZone);

        return timeInMilliseconds;
    }
}
