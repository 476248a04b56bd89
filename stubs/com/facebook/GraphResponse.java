// Stand-in for the Facebook SDK's GraphResponse: the JSON body of a Graph request or its error, and the request for
// the next or previous page that the body's "paging" links to.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public enum PagingDirection {
        NEXT,
        PREVIOUS
    }

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public final JSONObject getJSONObject() {
        return jsonObject;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    /** The request for the page that paging.next or paging.previous names, or null when there is none. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = jsonObject != null ? jsonObject.optJSONObject("paging") : null;
        String link = paging != null ? paging.optString(direction == PagingDirection.NEXT ? "next" : "previous") : "";
        return link.isEmpty() ? null : GraphRequest.forUrl(request.getAccessToken(), link);
    }
}
