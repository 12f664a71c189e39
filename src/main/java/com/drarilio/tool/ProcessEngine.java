/*
 * Caches pictures in the app's private files directory and downloads pictures over HTTP on one
 * background thread. The three file methods name the cache file after the last slash-separated
 * segment of the url, so checkPicture, writePicture and readPicture agree on the file for a given
 * url. downloadPicture queues a runnable that fetches every url in order, appends each result to
 * the caller's list and reports completion through OnCompleteListener.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.drarilio.invite.OnCompleteListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

public class ProcessEngine {
    public static ProcessEngine instance = null;
    private Handler handler;
    private HandlerThread thread;
    private Activity activity;

    /**
     * One shared instance is kept, and each call replaces its activity, so file paths follow the
     * most recent activity passed in.
     */
    public static ProcessEngine getInstance(Activity activity) {
        if (instance == null) {
            instance = new ProcessEngine();
        }
        instance.activity = activity;
        return instance;
    }

    public boolean checkPicture(String url) {
        // Urls sharing a last segment map to one file, so a/x/img.png and b/img.png both use
        // img.png; with a trailing slash, the segment before it is used because split drops
        // trailing empty strings.
        String[] segments = url.split("/");
        String fileName = segments[segments.length - 1];
        File file = new File(activity.getFilesDir(), fileName);
        return file.exists();
    }

    public boolean writePicture(String url, Bitmap image){
        boolean state = false;
        try {
            String[] segments = url.split("/");
            String fileName = segments[segments.length - 1];
            File file = new File(activity.getFilesDir(), fileName);
            // Writes PNG at quality 100; if the file cannot be written, the error is logged and
            // false is returned.
            FileOutputStream fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            state = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(this.toString(), "IOException : " + e.toString());
        }
        return state;
    }

    public Bitmap readPicture(String url) {
        Bitmap bitmap = null;
        try {
            String[] segments = url.split("/");
            String fileName = segments[segments.length - 1];
            File file = new File(activity.getFilesDir(), fileName);
            // A missing file throws here and the method returns null; null also comes back when
            // the data cannot be decoded.
            FileInputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, new BitmapFactory.Options());
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(this.toString(), "IOException : " + e.toString());
        }
        return bitmap;
    }

    /**
     * The first call starts a HandlerThread that later calls share, so downloads run off the
     * caller's thread, one after another. The listener is also called on that thread.
     */
    public void downloadPicture(LinkedList<String> urlList, ArrayList<Bitmap> pictureList, int pictureAmount, OnCompleteListener listener) {
        // The thread and handler are created only on the first call, and later calls post to the
        // same looper.
        if (thread == null) {
            thread = new HandlerThread(this.toString());
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(new downloadPictureRunnable(urlList, pictureList, pictureAmount, listener));
    }

    public class downloadPictureRunnable implements Runnable {
        private LinkedList<String> urlList;
        private ArrayList<Bitmap> pictureList;
        private int pictureAmount;
        private OnCompleteListener onCompleteListener;
        private String urlStr;

        public downloadPictureRunnable(LinkedList<String> urlList, ArrayList<Bitmap> pictureList, int pictureAmount, OnCompleteListener listener) {
            this.urlList = urlList;
            this.pictureList = pictureList;
            this.pictureAmount = pictureAmount;
            this.onCompleteListener = listener;
        }

        @Override
        public void run() {
            // Caps pictureAmount at the list size, so with 3 urls and an amount of 5 the callback
            // fires after the third picture.
            if (pictureAmount >= urlList.size()) {
                pictureAmount = urlList.size();
            }
            com.drarilio.login.Error error = null;
            // pictureList gets one entry per url, in url order, and is filled from the background
            // thread while the caller may still hold it.
            for (int i = 0; i < urlList.size(); i++) {
                urlStr = urlList.get(i);
                Bitmap bitmap = null;
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(urlStr);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    // a failed download is stored as null
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                pictureList.add(bitmap);
                // Only the first failure is kept, and its message names that url.
                if (bitmap == null && error == null) {
                    error = new com.drarilio.login.Error().setErrorMessage("Download failed : " + urlStr);
                }
                // The callback fires once, after the first pictureAmount entries are added, with
                // an error when one of them failed. Later urls are still downloaded after it. With
                // pictureAmount of 0 or less, it never fires.
                if (i == pictureAmount - 1) {
                    onCompleteListener.onComplete(error);
                }
            }
        }
    }
}
