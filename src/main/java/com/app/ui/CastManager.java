package com.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.app.common.CastItem;
import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Runs a local HTTP server serving media files to cast devices and builds the MediaInfo for them
 *
 */
public class CastManager {

    /**
     * TAG gloabl application tag for log
     */
    private static String TAG = "CastManager";

    /**
     * local server ip
     */
    private String localServerIp = "";

    /**
     * This app's server port
     */
    private int mServerPort = 4325;

    /**
     * singleton object
     */
    private static CastManager mInstance = null;

    /**
     * Application context
     */
    private Context mContext = null;

    /**
     * Constructor
     *
     * @param context context
     */
    private CastManager(Context context) {
        mContext = context;
        String portNumber = mContext.getString(R.string.port);
        try {
            mServerPort = Integer.valueOf(portNumber);
        } catch (NumberFormatException e) {
            mServerPort = 4321;
        }

        buildServer();
    }

    /**
     * @return Castmanager CastManager
     */
    public static CastManager getInstance() {
        return mInstance;
    }

    /**
     * @param context context
     * @return Castmanager CastManager
     */
    public static CastManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CastManager(context);
        }
        return mInstance;
    }

    /** Start an asynchronous HTTP server to serve the video to cast devices. */
    private void buildServer() {
        // setup server ip
        localServerIp = findIP(true);
        Logger.i(TAG, "Local IP address : [" + localServerIp + "]");

        if (localServerIp.equals("")) {
            Logger.e(TAG, "Unable to find IP address of machine");
        }

        // start a local http server to send data over wifi
        final AsyncHttpServer localServer = new AsyncHttpServer();
        localServer.get(
                "/",
                new HttpServerRequestCallback() {

                    @Override
                    public void onRequest(
                            AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                        String type = request.getQuery().getString("source");
                        String filePath = request.getQuery().getString("path");
                        if (type == null || filePath == null) {
                            response.code(400).end();
                            return;
                        }
                        boolean isThumbNail = false;
                        if (type.equals("thumbnail")) {
                            isThumbNail = true;
                        }
                        filePath = filePath.replaceAll("PATH_SEPRETOR", "/");
                        File file = new File(filePath);
                        // only files inside external storage are sent
                        if (file.exists() && isInExternalStorage(file)) {
                            Logger.i(TAG, "Got request of:" + filePath);

                            if (isThumbNail) {
                                // this is for thumbnail, check for cache file first
                                // else create new
                                File thumbnailDir =
                                        new File(
                                                Environment.getExternalStorageDirectory()
                                                        + mContext.getString(
                                                                R.string.app_cache_path));
                                if (!thumbnailDir.exists()) {
                                    thumbnailDir.mkdirs();
                                }
                                String thumbNailFileName = Util.getCacheFileName(file) + ".cac";
                                File outputFile = new File(thumbnailDir, thumbNailFileName);
                                if (outputFile.exists()) {
                                    response.sendFile(outputFile);
                                    return;
                                } else {
                                    Bitmap imageViewBitmap =
                                            ThumbnailUtils.createVideoThumbnail(
                                                    file.getAbsolutePath(),
                                                    MediaStore.Video.Thumbnails.MINI_KIND);

                                    if (!Util.saveBitmapToFile(outputFile, imageViewBitmap)) {
                                        response.code(404).end();
                                        return;
                                    }
                                    file = outputFile;
                                }
                            }
                            response.sendFile(file);
                        } else {
                            response.code(404).end();
                        }
                    }
                });
        // listen on the configured port
        localServer.listen(mServerPort);
    }

    /**
     * @param file requested file
     * @return true when the file, with links resolved, lies inside the external storage directory
     */
    public static boolean isInExternalStorage(File file) {
        try {
            return file.getCanonicalPath().startsWith(
                    Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return localServerIp IP address of local server
     */
    public String getLocalServerIp() {
        return localServerIp;
    }

    /**
     * @return mServerPort server port
     */
    public int getServerPort() {
        return mServerPort;
    }

    /**
     * @param mediaInfoBundle Media info bundle
     * @return always null
     */
    public static MediaInfo toMediaInfo(Bundle mediaInfoBundle) {
        return null;
    }

    /**
     * Build the MediaInfo for the cast server
     *
     * @param context Context
     * @param filePath file path
     * @param serverIp ip of server
     * @param serverPort port
     * @param fileName file name
     * @param mimetype mime type
     * @return MediaInfo
     */
    public static MediaInfo buildVideoMediaInfo(
            Context context,
            String serverIp,
            int serverPort,
            String fileName,
            String mimetype,
            String filePath,
            String author) {
        // replace all "/" with PATH_SEPRETOR and encode the rest for the query
        String fPath = Uri.encode(filePath.replaceAll("/", "PATH_SEPRETOR"));
        // and get it back on server, whose query parsing decodes it
        long timeInMilliSeconds = new Date().getTime();
        String serverpath =
                "http://"
                        + serverIp
                        + ":"
                        + serverPort
                        + "?source=video&path="
                        + fPath
                        + "&time="
                        + timeInMilliSeconds;
        Logger.i(TAG, "Server path = " + serverpath);
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, fileName);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, author);
        String thumbnail =
                "http://"
                        + serverIp
                        + ":"
                        + serverPort
                        + "?source=thumbnail&path="
                        + fPath
                        + "&time="
                        + timeInMilliSeconds;
        movieMetadata.addImage(new WebImage(Uri.parse(thumbnail)));
        movieMetadata.addImage(new WebImage(Uri.parse(thumbnail)));

        return new MediaInfo.Builder(serverpath)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimetype)
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * Build the MediaInfo for a facebook video
     *
     * @param context Context
     * @param item cast item
     * @return MediaInfo
     */
    public static MediaInfo buildFacebookVideoMediaInfo(
            Context context,
            CastItem item) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, item.getDescription());
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, "From Facebook");
        movieMetadata.addImage(new WebImage(Uri.parse(item.getPrimaryThumbnailImagePath())));
        movieMetadata.addImage(new WebImage(Uri.parse(item.getPrimaryThumbnailImagePath())));

        return new MediaInfo.Builder(item.getFilePath())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp3")
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * @return MediaInfo
     */
    public static MediaInfo buildFacebookPhotoMediaInfo(
            Context context,
            CastItem item) {

        MediaMetadata photoMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
        photoMetadata.putString(MediaMetadata.KEY_TITLE, item.getDescription());

        return new MediaInfo.Builder(item.getPrimaryThumbnailImagePath())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("image/jpg")
                .setMetadata(photoMetadata)
                .build();
    }

    /**
     * @param useIPv4 useIPv4
     * @return first non-loopback address of the device, empty if none found
     */
    private String findIP(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return "";
    }

    /**
     * Build media info for audio file
     *
     * @param context context
     * @param filePath file path
     * @param serverIp ip of server
     * @param serverPort server port
     * @param fileName file name
     * @param mimetype mime type
     * @return MediaInfo
     */
    public static MediaInfo buildAudioMediaInfo(
            Context context,
            String serverIp,
            int serverPort,
            String fileName,
            String mimetype,
            String filePath,
            String album) {
        // replace all "/" with PATH_SEPRETOR and encode the rest for the query
        String fPath = Uri.encode(filePath.replaceAll("/", "PATH_SEPRETOR"));
        // and get it back on server, whose query parsing decodes it
        long timeInMilliSeconds = new Date().getTime();
        String serverpath =
                "http://"
                        + serverIp
                        + ":"
                        + serverPort
                        + "?source=audio&path="
                        + fPath
                        + "&time="
                        + timeInMilliSeconds;
        Logger.i(TAG, "Server path = " + serverpath);
        MediaMetadata trackMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        trackMetadata.putString(MediaMetadata.KEY_TITLE, fileName);
        trackMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, album);
        String thumbnail =
                "http://"
                        + serverIp
                        + ":"
                        + serverPort
                        + "?source=thumbnail&path="
                        + fPath
                        + "&time="
                        + timeInMilliSeconds;
        trackMetadata.addImage(new WebImage(Uri.parse(thumbnail)));
        trackMetadata.addImage(new WebImage(Uri.parse(thumbnail)));

        return new MediaInfo.Builder(serverpath)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimetype)
                .setMetadata(trackMetadata)
                .build();
    }

    /**
     * Build media info for image file
     *
     * @param context context
     * @param filePath file path
     * @param serverIp ip of server
     * @param serverPort server port
     * @param fileName file name
     * @param mimetype mime type
     * @return MediaInfo
     */
    public static MediaInfo buildPhotoMediaInfo(
            Context context,
            String serverIp,
            int serverPort,
            String fileName,
            String mimetype,
            String filePath) {
        // replace all "/" with PATH_SEPRETOR and encode the rest for the query
        String fPath = Uri.encode(filePath.replaceAll("/", "PATH_SEPRETOR"));
        // and get it back on server, whose query parsing decodes it
        String serverpath =
                "http://"
                        + serverIp
                        + ":"
                        + serverPort
                        + "?source=photo&path="
                        + fPath
                        + "&time="
                        + new Date().getTime();
        Logger.i(TAG, "Server path = " + serverpath);

        MediaMetadata photoMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
        photoMetadata.putString(MediaMetadata.KEY_TITLE, fileName);

        return new MediaInfo.Builder(serverpath)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimetype)
                .setMetadata(photoMetadata)
                .build();
    }
}
