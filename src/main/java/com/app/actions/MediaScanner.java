/*
 * Gets the platform media scanner to index one file. The constructor connects at once; on
 * connection the file's absolute path is submitted, and on completion the connection is closed,
 * with a toast at each stage.
 */
package com.app.actions;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.app.common.util.Message;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    Context context = null;
    private MediaScannerConnection mediaScannerConnection = null;
    private File  file = null;

    public MediaScanner(Context context, File file) {
        this.context = context;
        this.file = file;
        this.mediaScannerConnection = new MediaScannerConnection(this.context, this);
        this.mediaScannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        Message.showToast(context, "Scaning media file.");
        // A null MIME type lets the scanner infer the type from the file extension.
        mediaScannerConnection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

        mediaScannerConnection.disconnect();
        Message.showToast(context, "Scaning complete.");
    }
}
