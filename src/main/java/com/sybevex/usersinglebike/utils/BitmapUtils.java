/*
 * Sets an ImageView from either a file path or a web address. Remote images are fetched on a fresh
 * thread, and the bitmap is posted back through a main-looper Handler because views may only be
 * touched on the UI thread.
 */
package com.sybevex.usersinglebike.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    /**
     * Shows the picture at path in the view: a local file at once, an http(s) address after loading it off the main
     * thread. A picture that cannot be read leaves the view as it is.
     */
    public static void loadImageActivity(Context context, final ImageView imageView, final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Any path not starting with "http" is treated as a local file and decoded on the caller's
        // thread; https addresses also start with "http", so they go to the network branch.
        if (!path.startsWith("http")) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }
        // The handler is created on the calling thread but bound to the main looper, so the post
        // below runs on the UI thread whichever thread called this method.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                    final Bitmap bitmap;
                    // try-with-resources closes the stream, and the finally block disconnects even
                    // when reading or decoding throws.
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and URL errors are only printed, and the caller gets no signal that
                    // loading failed.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
