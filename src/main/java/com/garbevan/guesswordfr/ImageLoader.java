/*
 * Each DisplayImage call starts its own thread. download reads the whole response into memory
 * before decoding it, and a result reaches the ImageView only through the main-looper handler.
 * Nothing is cached, so the same URL is fetched again on each call.
 */
package com.garbevan.guesswordfr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a stub image at once, downloads the picture off the main thread and sets it on the UI
 * thread.
 */
public class ImageLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, int stubResId, final ImageView imageView) {
        // A stub id of 0 leaves the current image in place.
        if (stubResId != 0)
            imageView.setImageResource(stubResId);
        if (url == null)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed download or undecodable data leaves the stub showing.
                if (bitmap == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    private Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 30 seconds for connecting and 30 more for each read.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Utils.CopyStream(is, os);
            is.close();
            conn.disconnect();
            byte[] data = os.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception ex) {
            return null;
        }
    }
}
