/*
 * Downloads one image from a URL off the main thread and shows it in an ImageView. Its static
 * loadBitmap is shared with LoadBackgroundImagesTask.
 */
package com.nortalio.lawboardandroid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 后台下载图片，完成后显示在 ImageView 上
 */
public class LoadImagesTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public LoadImagesTask(ImageView imageView) {
        this.imageView = imageView;
    }

    static Bitmap loadBitmap(String url) {
        // try-with-resources closes the stream whether decoding returns or throws.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.v("fail", url + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return loadBitmap(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
