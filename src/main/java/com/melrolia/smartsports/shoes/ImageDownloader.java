package com.melrolia.smartsports.shoes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melrolia.smartsports.cloud.CloudHTTPApi;
import com.melrolia.smartsports.cloud.CloudResponeseData;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches a shoe image. Blocking: call it off the main thread.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    /**
     * Returns the image at url, or null when it cannot be had. Its one caller saves no copy (path "").
     */
    public Bitmap imageDownload(String url, String path, Context context) {
        Bitmap bitmap = null;
        CloudResponeseData ret = CloudHTTPApi.getInstance(context).getImage(url);
        if (ret.getStatusCode() == HttpURLConnection.HTTP_OK && ret.getData() != null) {
            try {
                InputStream in = (InputStream) ret.getData();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e(TAG, "imageDownload: " + e);
            }
        }
        return bitmap;
    }
}
