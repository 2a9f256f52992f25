/*
 * Downloads one image off the main thread with LoadImagesTask.loadBitmap, then sets it as the
 * layout's background back on the main thread.
 */
package com.nortalio.lawboardandroid.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.nortalio.lawboardandroid.utils.views.MyLinearLayout;

/**
 * 后台下载图片，完成后设为 MyLinearLayout 的背景
 */
public class LoadBackgroundImagesTask extends AsyncTask<String, Void, Bitmap> {

    private MyLinearLayout layout;

    public LoadBackgroundImagesTask(MyLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used; calling execute with no arguments throws.
        return LoadImagesTask.loadBitmap(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed download returns null, and the current background is left as it is.
        if (bitmap != null) {
            layout.setBackgroundDrawable(new BitmapDrawable(layout.getResources(), bitmap));
        }
    }
}
