/*
 * Loads the posts of the logged-in user or of another entity from the Graph API and pages through
 * them for an OnCastListener. getPost links the listener to this instance and builds a GET on
 * "/<entity>/posts" with fields, Unix dates and optional since, until and limit, then runs it
 * asynchronously. Each completed response is stored, parsed by FacebookPostParser and passed to
 * the listener. Paging works from that last stored response, so it does nothing until a first
 * response arrives.
 */
package com.app.social.facebook;

import android.os.Bundle;

import com.app.common.CastItem;
import com.app.common.util.FBUtils;
import com.app.common.util.Logger;
import com.app.social.BaseRequests;
import com.app.social.OnCastListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.List;

/**
 * This class is facebook users all feed posts. This will
 * return list of userpost with next prev supports
 *
 */
public class FacebookRequests extends BaseRequests {

    private static String POSTS = "/posts";

    private static String DATE_FORMAT = "date_format";

    private static String UNIX = "U";

    private String TAG = "FacebookPostsRequest";

    private OnCastListener mCastListener = null;

    /**
     * Last successful response, replaced by every callback, including those of paging requests; it
     * stays null until the first one arrives.
     */
    private GraphResponse mGraphResponse = null;

    /**
     * Path segment placed before the API type, so the default builds "/me/posts".
     */
    String entityId = "me";

    /**
     * Type of request like post
     */
    String type = "";

    /**
     * Optional query values, each sent only when non-null and non-empty. They are read when a
     * request is built, so set them before getPost.
     */
    private String since = null;
    private String until = null;
    private String limit = null;

    /**
     * Constructor
     */
    public FacebookRequests() {}

    @Override
    public void getPost(String entity, OnCastListener castListener) {
        // setup listener
        setUpListener(castListener);
        entityId = entity;
        // entityId must be assigned before this call, because doRequest builds the path from it.
        doRequest(POSTS);
    }

    @Override
    public void getVideos(String entity, OnCastListener castListener) {
        // setup listener
        setUpListener(castListener);
    }

    @Override
    public void getPhotos(String entity, OnCastListener castListener) {
        // setup listener
        setUpListener(castListener);
    }

    @Override
    public boolean hasNext() {
        boolean hasNext = false;
        if (mGraphResponse != null) {
            GraphRequest request =
                    mGraphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
            if (request != null) {
                hasNext = true;
            }
        }
        return hasNext;
    }

    @Override
    public boolean hasPrev() {
        boolean hasPrev = false;
        if (mGraphResponse != null) {
            GraphRequest request =
                    mGraphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.PREVIOUS);
            if (request != null) {
                hasPrev = true;
            }
        }
        return hasPrev;
    }

    @Override
    public void getNext() {
        if (mGraphResponse != null) {
            GraphRequest request =
                    mGraphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
            if (request != null) {
                // A fresh callback means the result replaces mGraphResponse, so further paging
                // continues from the new page. Nothing happens when there is no stored response or
                // no next page.
                request.setCallback(new onPostCallBack());
                request.executeAsync();
            }
        }
    }

    @Override
    public void getPrev() {
        if (mGraphResponse != null) {
            GraphRequest request =
                    mGraphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.PREVIOUS);
            if (request != null) {
                request.setCallback(new onPostCallBack());
                request.executeAsync();
            }
        }
    }

    private void setUpListener(OnCastListener castListener) {
        // A null listener is ignored and the earlier one stays. Linking the listener back to this
        // instance lets its paging methods delegate here.
        if (castListener != null) {
            mCastListener = castListener;
            mCastListener.setBaseRequest(this);
        }
    }

    /**
     * @return Social request listener
     */
    public OnCastListener getOnCastListener() {
        return this.mCastListener;
    }

    /**
     * @param castListener Social request listener
     */
    public void setOnCastListener(OnCastListener castListener) {
        // Unlike setUpListener, this does not call setBaseRequest, so the listener's paging
        // methods reach this instance only if it was linked elsewhere.
        mCastListener = castListener;
    }

    /**
     * Do api request on facebook for the given type, e.g. POST: "/posts". GET: required entity in url.
     *
     * @param typeOfAPi type of api call
     */
    private void doRequest(String typeOfAPi) {
        // check facebook login
        if (!FBUtils.isUserLogin()) {
            // Without a Facebook login, the listener is told at once with error code 1 and a null
            // list, and no request is sent.
            Logger.e(TAG, "User is not login using Facebook. Please login now");
            if (mCastListener != null) {
                mCastListener.onComplete(
                        null, 1, "User is not login using Facebook. Please login now");
            }
            return;
        }
        try {
            // request resources of the current entity
            type = typeOfAPi;
            GraphRequest grequest =
                    new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/" + entityId + type,
                            getRequestParameters(),
                            HttpMethod.GET,
                            new onPostCallBack());
            grequest.executeAsync();
            Logger.d(TAG, "loadPosts request sent");
        } catch (Exception e) {
            // Failures while building or sending the request are reported with error code 1 and
            // the exception message.
            Logger.e(TAG, "error", e);
            if (mCastListener != null) {
                mCastListener.onComplete(null, 1, e.getMessage());
            }
        }
    }

    private Bundle getRequestParameters() {
        Bundle parameters = new Bundle(1);
        String fields = "";

        // Only the posts API gets a field list; any other type sends an empty fields value.
        if (POSTS.equals(type)) {
            fields =
                    "full_picture, type, source, created_time, from, story, description";
        }
        parameters.putString("fields", fields);

        // Asks for dates as Unix time, which the parser reads as an integer created_time.
        parameters.putString(DATE_FORMAT, UNIX);
        if (since != null &&!since.isEmpty()) {
            parameters.putString("since", since);
        }
        if (until != null &&!until.isEmpty()) {
            parameters.putString("until", until);
        }

        if (limit != null &&!limit.isEmpty()) {
            parameters.putString("limit", limit);
        }
        return parameters;
    }

    public String getSince() {
        return since;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public String getUntil() {
        return until;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    private class onPostCallBack implements GraphRequest.Callback {
        onPostCallBack() {}

        @Override
        public void onCompleted(GraphResponse graphResponse) {
            // Responses with no JSON body are only logged. The listener receives no onComplete for
            // them, and the earlier stored response stays in place.
            if (graphResponse != null && graphResponse.getJSONObject() != null) {
                mGraphResponse = graphResponse;
                // The JSON is turned back into a String because FacebookPostParser.onParse casts
                // its argument to String. Success is always reported with code 0 and an empty
                // message, even when parsing yields no items.
                FacebookPostParser parser = new FacebookPostParser();
                List<CastItem> castItemList =
                        parser.onParse(graphResponse.getJSONObject().toString());
                if (mCastListener != null) {
                    mCastListener.onComplete(castItemList, 0, "");
                }
            } else {
                Logger.i(TAG, "Error in facebook post reader");
            }
        }
    }
}
