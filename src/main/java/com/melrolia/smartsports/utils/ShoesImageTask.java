/*
 * Loads a shoe picture off the main thread for an ImageView whose tag holds a shoe id, then shows
 * that picture or a placeholder drawable. doInBackground queries the content provider for the
 * shoe's serial number and thumbnail URL. It then tries a PNG named after the serial in the app
 * cache directory, and otherwise downloads the URL and writes that PNG for later use.
 * onPostExecute runs on the UI thread and draws into the view stored in mView, so one instance
 * serves one execute call.
 */
package com.melrolia.smartsports.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.provider.SportsProviderContract;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ShoesImageTask extends AsyncTask<ImageView, Void, Bitmap> {
	private Context mContext;
	private ImageView mView;
	/**
	 * Soft references let the garbage collector reclaim bitmaps when memory is short. A cleared
	 * entry returns null and falls through to a fresh load.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	
	public ShoesImageTask(Context context){ 
		mContext = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	@Override
	protected Bitmap doInBackground(ImageView... params) {

		Bitmap image = null;
		ImageView view = params[0];
		// A view with no tag skips every lookup and ends up showing the placeholder image.
		if(view.getTag() != null){
			
			if (imageCache.containsKey(view.getTag())) {
				SoftReference<Bitmap> cache = imageCache.get(view.getTag().toString());
				image = cache.get();
				if(image != null){
					return image;
				}
			}
			
			image = getShoesImage(mContext, view.getTag().toString());
			
		}
		mView = view;
		return image;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {

		if (bitmap != null) {
			mView.setImageBitmap(bitmap);
		} else {
			mView.setImageResource(R.drawable.his_image_no);
		}
		// Dropping the reference keeps the finished task from holding on to the view.
		mView = null;
	}

	// Looks in the local cache first, then the server, then falls back to a default image
	private static Bitmap getShoesImage(Context context, String shoesID) {
		Bitmap shoesImage = null;
		if (shoesID != null && !shoesID.isEmpty()) {
			String[] info = getSeriNumAndUrl(context, shoesID);
			String seriNum = info[0];
			// The built-in fallback drawable is used only when a serial number was found. An
			// unknown id or an empty serial returns null, and onPostExecute then shows the
			// placeholder instead.
			if (seriNum != null && !seriNum.equals("")) {
				shoesImage = BitmapFactory.decodeFile(context.getCacheDir() + "/myshoes/" + seriNum + ".png");
				if (shoesImage == null) {
					shoesImage = getImageFromServer(context, info);
				}
				if (shoesImage == null) {
					shoesImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_b_anta_shose_12);
				}
			}
		}
		return shoesImage;
	}

	private static Bitmap getImageFromServer(Context context, String[] info) {
		Bitmap resultBitmap = null;
		try {
			// info[1] is the thumbnail URL. An exception during the download or the save lands in
			// the catch and returns null.
			byte[] data = downloadData(info[1]);
			if (data != null) {
				resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				BitmapUtils.saveMyBitmapPNG(context.getCacheDir() + "/myshoes/" + info[0] + ".png",
						resultBitmap, context.getCacheDir() + "/myshoes");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultBitmap = null;
		}
		return resultBitmap;
	}

	// Returns { serial number, thumbnail url } for the given shoes id
	private static String[] getSeriNumAndUrl(Context context, String shoesID) {
		// Both entries start empty, so a missing row gives empty strings instead of nulls. Only
		// the first matching row is read.
		String[] resultStrings = {"", ""};
		Cursor cursor = context.getContentResolver()
				.query(SportsProviderContract.URI_MYSHOES, null,
				SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID + "=?",
				new String[]{shoesID}, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			resultStrings[0] = cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER));
			resultStrings[1] = cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL));
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultStrings;
	}

	public static byte[] downloadData(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		byte[] bs;
		try {
			// Only HTTP 200 yields data, and any other status returns null. disconnect runs in
			// both cases. The 5000 ms limit applies to connecting, not to reading.
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				bs = readStream(inStream);
			} else {
				bs = null;
			}
		} finally {
			conn.disconnect();
		}
		return bs;
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			// read returns -1 at the end of the stream. Until then each chunk of up to 1024 bytes
			// is appended, and both streams are closed before the collected bytes are returned.
			int len = inStream.read(buffer);
			if (len == -1) {
				outStream.close();
				inStream.close();
				return outStream.toByteArray();
			}
			outStream.write(buffer, 0, len);
		}
	}

}
