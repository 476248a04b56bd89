// Stand-in for the Facebook SDK's GraphRequest: sends the request over HTTP to the Graph server whose base URL is the
// app's string resource "facebook_graph_url" (res/values/servers.xml), with the access token as access_token.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    // A full URL given by the server for a next or previous page; graphPath and parameters are then unused.
    private final String overriddenUrl;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this(accessToken, graphPath, parameters, httpMethod, callback, null);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                         HttpMethod httpMethod, Callback callback, String overriddenUrl) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
        this.overriddenUrl = overriddenUrl;
    }

    static GraphRequest forUrl(AccessToken accessToken, String url) {
        return new GraphRequest(accessToken, null, null, HttpMethod.GET, null, url);
    }

    AccessToken getAccessToken() {
        return accessToken;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Runs the request in the calling thread, then the callback there too. */
    public GraphResponse executeAndWait() {
        GraphResponse response = send();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /** Runs the request on a background thread and delivers the callback on the main looper. */
    public void executeAsync() {
        // Returns nothing and starts a new thread for each call, whereas the SDK returns a
        // GraphRequestAsyncTask run on its shared executor.
        new Thread(() -> {
            GraphResponse response = send();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            });
        }, "GraphRequest").start();
    }

    private GraphResponse send() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            JSONObject json = body.isEmpty() ? null : new JSONObject(body);
            JSONObject error = json == null ? null : json.optJSONObject("error");
            if (status >= 400 || error != null) {
                return new GraphResponse(this, null, new FacebookRequestError(status,
                        error != null ? error.optInt("code", -1) : -1,
                        error != null ? error.optString("message") : body));
            }
            return new GraphResponse(this, json, null);
        } catch (Exception e) {
            return new GraphResponse(this, null, new FacebookRequestError(-1, -1, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String buildUrl() throws IOException {
        if (overriddenUrl != null) {
            return overriddenUrl;
        }
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        String base = context.getString(context.getResources()
                .getIdentifier("facebook_graph_url", "string", context.getPackageName()));
        // The path is appended exactly as given. There is no Graph API version prefix and none of
        // the format or sdk parameters the SDK adds to each request.
        StringBuilder url = new StringBuilder(base)
                .append(graphPath.startsWith("/") ? "" : "/").append(graphPath);
        char separator = '?';
        for (String key : parameters.keySet()) {
            url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            separator = '&';
        }
        if (accessToken != null && !parameters.containsKey("access_token")) {
            url.append(separator).append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
        }
        return url.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
