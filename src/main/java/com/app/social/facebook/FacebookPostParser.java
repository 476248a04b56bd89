/*
 * Turns a Graph API JSON response body into CastItem objects, keeping only posts of type video or
 * photo. onParse reads the top-level data array and skips entries whose type is missing or
 * unsupported, using getItemType to decide. For each kept entry it copies the id, picture,
 * creation time, sender and, for videos, the source URL into a new item. A failure on a single
 * optional field is logged and leaves an empty default, while a malformed body yields an empty
 * list.
 */
package com.app.social.facebook;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.social.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class of facebook data, user or client no need to change here. Just return json to List of
 * CastItem
 */
public class FacebookPostParser implements Parser {
    protected String TAG = "FacebookPostParser";

    /**
     * Cunstructor
     */
    public FacebookPostParser() {}

    /**
     * The argument must be a String or the cast throws ClassCastException. The result is never
     * null: null or empty input, or a body without a data array, gives an empty list.
     */
    @Override
    public List<CastItem> onParse(Object obJson) {
        String json = (String) obJson;
        List<CastItem> castItemList = new ArrayList<>();
        if (json != null && !json.isEmpty()) {
            Logger.d(TAG, json);
            try {
                JSONObject response = new JSONObject(json);
                JSONArray jsonElements = response.getJSONArray("data");
                // Counts entries dropped for a missing or unsupported type; it is only reported in
                // the debug log below.
                int numberOfMissedRecord = 0;
                for (int i = 0; i < jsonElements.length(); i++) {
                    JSONObject jsonObject = jsonElements.getJSONObject(i);
                    String type;
                    int typeOfContent;
                    try {
                        type = jsonObject.getString("type");
                        typeOfContent = getItemType(type);
                        // For example, a post whose type is "link" maps to -1, is skipped and
                        // raises the counter by one.
                        if (typeOfContent == -1) {
                            numberOfMissedRecord++;
                            continue;
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "type", e);
                        numberOfMissedRecord++;
                        continue;
                    }
                    // These defaults stay when the matching key is absent, so each item is still
                    // built, with empty strings.
                    String srcId = "";
                    String pictureURL = "";
                    long create_time = 0;
                    String bucketName = "";
                    String source = "";
                    try {
                        srcId = jsonObject.getString("id");
                    } catch (Exception e) {
                        Logger.e(TAG, "e3", e);
                    }
                    try {
                        pictureURL = jsonObject.getString("full_picture");
                    } catch (Exception e) {
                        Logger.e(TAG, "Picture", e);
                    }

                    // This read has no catch of its own: a missing or non-integer created_time
                    // throws JSONException to the outer catch. That stops the loop and returns
                    // only the items built before this entry.
                    create_time = jsonObject.getInt("created_time");

                    try {
                        bucketName = jsonObject.getString("from");
                    } catch (Exception e) {
                        Logger.e(TAG, "from", e);
                    }

                    try {
                        // Only videos carry a playable source; photos keep an empty file path.
                        if (typeOfContent == Constants.FILE_TYPE_VIDEO) {
                            source = jsonObject.getString("source");
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "source", e);
                    }

                    Logger.d(
                            "",
                            "Missed Records due to type :"
                                    + numberOfMissedRecord
                                    + ", picture: "
                                    + pictureURL
                                    + ", type: "
                                    + type
                                    + ", source: "
                                    + source);

                    CastItem item = new CastItem();
                    item.setSourceId(srcId);
                    item.setPrimaryThumbnailImagePath(pictureURL);
                    item.setSource(Constants.SOURCE_FACEBOOK);
                    item.setType(typeOfContent);
                    item.setFilePath(source);
                    item.setSince(create_time);
                    item.setBucket(bucketName);
                    // Keeps the whole entry, so fields not copied here, such as story or
                    // description, stay reachable.
                    item.setJson(jsonObject.toString());
                    castItemList.add(item);
                }

            } catch (JSONException e) {
                Logger.e(TAG, "e4", e);
            }
        }

        return castItemList;
    }

    @Override
    public void onError(int errorCode) {}

    /**
     * @return 1 for video, 0 for photo, -1 for unsupported types
     */
    private int getItemType(String type) {
        // Matching is exact and case-sensitive; anything else stays -1.
        int typeOfContent = -1;
        if (type.equals("video")) {
            typeOfContent = Constants.FILE_TYPE_VIDEO;
        } else if (type.equals("photo")) {
            typeOfContent = Constants.FILE_TYPE_IMAGE;
        }
        return typeOfContent;
    }
}
