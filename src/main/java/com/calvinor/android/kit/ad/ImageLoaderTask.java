/*
 * Fetches one image over HTTP on an AsyncTask worker thread and, back on the main thread, sets it
 * on the given view unless the activity is finishing. Any failure leaves the view unchanged.
 */
package com.calvinor.android.kit.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad image and sets it on an ImageView.
 */
public class ImageLoaderTask extends AsyncTask<Integer, Void, Bitmap> {

    private final Activity activity;
    private final ImageView imageView;
    private final String url;

    public ImageLoaderTask(Activity activity, ImageView imageView, String url) {
        this.activity = activity;
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Twenty-second limits on connecting and on each read, so a stalled server ends the
            // task with null instead of holding the worker.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, which onPostExecute
                // treats like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The isFinishing check keeps the bitmap off a view whose activity is going away.
        if (bitmap != null && !activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void cancelLoad() {
        // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so a cancelled load never sets the image.
        cancel(true);
    }
}
