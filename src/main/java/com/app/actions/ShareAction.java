/*
 * Copies a stored file into the shared Pictures directory under a time-based name, then opens a
 * share chooser for the copy. doAction checks that the source exists and starts the task.
 * onPreExecute shows a toast, and doInBackground does the copy off the UI thread. onPostExecute,
 * back on the UI thread, reads the error flag and destFile that the background step left behind.
 * An AsyncTask instance runs only once, so each share needs a new ShareAction.
 */
package com.app.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.app.common.util.Constants;
import com.app.common.util.Message;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class ShareAction extends AsyncTask<Object, Object, Object> implements Action {

    Activity activity = null;
    ActionListener actionListener = null;
    File file = null;
    File destFile = null;
    /**
     * 0 means the copy succeeded and 1 means it threw; set in doInBackground and read in
     * onPostExecute.
     */
    int error = 0;

    public ShareAction(Activity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    /**
     * The listener's onSuccess runs after the chooser has been started.
     */
    public ShareAction(ActionListener actionListener, Activity activity, File file) {
        this(activity, file);

        this.actionListener = actionListener;
    }


    @Override
    public void doAction() {
        if ((file != null) && file.exists()) {
            execute(null, null, null);
        } else {
            Message.showToast(activity, "Slected file does not exists.");
        }
    }

    @Override
    protected Object doInBackground(Object... params) {

        File picsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // strip the first character and the last four characters
        // of the stored file name
        String fileName = file.getName();
        // For a stored name "Xclip.mp4abcd" this leaves "clip.mp4"; the later lastIndexOf finds
        // the dot at 4, so the new name keeps ".mp4".
        fileName = fileName.substring(1, fileName.length() - 4);

        // now we seperate extension and file name
        int index = fileName.lastIndexOf('.');

        // generating a new name for file for sharing
        Date d = new Date();
        long time = d.getTime();
        // The current time in milliseconds replaces the base name and keeps the extension, e.g.
        // "1700000000000.jpg". If no dot remains, the new name is the time alone.
        fileName = time + fileName.substring(index < 0 ? fileName.length() : index, fileName.length());
        destFile = new File(picsDir, fileName);

        try {
            // On failure destFile still holds the target path, so the error flag alone tells
            // onPostExecute the outcome.
            FileUtils.copyFile(file, destFile);
        } catch (IOException e) {
            e.printStackTrace();

            this.error = 1;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // error
        if (this.error == 1) {
            Message.showToast(activity,"Extracting of file from vault fail. Try again, if this error persist then contact with Northbeam team, thanks.");
        }

        super.onPostExecute(result);

        // success
        if (this.error == 0) {
            if ((destFile != null) && destFile.exists()) {
                // sharing screen
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(destFile).toString());
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                // An extension the platform does not map is used as the type itself; for example,
                // an unknown "xyz" becomes type "xyz".
                if (mimetype == null) {
                    mimetype = extension;
                }

                mimetype = mimetype.toLowerCase();

                String title = "Share video";
                // Any type containing "image", such as "image/jpeg" from ".jpg", gets the photo
                // title; every other type, video or not, gets the video title.
                if (mimetype.indexOf("image") > -1) {
                    title = "Share photo";
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(mimetype);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destFile));
                Intent chooser = Intent.createChooser(share, title);
                // The request code identifies this chooser in the activity's result handling.
                activity.startActivityForResult(chooser, Constants.START_SHARE_ACTIVITY);

                if (this.actionListener != null) {
                    this.actionListener.onSuccess();
                }
            } else {
                Message.showToast(activity, "Sharing fail, try again. If this error persist then contact with Northbeam team, thanks.");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Message.showToast(activity, "Extracting file from vault for share ...");
        super.onPreExecute();
    }
}
